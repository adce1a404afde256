/*
 * Converts a map of user data into a JSONObject, recursing through nested maps and lists.
 * validJSONObject checks each value, and any unsupported value anywhere makes parseUserInfo return
 * null rather than a partial object.
 */
package io.tpa.tpalib.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser {

    @Nullable
    public static JSONObject parseUserInfo(@Nullable Map<String, Object> data) {
        if (data == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            try {
                Object value = validJSONObject(entry.getValue());
                jsonObject.put(entry.getKey(), value);
            } catch (JSONException e) {
                // One bad entry discards everything; e.g. a nested map with an Integer key at any
                // depth yields null.
                return null;
            }
        }
        return jsonObject;
    }

    private static @NonNull Object validJSONObject(@Nullable Object object) throws JSONException {
        if (object == null) {
            // Null values are kept as JSON null rather than dropped, so the key still appears in
            // the output.
            return JSONObject.NULL;
        }

        if (object instanceof String
                || object instanceof Double
                || object instanceof Integer
                || object instanceof Long
                || object instanceof Boolean) {
            return object;
        }

        if (object instanceof Map) {
            //noinspection unchecked
            Map<Object, Object> mapObject = (Map<Object, Object>) object;
            JSONObject jsonObject = new JSONObject();
            for (Object key : mapObject.keySet()) {
                if (key instanceof String) {
                    jsonObject.put((String) key, validJSONObject(mapObject.get(key)));
                } else {
                    // JSON keys must be strings, so a non-string key fails the whole conversion.
                    throw new JSONException("Not a valid json object");
                }
            }
            return jsonObject;
        }

        if (object instanceof List) {
            List<Object> arrayObject = (List<Object>) object;
            JSONArray array = new JSONArray();
            for (Object item : arrayObject) {
                // Items are converted in list order; e.g. [1, "x", null] becomes [1,"x",null].
                array.put(validJSONObject(item));
            }
            return array;
        }

        // Types not listed above, such as Float, Short or arrays, end up here.
        throw new JSONException("Not a valid json object");
    }
}
