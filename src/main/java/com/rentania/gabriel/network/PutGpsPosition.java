/*
 * Stores a user's latitude and longitude on the backend as JSON numbers, without a token or any
 * callback.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PutGpsPosition {
    private final Context context;

    public PutGpsPosition(Context context) {
        this.context = context;
    }

    public void putGpsPosition(String userId, double latitude, double longitude) {
        try {
            // put(double) throws JSONException for NaN or infinite coordinates, which lands in the
            // catch below and sends nothing.
            BackendRequest.send(context, Request.Method.PUT, "api/users/" + userId + "/position", null,
                    new JSONObject().put("latitude", latitude).put("longitude", longitude), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
