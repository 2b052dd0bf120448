/*
 * Builds an ActiveRoute from JSON with Gson. The whole object is read as a Route, and the tag and
 * timestamp are read from the same object by helpers inherited from NavCloudEntityJsonSerializer.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obsatro.navcloud.client.domain.Route;

import java.lang.reflect.Type;
import java.util.Date;

public class ActiveRouteJsonSerializerDeserializer extends NavCloudEntityJsonSerializer<Route> {

    @Override
    public ActiveRoute parseJson(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException {

        Route route = context.deserialize(json, Route.class);
        JsonObject jsonObject = json.getAsJsonObject();
        String tag = getTag(jsonObject);
        Date timestamp = getTimestamp(context, jsonObject);

        // A parsed route carries NO_ELAPSED_TIME, so correctTimestamp leaves it unchanged. This
        // constructor also marks it local.
        return new ActiveRoute(route, timestamp, ActiveRoute.NO_ELAPSED_TIME, tag);
    }

}
