/*
 * Builds a Route from a JSON object's "destination" and "attributes" members, using Gson for each
 * one. Any IllegalArgumentException the route builder raises is turned into a
 * NavCloudCommunicationException.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obsatro.navcloud.client.domain.Location;
import com.obsatro.navcloud.client.domain.Route;
import com.obsatro.navcloud.client.domain.RouteAttributes;

import java.lang.reflect.Type;

public class RouteDeserializer implements JsonDeserializer<Route> {

    @Override
    public Route deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final RouteAttributes attributes = context.deserialize(json.getAsJsonObject().get("attributes"), RouteAttributes.class);
        final Location destination = context.deserialize(json.getAsJsonObject().get("destination"), Location.class);

        try {
            Route.RouteBuilder routeBuilder = Route.routeBuilder()
                    .setDestination(destination);
            // Without attributes, the route gets only its destination; waypoints and origin are
            // set only when the attributes object was deserialized.
            if (attributes != null) {
                routeBuilder.setWaypoints(attributes.getWaypoints())
                        .setOrigin(attributes.getOrigin());
            }

            return routeBuilder.build();
        } catch (IllegalArgumentException ex) {
            throw new NavCloudCommunicationException("Cannot parse Route");
        }
    }
}
