/*
 * Wraps a single identifier string and converts it to and from a one-key JSON object.
 */
package com.lannovo.uisdk.bean.template.group;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupIdentifier {
    public String identifier;

    private final static String KEY_IDENTIFIER = "identifier";

    public GroupIdentifier() {
    }

    public GroupIdentifier(String id) {
        this.identifier = id;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_IDENTIFIER, identifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject root) {
        if (root == null)
            return false;
        // A missing key sets identifier to an empty string rather than null.
        identifier = root.optString(KEY_IDENTIFIER);
        return true;
    }
}
