package com.brireza.helper;

import com.brireza.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that helps parsing JSON objects.
 *
 */
public class JsonUtils {


    /**
     * Returns the Json data associated with this response, or null if it
     * can't be read.
     */
    public static JSONObject getData(Response response) {
        // A null response, a missing "data" key or a value that is not an object all end in null.
        try {
            return response.data.getJSONObject("data");

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Retrieves the string value associated with the key from the JSON object,
     * but defaulting to null if the value is itself null or the key doesn't
     * exist.
     */
    public static String getStringOrNull(JSONObject json, String key) {
        try {
            // isNull covers both a missing key and a JSON null. A null json object is caught and
            // also gives null.
            return json.isNull(key) ? null : json.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tests whether the json object has a non null value for the given key.
     * @return true if json has a non-null value for key, else false
     */
    public static boolean hasValue(JSONObject json, String key) {
        try {
            // The literal text "null", in any case, also counts as no value. So a stored string
            // "NULL" reads as absent.
            return json != null && json.has(key) && json.get(key) != null && !json.get(key).toString().equalsIgnoreCase(
                    "null");
        } catch (JSONException e) {
            return false;
        }
    }
}
