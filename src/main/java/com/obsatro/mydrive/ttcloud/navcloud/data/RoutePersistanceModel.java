/*
 * Keeps one active route in memory and in a private SharedPreferences file as Gson JSON, so it
 * survives a process restart. getActiveRoute loads it lazily on the first call. setActiveRoute
 * writes or removes the stored copy and then updates the in-memory cache.
 */
package com.obsatro.mydrive.ttcloud.navcloud.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obsatro.mydrive.ttcloud.navkitworker.model.routing.CalculateRouteResponse;

class RoutePersistanceModel {
    private static final String PREFERENCES_NAME = "route_manager_data";

    /**
     * The single key under which the only stored route is kept.
     */
    private static String SERIALIZED_TEMPORARY_DESTINATION_AND_ROUTE =
            "serialized_temp_destination_and_route";

    private final Context mContext;

    private CalculateRouteResponse mCurrentRoute;

    public RoutePersistanceModel(Context context) {
        mContext = context;
    }

    private SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        return preferences.edit();
    }

    private void serializePreference(String key, Object object) {
        SharedPreferences.Editor editor = getEditor();
        String json = new Gson().toJson(object);
        editor.putString(key, json);

        // apply() writes to disk in the background. setActiveRoute updates mCurrentRoute right
        // after, so getActiveRoute sees the new value at once.
        editor.apply();
    }

    private void removePreference(String key) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns null when the key is absent or Gson cannot parse the stored JSON into the requested
     * type.
     */
    private <T> T readPreference(String key, Class<T> type) {
        final SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            final String json = preferences.getString(key, null);
            final Gson gson = new Gson();
            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public CalculateRouteResponse getActiveRoute() {
        // A null result is not cached, so while no route is stored each call reads the preferences
        // again.
        if (mCurrentRoute == null) {
            mCurrentRoute =
                    readPreference(SERIALIZED_TEMPORARY_DESTINATION_AND_ROUTE,
                            CalculateRouteResponse.class);
        }

        return mCurrentRoute;
    }

    public void clearActiveRoute() {
        setActiveRoute(null);
    }

    /**
     * Passing null removes the stored copy and clears the cache, which is how clearActiveRoute
     * works.
     */
    public void setActiveRoute(CalculateRouteResponse route) {
        if (route == null) {
            deleteRoute();
        } else {
            storeRoute(route);
        }

        mCurrentRoute = route;
    }

    private void storeRoute(CalculateRouteResponse route) {
        serializePreference(SERIALIZED_TEMPORARY_DESTINATION_AND_ROUTE, route);
    }

    private void deleteRoute() {
        removePreference(SERIALIZED_TEMPORARY_DESTINATION_AND_ROUTE);
    }
}
