/*
 * Turns a JSON object into a Favorites value holding a set of favorite states, a tag and a
 * timestamp. The set is read from the "favorites" key, while the tag and timestamp come from
 * inherited helpers.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obsatro.navcloud.client.domain.FavoriteState;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Set;

public class FavoritesJsonSerializerDeserializer extends NavCloudEntitySetJsonSerializer<Set<FavoriteState>> {

    private static final String VALUE = "favorites";

    @Override
    public Favorites parseJson(final JsonElement jsonElement, final Type typeOfT,
                               final JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        final Set<FavoriteState> value = getValue(context, jsonObject);
        final String tag = getTag(jsonObject);
        final Date timestamp = getTimestamp(context, jsonObject);

        return new Favorites(value, timestamp, tag);
    }

    private Set<FavoriteState> getValue(
        final JsonDeserializationContext context,
        final JsonObject jsonObject) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds each
        // entry as a FavoriteState instead of a raw map.
        return context.deserialize(jsonObject.get(getValueKey()), new TypeToken<Set<FavoriteState>>() {
        }.getType());
    }

    @Override
    protected String getValueKey() {
        // getValue reads the set through this method, so changing this key changes which JSON
        // field is parsed.
        return VALUE;
    }

}
