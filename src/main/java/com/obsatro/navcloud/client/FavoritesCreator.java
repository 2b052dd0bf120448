/*
 * Turns a JSON object into Favorites using NavCloudClient's shared Gson instance, and marks the
 * result non-local.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonObject;

public class FavoritesCreator {

    private FavoritesCreator() {
    }


    public static Favorites favorites(final JsonObject object) {
        // makeNonLocal sets the local flag of the deserialized set to false.
        return NavCloudClient.getGson().fromJson(object, Favorites.class).makeNonLocal();
    }

}
