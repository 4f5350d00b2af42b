// Stand-in for Twilio Conversations' Attributes (SDK not served): a JSON object attached to a message.
package com.twilio.conversations;

import org.json.JSONObject;

public class Attributes {
    private final JSONObject jsonObject;

    public Attributes(JSONObject jsonObject) {
        this.jsonObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
