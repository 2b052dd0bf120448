/*
 * Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk:mapbox-android-sdk 9.2.0): the
 * served SDK draws through a native renderer that cannot load on the JVM, so this plain Java copy
 * keeps only the members the app calls. Web Mercator (512 px tiles) between the map and its view:
 * the camera target sits at the centre of the view less the map's padding.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;
    private static final int TILE_SIZE = 512;

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        double zoom = Math.max(0, map.getCameraPosition().zoom);
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE_M / (TILE_SIZE * Math.pow(2, zoom));
    }

    /**
     * Screen points here ignore bearing and tilt, which this stub's camera lacks, while the SDK's
     * projection accounts for both.
     */
    public PointF toScreenLocation(LatLng latLng) {
        double scale = worldSize(map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        PointF center = center();
        return new PointF((float) (center.x + (x(latLng.getLongitude()) - x(target.getLongitude())) * scale),
                (float) (center.y + (y(latLng.getLatitude()) - y(target.getLatitude())) * scale));
    }

    public LatLng fromScreenLocation(PointF point) {
        double scale = worldSize(map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        PointF center = center();
        double wx = x(target.getLongitude()) + (point.x - center.x) / scale;
        double wy = y(target.getLatitude()) + (point.y - center.y) / scale;
        double lon = wx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(Math.max(-85.0511, Math.min(85.0511, lat)), lon);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new PointF(0, 0));
        LatLng bottomRight = fromScreenLocation(new PointF(map.getWidth(), map.getHeight()));
        return new VisibleRegion(LatLngBounds.from(topLeft.getLatitude(), bottomRight.getLongitude(),
                bottomRight.getLatitude(), topLeft.getLongitude()));
    }

    CameraPosition cameraForBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        double width = Math.max(1, map.getWidth() - left - right);
        double height = Math.max(1, map.getHeight() - top - bottom);
        double spanX = Math.max(1e-9, x(bounds.getLonEast()) - x(bounds.getLonWest()));
        double spanY = Math.max(1e-9, y(bounds.getLatSouth()) - y(bounds.getLatNorth()));
        double zoom = Math.log(Math.min(width / spanX, height / spanY) / TILE_SIZE) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), Math.max(0, zoom));
    }

    private PointF center() {
        int[] padding = map.getPadding();
        return new PointF(padding[0] + (map.getWidth() - padding[0] - padding[2]) / 2f,
                padding[1] + (map.getHeight() - padding[1] - padding[3]) / 2f);
    }

    private static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, Math.max(0, zoom));
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
