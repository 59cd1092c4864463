package com.teltario.newaa.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject that stores an empty string in place of a null value.
 */
public class NonNullValueJsonObject extends JSONObject {
    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        // A null value is stored as "" because JSONObject.put with a null value would remove the
        // key.
        return (value == null) ? super.put(name, "") : super.put(name, value);
    }
}
