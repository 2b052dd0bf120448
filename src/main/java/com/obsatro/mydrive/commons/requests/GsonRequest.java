/*
 * Sends a Volley GET request and uses Gson to turn the response body into an instance of the given
 * class. Volley calls parseNetworkResponse first. That method either decompresses a gzip body
 * through ungzipResponse or decodes the raw bytes with the charset from the headers, then parses
 * the text. deliverResponse then hands the parsed object to the listener, and a parse failure
 * becomes a ParseError for the error listener.
 */
package com.obsatro.mydrive.commons.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Make a GET request and return a parsed object from JSON.
 */
@Log(tag = "GsonRequest")
public class GsonRequest<T> extends Request<T> {
    private final Gson mGson = new Gson();
    private final Class<T> mClazz;
    /**
     * The constructor replaces this map with the caller's, which may be null; getParams then falls
     * back to Volley's default.
     */
    Map<String, String> mParams = new HashMap<String, String>();
    private final Response.Listener<T> mListener;

    /**
     * 15 * 1000 gives 15000 ms per attempt; with DEFAULT_RETRY_COUNT at 0, one timeout fails the
     * request.
     */
    private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;
    private static final int DEFAULT_RETRY_COUNT = 0;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url           URL of the request to make
     * @param clazz         Relevant class object, for Gson's reflection
     * @param params        to post method
     * @param listener      various listener methods for get operation
     * @param errorListener for failed result
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_RETRY_COUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.mClazz = clazz;
        this.mListener = listener;
        this.mParams = params;

    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = null;

            // A compressed body has to be inflated before it can be read as text, so the branch
            // depends on Content-Encoding.
            if (isGziped(response.headers)) {
                json = ungzipResponse(response);
            } else{
                // parseCharset takes the charset from Content-Type and falls back to Volley's
                // default when none is given.
                json = new String(
                        response.data, HttpHeaderParser.parseCharset(response.headers));
            }

            // The cache headers are parsed as well, so Volley can store and reuse the entry
            // according to the server's caching rules.
            return Response.success(
                    mGson.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Each of the three failure kinds is logged with the target class and reported as a
            // ParseError, which Volley passes to the error listener.
            Logger.d("Error occured for class " + mClazz, e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Logger.d("Error occured for class " + mClazz, e);
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            Logger.d("Error occured for class " + mClazz, e);
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The lookup matches the exact key "Content-Encoding". The check uses contains, so a value
     * such as "gzip, deflate" also counts as gzip.
     */
    private boolean isGziped(Map<String, String> headers) {
        if (headers.containsKey("Content-Encoding")) {
            String contentEncoding = headers.get("Content-Encoding");
            return contentEncoding.contains("gzip");
        } else {
            return false;
        }
    }

    /**
     * Inflates the whole body into one string. The InputStreamReader has no charset argument, so
     * it decodes with the platform default (UTF-8 on Android), unlike the plain branch, which uses
     * the header charset.
     */
    private String ungzipResponse(NetworkResponse response) throws JsonSyntaxException, IOException {
        BufferedReader bf = null;
        try {
            GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(response.data));

            InputStreamReader gzipInReader = new InputStreamReader(gzipIn);
            bf = new BufferedReader(gzipInReader);
            StringBuilder sb = new StringBuilder(1024);

            findLoop:
            {
                CharBuffer myBuffer = CharBuffer.allocate(1024);
                // Each read fills up to 1024 chars; for example, a decoded body of 2500 chars
                // arrives in reads of 1024, 1024 and 452 chars before read returns -1.
                while (bf.read(myBuffer) != -1) {
                    // switch to reading the chars just filled in, then reset for the next read
                    ((Buffer) myBuffer).flip();
                    sb.append(myBuffer);
                    ((Buffer) myBuffer).clear();
                }
            }
            return sb.toString();
        } finally {
            if (bf != null) {
                // Closing the reader also closes the gzip stream beneath it, and this runs even
                // when a read throws.
                bf.close();
            }
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams == null ? super.getParams() : mParams;
    }

}
