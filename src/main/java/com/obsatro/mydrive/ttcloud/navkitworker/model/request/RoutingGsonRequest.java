/*
 * Fetches a route and lets the GsonRequest parent decode the reply into GorRouteResponse. It can
 * also recover the waypoint coordinates written into its own URL path.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.request;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.common.base.Splitter;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.GorRouteResponse;
import com.obsatro.mydrive.commons.requests.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoutingGsonRequest extends GsonRequest<GorRouteResponse> {

    private static final char PARAMS_PATH_SEPARATOR = '/';

    /**
     * Counts the split path segments that are not coordinates: four before them, the first being
     * the empty string left by the path's leading slash, and one after.
     */
    private static final int NON_COORDINATES_ELEMENTS_IN_URI = 5;

    public RoutingGsonRequest(String url, Map<String, String> headers, Response.Listener<GorRouteResponse> listener, Response.ErrorListener
            errorListener) {
        super(url, GorRouteResponse.class, headers, listener, errorListener);
    }

    @Override
    protected Response<GorRouteResponse> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    private ArrayList<GorCoordinates> extractPathCoordinates() {
        String uri = Uri.parse(this.getUrl()).getPath();
        // Colons become slashes, so coordinates joined by ':' inside one segment split into
        // separate segments.
        uri = uri.replace(':', PARAMS_PATH_SEPARATOR);
        List<String> uriList = Splitter.on(PARAMS_PATH_SEPARATOR).trimResults().splitToList(uri);
        int elementsSize = uriList.size();
        if (elementsSize <= (NON_COORDINATES_ELEMENTS_IN_URI - 2)) {
            throw new RuntimeException("We cant create response without coordinates");
        }
        // For the path /x/y/z/A:B/w the split gives seven segments ["", x, y, z, A, B, w], so
        // coordinatesSize is 2. The loop reads index 5 (B) and then index 4 (A), inserting each at
        // the front so the list keeps the URL order A, B.
        int coordinatesSize = elementsSize - NON_COORDINATES_ELEMENTS_IN_URI;
        ArrayList<GorCoordinates> coordinates = new ArrayList<>(coordinatesSize);
        for (int ind = 1; ind <= coordinatesSize; ++ind) {
            int position = elementsSize - ind - 1;
            String coords = uriList.get(position);
            try {
                GorCoordinates newCoordinate = GorCoordinates.from(coords);
                coordinates.add(0, newCoordinate);
            } catch (RuntimeException e) {
                // Any RuntimeException from parsing a segment is rethrown with a fixed message,
                // and the original cause is dropped.
                throw new RuntimeException("We cant create response with invalid coordinates");
            }
        }
        return coordinates;
    }
}
