/*
 * Updates the status of an existing emergency call on the backend, sending no token and ignoring
 * the answer.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PutAppelUrgence {
    private final Context context;

    public PutAppelUrgence(Context context) {
        this.context = context;
    }

    public void putAppelUrgence(String id, String status) {
        try {
            // PUT api/emergencyCalls/{id}; with no answer listener and no error listener, the
            // reply is dropped and a failure is only logged.
            BackendRequest.send(context, Request.Method.PUT, "api/emergencyCalls/" + id, null,
                    new JSONObject().put("status", status), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
