package com.obsatro.lbs.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.obsatro.lbs.sdk.parser.TrafficParser;
import com.obsatro.lbs.sdk.traffic.TrafficData;
import com.obsatro.lbs.sdk.traffic.TrafficParameters;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.lbs.sdk.util.SDKContext;
import com.obsatro.lbs.sdk.util.SDKUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Runs one traffic fetch for the current map extent on its own thread, then posts the parsed
 * result to the map's handler so markers are changed only on the UI thread.
 */
final class TrafficUpdaterTask extends Thread {
    TTMapView map;
    /**
     * Volatile because it is written here and read by updateTraffic on the UI thread.
     */
    private volatile TrafficData trafficData;
    private String query;
    private CoordinatesBox geoExtent;
    private int zoomLevel;
    private String optionalParameters;
    /**
     * Set from another thread by cancel(); it is checked before the request, during the download,
     * before posting and again in handleTraffic.
     */
    private volatile boolean cancel;

    public TrafficUpdaterTask(TTMapView map) {
        this.map = map;
    }

    public void cancel() {
        cancel = true;
    }

    @Override
    public void run() {
        //Modify the thread priority.
        //The Map view should remaining responsive while running this thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        CoordinatesBox screenBox = new CoordinatesBox(0,0,0,0);
        try {
            // Get geo extents to construct the get request
            geoExtent = map.getMapCoordinateBox();
            //Retrieve the current zoom level
            zoomLevel = map.getZoom();

            // Traffic map incident id. Only retrieve updates from the current incident updateId
            long updateId = TTMapView.getCurrentTMI();

            // The two server layouts differ: this path ends in "json?", so getTemplateUrl appends
            // the key as "key=". The other ends in "/", so the key becomes a path segment. The SRS
            // chosen below follows the same flag.
            if(SDKContext.SERVER_USE_QUERY_PARAMETERS) {
                query = "/lbs/services/trafficIcons/3/s2/"+geoExtent.latitudeSouth+","+geoExtent.longitudeWest+
                        ","+geoExtent.latitudeNorth+','+geoExtent.longitudeEast+'/'+zoomLevel+
                        '/'+ updateId +"/json?";
            }
            else {
                query = "/lbs/services/traffic/tm/" +geoExtent.latitudeSouth+","+geoExtent.longitudeWest+
                        ","+geoExtent.latitudeNorth+','+geoExtent.longitudeEast+'/'+zoomLevel+
                        '/'+screenBox.latitudeSouth+','+screenBox.longitudeWest+
                        ','+screenBox.latitudeNorth+','+screenBox.longitudeEast+
                        '/'+ updateId +"/json/";
            }

            Log.d("TrafficOperation", ""+query);

            // Build the optional parameters query string with the
            // "sendDescription" parameter disabled.
            String language = determineLanguageCode();
            String srs = SDKContext.SERVER_USE_QUERY_PARAMETERS ? "EPSG4326" : "EPSG7059";
            TrafficParameters params = new TrafficParameters(language, srs, false);
            optionalParameters = params.toString();

            // Checked here so a cancelled task never opens a connection.
            if(cancel) return;

            // Execute the request
            byte[] buffer = readURL(getTemplateUrl());
            // readURL returns null for a non-200 reply, a cancel or an IOException. Any exception
            // from parsing ends the run without posting.
            trafficData = processEntity(buffer);

            // now we have all the data let's post it to the GUI thread.
            if( trafficData != null && !cancel) {
                // Cancel can still arrive after this post, which is why handleTraffic checks it
                // again.
                map.getHandler().post(updateTraffic);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns null when there is no context, no locale or an empty language. The parameters are
     * then built with a null language.
     */
    private String determineLanguageCode() {
        Context context = map.getContext();
        if(context != null) {
            Configuration config = context.getResources().getConfiguration();
            if(config != null && config.locale != null) {
                String language = config.locale.getLanguage();

                if(!language.isEmpty()) {
                    return language;
                }
            }
        }

        return null;
    }

    /**
     * Lines are joined without their terminators, so the parser sees the JSON on one line.
     */
    private TrafficData processEntity(byte[] b) throws IllegalStateException, IOException
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(b), "UTF-8"));
        String trafficString = "";
        String line = null;
        try {
            while ((line = br.readLine()) != null) {
                trafficString += line;
            }
        }
        catch (OutOfMemoryError e) {
            // JSON string too big; a partially read body is not parsed
            throw new IOException("Traffic response too large", e);
        }

        return TrafficParser.parse(trafficString);
    }

    /**
     * Reads the field when it runs on the UI thread, not when it is posted.
     */
    private Runnable updateTraffic  = new Runnable() {
        @Override
        public void run() {
            handleTraffic(trafficData);
        }
    };

    private void handleTraffic(TrafficData trafficData) {
        // check if we have data
        if (trafficData != null && !cancel) {
            // update the TMI used for updates
            if (trafficData.trafficId != null) {
                // trafficId must be a decimal long. Later fetches use it as the update id, and -1
                // is stored when it is absent.
                long updateId = Long.parseLong(trafficData.trafficId);
                TTMapView.setCurrentTMI(updateId);
            } else {
                TTMapView.setCurrentTMI(-1);
            }
            // clear all the current traffic incidents markers.
            if (map.getTrafficIncidents() == null) {
                map.setTrafficIncidents(new ArrayList<>());
            }

            map.clearTrafficsIncidents();

            Enumeration<TrafficPoi> keys = trafficData.poiList.elements();

            // Create a marker for every traffic incident.
            while (keys.hasMoreElements()) {
                TrafficPoi traffic = keys.nextElement();

                //Step 1: First try to retrieve the icon from the map view resources.
                Drawable bitmap = map.getTrafficViewFromResources(traffic);

                //Step 2: If the bitmap variable has not been set in the previous
                //step, ask the listener for the icon.
                if(bitmap == null && map.getListener() != null){
                    bitmap = map.getListener().trafficIconCallBack(traffic);
                }

                //Step 3: If after step 1 and step 2 the bitmap variable is still
                //not loaded, use the default traffic icon
                if(bitmap == null){
                    bitmap = map.getDefaultTrafficIcon();
                }

                // create the traffic incident marker on the ui thread.
                TTMarker trafficIncidentMarker = new TTMarker(bitmap, traffic.poiPosition, new SDKUtils.PointDouble(0.5, 0.5), map);
                trafficIncidentMarker.setTag(traffic);
                trafficIncidentMarker.setType(TTMarker.TRAFFIC); // traffic marker type
                map.getTrafficIncidents().add(trafficIncidentMarker);
            }

            // display the incidents that we get.
            for (int i = 0; i < map.getTrafficIncidents().size(); i++) {
                map.addMarker(map.getTrafficIncidents().get(i));
            }

            map.forceRepaint();
        }
    }

    private String getTemplateUrl()
    {
        String developerKey = SDKContext.getDeveloperKey();
        if(SDKContext.SERVER_USE_QUERY_PARAMETERS) {
            return SDKContext.getStaticBaseURL() + query+"key="+developerKey + optionalParameters;
        }
        else {
            return SDKContext.getStaticBaseURL() + query + developerKey + optionalParameters;
        }
    }

    /**
     * Reads one byte at a time so cancel can stop a download partway through.
     */
    private byte[] readURL(String url) {
        byte[] response = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int c;
                while ((c = is.read()) != -1) {
                    if(cancel) return null;
                    data.write(c);

                }
                response = data.toByteArray();
                data.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }
}
