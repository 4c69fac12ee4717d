/*
 * Reports an emergency call to the backend without a token, and passes the id the backend assigns
 * to it to the listener.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAppelUrgence {
    private final Context context;
    private final PostAppelUrgenceInterface postAppelUrgenceInterface;

    public PostAppelUrgence(Context context, PostAppelUrgenceInterface postAppelUrgenceInterface) {
        this.context = context;
        this.postAppelUrgenceInterface = postAppelUrgenceInterface;
    }

    /**
     * Reports an emergency call; coordinates may be null. The backend answers with the call's id.
     */
    public void postAppelUrgence(String userId, String contractId, String status, String coordinates) {
        try {
            // A null value makes put remove the key, so a missing position is mapped to
            // JSONObject.NULL to send an explicit JSON null.
            JSONObject body = new JSONObject().put("userId", userId).put("contractId", contractId)
                    .put("status", status).put("coordinates", coordinates == null ? JSONObject.NULL : coordinates);
            BackendRequest.send(context, Request.Method.POST, "api/emergencyCalls", null, body, new BackendRequest.Answer() {
                @Override
                public void onAnswer(String answer) throws JSONException {
                    // An answer with no id field throws and goes to BackendRequest's error path,
                    // so getId is not called.
                    postAppelUrgenceInterface.getId(new JSONObject(answer).getString("id"));
                }
            }, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
