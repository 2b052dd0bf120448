/*
 * Serializes entities whose value is a collection. The JSON array is wrapped in an object under
 * the subclass's getValueKey name, so the base serialize can add _tag and _timestamp alongside it.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.obsatro.navcloud.client.domain.NavCloudEntity;

public abstract class NavCloudEntitySetJsonSerializer<T> extends NavCloudEntityJsonSerializer<T> {

    @Override
    protected JsonObject putValue(NavCloudEntity<T> src,
                                  JsonSerializationContext context) {
        JsonObject result = new JsonObject();

        // The value must serialize to a JSON array, or getAsJsonArray throws.
        JsonArray entityArray = context.serialize(src.getValue()).getAsJsonArray();

        result.add(this.getValueKey(), entityArray);

        return result;
    }

    /**
     * Returns the key of value JSON-array in GSON-serialized entity set model
     * @return JSON-array label
     */
    protected abstract String getValueKey();
}
