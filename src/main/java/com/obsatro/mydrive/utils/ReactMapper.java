/*
 * Converts org.json trees to React Native bridge maps and arrays, and bridge maps and arrays back
 * to org.json. The two JSON-to-bridge methods call each other for nested objects and arrays, and
 * so do the two bridge-to-JSON methods, so only the call stack limits nesting depth. Numbers are
 * not symmetric: going to the bridge, Integer stays int while other numbers become double, but
 * going back every bridge number is put as a double. So a JSON int 3 that makes the round trip
 * ends up as the Double 3.0.
 */
package com.obsatro.mydrive.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactMapper {

    /**
     * Walks the object's keys and dispatches on each value's runtime type. Integer and Double are
     * tested before the general Number branch, so they keep their exact bridge type. Any
     * JSONException from a nested call propagates unchanged.
     */
    public static WritableMap convertJsonToMap(final JSONObject jsonObject) throws JSONException {
        final WritableMap writableMap = new WritableNativeMap();

        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // JSON null comes back as JSONObject.NULL and numbers too large for int as Long; these
            // are stored as bridge null and double respectively.
            final Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                writableMap.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableMap.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else if (value == JSONObject.NULL) {
                writableMap.putNull(key);
            } else if (value instanceof Number) {
                writableMap.putDouble(key, ((Number) value).doubleValue());
            } else {
                writableMap.putString(key, value.toString());
            }
        }
        return writableMap;
    }

    /**
     * Same dispatch as convertJsonToMap, but values are pushed in index order, so the result has
     * the input's length and positions line up. For example, [1, 2.5, null, "a"] becomes int 1,
     * double 2.5, bridge null and string "a".
     */
    public static WritableArray convertJsonToArray(final JSONArray jsonArray) throws JSONException {
        final WritableArray writableArray = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            final Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                writableArray.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableArray.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value == JSONObject.NULL) {
                writableArray.pushNull();
            } else if (value instanceof Number) {
                writableArray.pushDouble(((Number) value).doubleValue());
            } else {
                writableArray.pushString(value.toString());
            }
        }
        return writableArray;
    }


    /**
     * Reads each key's bridge type and puts the matching JSON value, recursing for Map and Array.
     * Number is always read with getDouble, so 7 is stored as the Double 7.0. A type not listed
     * falls to the default branch, and that key is left out of the result.
     */
    public static JSONObject convertMapToJson(final ReadableMap readableMap) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            final String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
                default:
                    break;
            }
        }
        return jsonObject;
    }

    /**
     * Array form of convertMapToJson: elements are appended in order, nested maps and arrays
     * recurse, and numbers go in as doubles.
     */
    public static JSONArray convertArrayToJson(final ReadableArray readableArray) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            // Null elements are kept as JSONObject.NULL so later elements keep their index.
            switch (readableArray.getType(i)) {
                case Null:
                    jsonArray.put(JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    jsonArray.put(readableArray.getDouble(i));
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    jsonArray.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
                // An unlisted type appends nothing here, so every later element would move down
                // one index.
                default:
                    break;
            }
        }
        return jsonArray;
    }
}
