/*
 * Parses JSON text into an object, turning null text into the same JSONException that bad text
 * gives.
 */
package com.alvaza.base.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from text; null text is a JSONException like any other bad text.
 */
public class JSONObjectEx extends JSONObject {

    public JSONObjectEx(String json) throws JSONException {
        // The check sits in a static helper because nothing may run before the super constructor
        // call.
        super(checked(json));
    }

    private static String checked(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null text");
        }
        return json;
    }
}
