/*
 * Sends traffic and reverse-geocode requests to the servers brought up by StubServers and checks
 * what the app builds from the answers. Traffic is fetched at two zoom levels: a city box at zoom
 * 12 and a wide box at zoom 6. TTTrafficResourceProvider turns each incident into an icon resource
 * and a balloon view. The address lookup answers through a callback, so that test has to drive the
 * main looper until the callback runs.
 */
package com.obsatro.mydrive.trafficviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.lbs.sdk.traffic.TrafficData;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.lbs.sdk.util.SDKContext;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.trafficviewer.gui.traffic.TTTrafficResourceProvider;
import com.obsatro.mydrive.trafficviewer.gui.traffic.TrafficUpdaterTask;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;
import com.obsatro.stubs.server.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The map's traffic and long-press address against the search/traffic stand-in: the incidents of
 * the visible area come back and each gets its icon and balloon; zoomed out they come as clusters
 * with the default text; a long-pressed point gets its address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapTrafficAndAddressTest {

    /** Amsterdam and its ring road: west, north, east, south. */
    private static final CoordinatesBox AMSTERDAM = new CoordinatesBox(4.70, 52.45, 5.05, 52.28);

    /**
     * This is the application context, set afresh in setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        StubServers.start();
        context = RuntimeEnvironment.getApplication();
        // The traffic and search keys are read from string resources and stored in SDKContext
        // before any request, because the traffic and geocoding calls below take their keys from
        // there.
        SDKContext.setTrafficIncidentKey(context.getString(R.string.tt_traffic_incidents_key));
        SDKContext.setL2Key(context.getString(R.string.tt_online_search_key));
    }

    @Test
    public void incidentsOfTheVisibleAreaComeWithIconsAndBalloons() {
        // The box is the Amsterdam one above, at zoom 12; blockingFirst waits for the first
        // traffic answer.
        TrafficData near = TrafficUpdaterTask.getTraffic(context, AMSTERDAM, 12).blockingFirst();
        assertFalse(near.poiList.isEmpty());
        TTTrafficResourceProvider resources = new TTTrafficResourceProvider(context);
        for (TrafficPoi poi : near.poiList) {
            // Only latitude is checked, strictly between 52.28 and 52.45; longitude is not tested.
            assertTrue(poi.poiPosition.latitude > AMSTERDAM.latitudeSouth && poi.poiPosition.latitude < AMSTERDAM.latitudeNorth);
            // Android never hands out 0 as a resource id, so 0 here means no icon was chosen for
            // the incident.
            assertTrue(resources.getDrawableForIncident(poi) != 0);
            View balloon = resources.createTrafficView(poi);
            // The balloon's cause text must be exactly the incident's description.
            assertEquals(poi.incidentDescription,
                    ((TextView) balloon.findViewById(R.id.tv_traffic_incident_balloon_cause)).getText().toString());
        }

        // This box runs from 3.0 to 7.5 east and from 50.5 to 54.0 north, at zoom 6, far wider and
        // lower than the first request.
        TrafficData far = TrafficUpdaterTask.getTraffic(context, new CoordinatesBox(3.0, 54.0, 7.5, 50.5), 6).blockingFirst();
        TrafficPoi cluster = null;
        // There is no break, so the last cluster in the list is the one kept.
        for (TrafficPoi poi : far.poiList) {
            if (poi.isCluster()) {
                cluster = poi;
            }
        }
        assertNotNull("no cluster when zoomed out", cluster);
        // The default text is checked only when the cluster has no description; a cluster that
        // carries its own text skips this check.
        if (cluster.incidentDescription == null || cluster.incidentDescription.isEmpty()) {
            View balloon = new TTTrafficResourceProvider(context).createTrafficView(cluster);
            assertEquals(context.getString(R.string.tt_trafficviewer_incidentcluster_default_description),
                    ((TextView) balloon.findViewById(R.id.tv_traffic_incident_balloon_cause)).getText().toString());
        }
    }

    @Test
    public void aSlipRoadIncidentOfUnknownTypeGetsAMapIcon() {
        TrafficPoi poi = new TrafficPoi();
        poi.iconCategory = 11;
        poi.trafficType = 0;
        // getMarkerDrawable must turn the resource id picked for these two field values into a
        // drawable, not null.
        assertNotNull(MADMarker.getMarkerDrawable(context, new TTTrafficResourceProvider(context).getDrawableForIncident(poi)));
    }

    @Test
    public void aLongPressedPointGetsItsAddress() throws Exception {
        AtomicReference<Vector<ReverseGeocodeData>> found = new AtomicReference<>();
        // Both the user-data argument and the last argument are null, and the callback only stores
        // the result list.
        ReverseGeocoder.reverseGeocode(new Coordinates(52.3731, 4.8922), null, (results, userData) -> found.set(results), null);
        // The loop polls at most 100 times 50 ms, about 5 s. Each pass idles the main looper so
        // that a callback posted to it can run.
        for (int i = 0; i < 100 && found.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ReverseGeocodeData> addresses = found.get();
        assertNotNull(addresses);
        assertFalse(addresses.isEmpty());
        assertNotNull(addresses.get(0).freeformAddress);
        assertEquals("NL", addresses.get(0).countryCode);
    }
}
