/*
 * Converts between latitude/longitude degrees, spherical Web Mercator meters and map tile indices,
 * picks zoom levels for boxes, and adds small Jackson parsing and weekday helpers. Degrees go
 * through decimalDegreesToMeters into meters, which metersToTileXy and offsetOfPointInTile turn
 * into a tile index and a fractional position inside that tile. calculateZoomLevelForBoundingBox
 * uses the same meter conversion plus screen pixels. The meter bounds, world width and tile width
 * are public non-final statics, so reassigning any of them changes every conversion. The JSON
 * helpers expect a parser placed at an object's start and leave it on that object's END_OBJECT.
 */
package com.obsatro.lbs.sdk.util;

import android.graphics.Rect;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKUtils
{
    public final static String ProjectionEPSG900913 = "EPSG900913";

    public final static String ProjectionEPSG4326 = "EPSG4326";

    public final static String ProjectionEPSG7059 = "EPSG7059";


    /**
     * Latitude limits of the square Web Mercator world; at these latitudes the projected y reaches
     * about ±MaxXYMeters.
     */
    public static final double MinLatitude = -85.05112878;
    public static final double MaxLatitude = 85.05112878;
    public static final double MinLongitude = -180;
    public static final double MaxLongitude = 180;

    /**
     * MaxXYMeters is π·6378137, half the equator length on the projection sphere, and
     * WorldWidthMeter is twice that, so meters run from MinXYMeters to MaxXYMeters on both axes.
     */
    public static double MaxXYMeters = 20037508.342789;
    public static double MinXYMeters = -20037508.342789;
    public static double WorldWidthMeter = 40075016.6855784;

    /**
     * Pixel edge of one tile, used by MapSize and by the screen-based zoom calculation.
     */
    public static int TileWidthPixels = 256;


    /**
     * Shifts x so the west edge is 0 and flips y so the north edge is 0, then divides by the tile
     * width in meters at this zoom and floors. Example at zoom 1: there are 2 tiles of 20037508.34
     * m, so point (0,0) gives x = floor(1.0) = 1 and y = floor((40075016.69 − 20037508.34) /
     * 20037508.34) = 1. The result holds tile indices even though the local is named resultPixel.
     */
    public static MercatorPoint metersToTileXy(MercatorPoint aPoint, int aZoomLevel) {
        int WorldWidthTiles = (int) Math.pow(2, aZoomLevel);
        double TileWidthMeter = WorldWidthMeter / WorldWidthTiles;
        MercatorPoint resultPixel = new MercatorPoint();

        resultPixel.x = Math.floor((aPoint.x + MaxXYMeters) / TileWidthMeter);
        resultPixel.y = Math.floor((WorldWidthMeter - (aPoint.y + MaxXYMeters)) / TileWidthMeter);

        return resultPixel;
    }

    /**
     * Returns log2(360 / |east − west|) truncated toward zero, so 45° gives log2(8) = 3. A
     * zero-width box divides to Infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    public static int zoomFromAlignedBox(CoordinatesBox bb)
    {
        int result;

        double rawZoomLevelX;
        double boxWidth;

        boxWidth = bb.longitudeEast - bb.longitudeWest;

        // Taking the absolute value means a box with east and west swapped gives the same width.
        boxWidth = boxWidth < 0 ? -boxWidth : boxWidth;

        // Zoom level derived from the absolute box width only.
        rawZoomLevelX = (MaxLongitude - MinLongitude) / boxWidth;
        rawZoomLevelX = (Math.log(rawZoomLevelX) / Math.log(2));

        // The cast truncates, so a raw 2.9 becomes zoom 2, the level at which the full width still
        // fits.
        result = (int) rawZoomLevelX;

        return result;

    }

    /**
     * Spherical Mercator on radius 6378137: x = lon·R·π/180 and y = R·ln(tan((90 + lat)/360·π)).
     * Example: lat 0, lon 180 gives x = 20037508.34 and y = R·ln(tan(π/4)) = 0. Latitude is not
     * clipped here, so values past MaxLatitude give y beyond MaxXYMeters.
     */
    public static MercatorPoint decimalDegreesToMeters(double aLatitude, double aLongitude) {
        MercatorPoint resultMeters = new MercatorPoint();

        resultMeters.x = (aLongitude * 6378137.0 * Math.PI / 180);
        resultMeters.y = Math.log(Math.tan(((90 + aLatitude) / 360) * Math.PI)) * 6378137.0;

        return resultMeters;
    }

    /**
     * Applies the same formula as the two-double overload to a Coordinates object, so a change to
     * one formula must be made in both.
     */
    public static MercatorPoint decimalDegreesToMeters(Coordinates aCoordinates)
    {
        MercatorPoint resultMeters = new MercatorPoint();
        double aLatitude = aCoordinates.latitude;
        double aLongitude = aCoordinates.longitude;

        resultMeters.x = (aLongitude * 6378137.0 * Math.PI / 180);
        resultMeters.y = Math.log(Math.tan(((90 + aLatitude) / 360) * Math.PI)) * 6378137.0;

        return resultMeters;
    }

    /**
     * Computes the same tile coordinate as metersToTileXy but unfloored, and subtracts the floored
     * index, giving the position inside the tile as fractions in [0,1). Example at zoom 0: point
     * (0,0) gives 20037508.34 / 40075016.69 = 0.5 on both axes, the tile centre.
     */
    public static MercatorPoint offsetOfPointInTile(MercatorPoint aPoint, int aZoomLevel) {
        int WorldWidthTiles = (int) Math.pow(2, aZoomLevel);
        double TileWidthMeter = WorldWidthMeter / WorldWidthTiles;
        MercatorPoint resultPixel = new MercatorPoint();
        MercatorPoint tmpResult = new MercatorPoint();

        resultPixel.x = Math.floor((aPoint.x + MaxXYMeters) / TileWidthMeter);
        resultPixel.y = Math.floor((WorldWidthMeter - (aPoint.y + MaxXYMeters)) / TileWidthMeter);

        tmpResult.x = (aPoint.x + MaxXYMeters) / TileWidthMeter;
        tmpResult.y = (WorldWidthMeter - (aPoint.y + MaxXYMeters)) / TileWidthMeter;

        tmpResult.x = tmpResult.x - resultPixel.x;
        tmpResult.y = tmpResult.y - resultPixel.y;

        return tmpResult;
    }

    /**
     * Projects the north-east and south-west corners to meters and measures each from the west and
     * top edges. The differences give the box size, which is divided by the screen size for meters
     * per pixel on each axis. Zoom is log2(WorldWidthMeter / (metersPerPixel·256)); the smaller
     * axis value is kept so the whole box fits, then truncated. Example: a world-wide box on 512
     * px gives 78271.5 m/px, 40075016.69 / 20037508.34 = 2, so zoom 1. A zero-width rect gives
     * Infinity m/px, log(0) = −Infinity, and the cast yields Integer.MIN_VALUE.
     */
    public static int calculateZoomLevelForBoundingBox(CoordinatesBox boundingBox, Rect displayRect) {
        double latitudeNorth, latitudeSouth;
        double longitudeEast, longitudeWest;

        double boundingBoxWidthMeters, boundingBoxHeightMeters, metersPerPixelX, metersPerPixelY;
        double screenWidthPixels, screenHeightPixels;
        int zoomLevelAdjustedForScreen;

        latitudeNorth = boundingBox.latitudeNorth;
        latitudeSouth = boundingBox.latitudeSouth;
        longitudeEast = boundingBox.longitudeEast;
        longitudeWest = boundingBox.longitudeWest;

        MercatorPoint northEastCornerMeters = decimalDegreesToMeters(new Coordinates(latitudeNorth, longitudeEast));
        double northEastXFromWest = Math.abs(MinXYMeters - northEastCornerMeters.x);
        double northEastYFromTop = Math.abs(MaxXYMeters - northEastCornerMeters.y);

        MercatorPoint southWestCornerMeters = decimalDegreesToMeters(new Coordinates(latitudeSouth, longitudeWest));
        double southWestXFromWest = Math.abs(MinXYMeters - southWestCornerMeters.x);
        double southWestYFromTop = Math.abs(MaxXYMeters - southWestCornerMeters.y);

        screenWidthPixels = displayRect.width();
        screenHeightPixels = displayRect.height();

        // The absolute differences make the size independent of which corner lies further west or
        // north.
        boundingBoxWidthMeters = Math.abs(northEastXFromWest - southWestXFromWest);
        boundingBoxHeightMeters = Math.abs(northEastYFromTop - southWestYFromTop);

        metersPerPixelX = Math.abs(boundingBoxWidthMeters / screenWidthPixels);
        metersPerPixelY = Math.abs(boundingBoxHeightMeters / screenHeightPixels);

        zoomLevelAdjustedForScreen = (int) Math.min(
                Math.log(WorldWidthMeter / (metersPerPixelX * TileWidthPixels)) / Math.log(2),
                Math.log(WorldWidthMeter / (metersPerPixelY * TileWidthPixels)) / Math.log(2));

        return zoomLevelAdjustedForScreen;
    }

    /**
     * Clamps n into [minValue, maxValue], e.g. Clip(5, 0, 3) = 3. If minValue exceeds maxValue,
     * maxValue wins because it is applied last.
     */
    public static double Clip(double n, double minValue, double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    /**
     * World map edge in pixels, 256·2^zoom; zoom 3 gives 2048. The int result is correct up to
     * zoom 22; 256 << 23 overflows to a negative value.
     */
    public static int MapSize(int zoom) {
        return TileWidthPixels << zoom;
    }

    /**
     * Mutable x/y pair; set overwrites both fields in place instead of creating a new instance.
     */
    public static final class PointDouble {
        public double x;
        public double y;

        public PointDouble(double aX, double aY) {
            x = aX;
            y = aY;
        }

        public void set(double aX, double aY) {
            x = aX;
            y = aY;
        }
    }

    /**
     * Reads the fields of the current object one level deep. After moving to each value it keeps
     * the text if the name is "$". skipChildren then jumps over nested objects or arrays so the
     * loop only sees this level. Returns null if no "$" field exists, and the last one if several
     * do.
     */
    public static final String getValueFromJsonObject(JsonParser jp) throws JsonParseException, IOException {
        String value = null;
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken(); // move to value
            if ("$".equals(fieldName)) {
                value = jp.getText();
            }
            jp.skipChildren();
        }

        return value;
    }

    /**
     * Same one-level walk as getValueFromJsonObject, but any field whose name is among keys is
     * stored with its text. A repeated field name overwrites the earlier value, and keys missing
     * from the object are simply absent from the map.
     */
    public static final Map<String, String> getDictFromJsonObject(JsonParser jp, String... keys) throws JsonParseException, IOException {
        Map<String, String> result = new HashMap<String, String>(keys.length);

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken(); // move to value

            for (String key : keys) {
                if (key.equals(fieldName)) {
                    result.put(key, jp.getText());
                }
            }
            jp.skipChildren();
        }

        return result;
    }

    /**
     * @param v the geo objects.
     * @return always null.
     */
    public static CoordinatesBox getBoundingBoxForGeoObjects(List<GeoReferenced> v) {
        return null;
    }

    /**
     * Maps Calendar.SUNDAY..SATURDAY to lowercase English key names, e.g. Calendar.MONDAY gives
     * "monday". Any other int, such as 0, falls through to "today".
     */
    public static String getDayOfWeek(int dayOfWeek) {

        String key = "today";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:   key = "sunday"; break;
            case Calendar.MONDAY:   key = "monday"; break;
            case Calendar.TUESDAY:  key = "tuesday"; break;
            case Calendar.WEDNESDAY:key = "wednesday"; break;
            case Calendar.THURSDAY: key = "thursday"; break;
            case Calendar.FRIDAY:   key = "friday"; break;
            case Calendar.SATURDAY: key = "saturday"; break;
            default:
                break;
        }

        return key;
    }
}
