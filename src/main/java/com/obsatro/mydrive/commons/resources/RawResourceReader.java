/*
 * Reads an Android raw resource fully into a String, copying its bytes through a fixed-size buffer
 * and decoding them as UTF-8 once all are gathered.
 */
package com.obsatro.mydrive.commons.resources;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Utility for reading raw resources from an application.
 */
public class RawResourceReader {
    private static final String TAG = "RawResourceReader";

    private static final int BUFFER_SIZE = 1024;

    /** Returns a String object for an existing raw resource located at resourceId. */
    public static String readRawResourceToString(Context context, int resourceId) {
        StringBuilder builder = new StringBuilder();
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream input = null;
        int numberOfReadBytes = 0;
        try {
            try {
                input = context.getResources().openRawResource(resourceId);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // read returns -1 at end of stream, and only numberOfReadBytes are copied because
                // the last chunk may be short: a 2500-byte resource arrives as 1024, 1024 and 452.
                while ((numberOfReadBytes = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, numberOfReadBytes);
                }
                // Decoding happens once over the whole byte array, so a multi-byte UTF-8 character
                // split across two buffer reads stays intact.
                builder.append(new String(bytes.toByteArray(), Charset.forName("UTF-8")));
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        } catch (IOException e) {
            // If reading fails, nothing was appended and an empty string is returned; if only
            // close fails, the decoded text is still returned.
            Log.e(TAG, "IOException reading raw resource with id." + resourceId);
        }
        return builder.toString();
    }

}
