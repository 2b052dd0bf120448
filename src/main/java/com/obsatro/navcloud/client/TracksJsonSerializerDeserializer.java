/*
 * Turns a JSON object into Tracks: the set under the "tracks" key is deserialized as
 * Set<TrackState> through the Gson context, and the tag and timestamp come from inherited helpers.
 * The result uses the package-private constructor, so it is always marked local.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obsatro.navcloud.client.domain.TrackState;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Set;

public class TracksJsonSerializerDeserializer extends NavCloudEntitySetJsonSerializer<Set<TrackState>> {

    private static final String VALUE = "tracks";

    @Override
    public Tracks parseJson(final JsonElement json, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonObject throws IllegalStateException if the element is not a JSON object.
        final JsonObject jsonObject = json.getAsJsonObject();
        final Set<TrackState> deserialized = getValue(context, jsonObject);
        final String tag = getTag(jsonObject);
        final Date timeStamp = getTimestamp(context, jsonObject);

        return new Tracks(deserialized, timeStamp, tag);
    }

    private Set<TrackState> getValue(final JsonDeserializationContext context, final JsonObject jsonObject) {
        // The anonymous TypeToken keeps the generic element type, so Gson builds TrackState
        // entries rather than raw maps.
        return context.deserialize(jsonObject.get(getValueKey()),
                new TypeToken<Set<TrackState>>() {
                }.getType());
    }

    @Override
    protected String getValueKey() {
        // Also used by getValue above, so reading and this key stay the same.
        return VALUE;
    }

}
