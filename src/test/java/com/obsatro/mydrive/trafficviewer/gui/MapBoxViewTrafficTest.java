/*
 * Opens a MapBoxView from MADMapViewFactory inside a Robolectric activity, over Amsterdam at zoom
 * 11. It waits until the view's traffic fetch has put markers on the underlying MapboxMap. The
 * markers' positions are checked against the visible region. A down/up touch at the first marker's
 * screen point must then reach the view's MADMapListener as an incident click. Listener only
 * stores that incident in an AtomicReference shared with the test.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.SDKContext;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The map view opened over Amsterdam fetches the traffic of its visible area from the traffic
 * stand-in once the camera is still, puts one marker per incident inside that area, and a tap on
 * an incident's marker reports that incident.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapBoxViewTrafficTest {

    @Test
    public void theMapShowsTheIncidentsOfItsAreaAndATapReportsOne() throws Exception {
        StubServers.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKContext.setTrafficIncidentKey(activity.getString(R.string.tt_traffic_incidents_key));
        AtomicReference<TrafficPoi> tapped = new AtomicReference<>();

        // The factory is asked for the MAP_BOX type with 0 as its third argument, and the result
        // is cast to MapBoxView.
        MapBoxView view = (MapBoxView) new MADMapViewFactory().getMapView(MADMapViewFactory.MapViewType.MAP_BOX, activity, 0);
        view.setListener(new Listener(tapped));
        // The view is attached to the activity before the lifecycle calls, so it can be laid out;
        // the size assertion below depends on this.
        activity.setContentView(view);
        // The camera is set before onCreate and the lifecycle calls run in Android's order:
        // create, start, resume.
        view.setCameraPosition(new CameraPosition(new LatLng(52.365, 4.86), 11));
        view.onCreate(null);
        view.onStart();
        view.onResume();
        shadowOf(Looper.getMainLooper()).idle();

        // The test relies on the MapView being the view's first child.
        MapView mapView = (MapView) view.getChildAt(0);
        AtomicReference<MapboxMap> mapRef = new AtomicReference<>();
        // getMapAsync answers through a callback; the idle that follows lets it run so mapRef is
        // filled.
        mapView.getMapAsync(mapRef::set);
        shadowOf(Looper.getMainLooper()).idle();
        MapboxMap map = mapRef.get();
        assertTrue("the map view has no size", mapView.getWidth() > 0 && mapView.getHeight() > 0);
        // The zoom given in the CameraPosition, 11, must come back unchanged from the view.
        assertEquals(11, view.getZoom());

        // The fetch starts 750 ms after the camera settles and answers on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // This polls up to 100 times 50 ms for at least two markers, idling the main looper each
        // pass so the answer can be applied.
        for (int i = 0; i < 100 && map.getMarkers().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Marker> markers = map.getMarkers();
        // The stand-in holds two incidents in this part of Amsterdam (its ring road, west and south).
        assertEquals(2, markers.size());
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        for (Marker marker : markers) {
            LatLng at = marker.getPosition();
            // The bounds are inclusive. The message prints the marker and the latitude range to
            // show which marker fell outside.
            assertTrue(at + " outside " + visible.getLatSouth() + ".." + visible.getLatNorth(),
                    at.getLatitude() >= visible.getLatSouth() && at.getLatitude() <= visible.getLatNorth());
            assertTrue(at.getLongitude() >= visible.getLonWest() && at.getLongitude() <= visible.getLonEast());
        }

        Marker first = markers.get(0);
        // toScreenLocation turns the marker's position into the pixel point the touch is sent to.
        PointF point = map.getProjection().toScreenLocation(first.getPosition());
        long now = SystemClock.uptimeMillis();
        // Both events share the downTime now; the ACTION_UP comes 50 ms later at the same point,
        // forming a short tap with no movement.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // This advances the main looper's clock by 500 ms, so tap handling that was delayed on it
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull("the tap reported no incident", tapped.get());
        // The tolerance is 1e-6 degrees of latitude, about 0.1 m, so the reported incident must
        // sit at the tapped marker.
        assertEquals(first.getPosition().getLatitude(), tapped.get().poiPosition.latitude, 1e-6);
        assertEquals(first.getPosition().getLongitude(), tapped.get().poiPosition.longitude, 1e-6);
        // The view is destroyed at the end, after every assertion has passed.
        view.onDestroy();
    }

    /**
     * Records only the incident passed to onTrafficIncidentClicked; the other callbacks do
     * nothing, and the icon callback returns null.
     */
    private static final class Listener implements MADMapListener {
        private final AtomicReference<TrafficPoi> tapped;

        Listener(AtomicReference<TrafficPoi> tapped) {
            this.tapped = tapped;
        }

        @Override
        public Drawable trafficIconCallBack(TrafficPoi trafficPoi) {
            return null;
        }

        @Override
        public void onMyLocationClicked(MADCoordinates coord) {
        }

        @Override
        public void onSingleTap(MADCoordinates coord) {
        }

        @Override
        public void onLongPress(MADCoordinates coord) {
        }

        @Override
        public void onTrafficIncidentClicked(TrafficPoi trafficPoi) {
            tapped.set(trafficPoi);
        }

        @Override
        public void onMarkerClicked(MADMarker madMarker) {
        }

        @Override
        public void onMoveBegin() {
        }

        @Override
        public void initialPannedAndZoomed() {
        }
    }
}

