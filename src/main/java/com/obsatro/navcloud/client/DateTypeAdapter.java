/*
 * Converts java.util.Date values to and from JSON strings for Gson, using a fixed UTC pattern with
 * milliseconds. The write and read methods each build their own formatter through format(), so no
 * formatter state is shared between calls or threads.
 */
package com.obsatro.navcloud.client;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes NavCloud timestamps as ISO-8601 UTC with milliseconds
 * ("2015-07-14T07:55:43.271Z").
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    /**
     * Returns a new SimpleDateFormat on every call, because that class keeps mutable parse state
     * and is not thread-safe.
     */
    private static SimpleDateFormat format() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in the pattern is a literal and is not parsed as a zone, so UTC has to be set
        // here; without it, the local zone would shift every value.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format().format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        final String text = in.nextString();
        try {
            return format().parse(text);
        } catch (ParseException e) {
            // Wrapping the ParseException as an IOException lets Gson report a malformed timestamp
            // as a read failure.
            throw new IOException("Bad timestamp: " + text, e);
        }
    }
}
