/*
 * Sends a Volley request with a string body and turns the reply bytes into a GeoResponseWrapper
 * via Gson, which Volley then hands to the listener given at construction.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.geocode;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class JsonGeocodeRequest extends JsonRequest<GeoResponseWrapper> {


    public JsonGeocodeRequest(int method,
                              String url,
                              String requestBody,
                              Response.Listener<GeoResponseWrapper> listener,
                              Response.ErrorListener errorListener) {

        super(method, url, requestBody, listener,
                errorListener);
    }

@Override
protected Response<GeoResponseWrapper> parseNetworkResponse(NetworkResponse response) {

    Response<GeoResponseWrapper> value = null;

    try {
        // Decodes the bytes with the charset named in the response headers, so the JSON text
        // matches what the server encoded.
        String jsonString =
                new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));


        // Cache headers from the reply are attached so Volley can cache the parsed result; only an
        // unsupported charset becomes a ParseError, and exceptions thrown by Gson are not caught
        // in this method.
        value = Response.success(
                getGeoResponseWrapper(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
        value = Response.error(new ParseError(e));
    }

    return value;
}

    private GeoResponseWrapper getGeoResponseWrapper(String response) {
        return new Gson().fromJson(response, GeoResponseWrapper.class);
    }

}
