// Stand-in for Cloud Firestore's document snapshot: the fields of one JSON document, or none when it doesn't exist.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {

    private final JSONObject data;

    DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return data == null || data.isNull(field) ? null : data.optString(field);
    }
}
