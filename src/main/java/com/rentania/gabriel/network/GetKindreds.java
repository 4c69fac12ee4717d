/*
 * Fetches a user's kindreds from the backend and hands the parsed JSON array to the listener given
 * at construction.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class GetKindreds {
    private final Context context;
    private final GetKindredsInterface getKindredsInterface;

    public GetKindreds(Context context, GetKindredsInterface getKindredsInterface) {
        this.context = context;
        this.getKindredsInterface = getKindredsInterface;
    }

    public void getKindreds(String token, String userId) {
        // GET api/users/{userId}/kindreds with the bearer token and no body; passing null for
        // onError means a failure is only logged.
        BackendRequest.send(context, Request.Method.GET, "api/users/" + userId + "/kindreds", token, null, new BackendRequest.Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                // A body that is not a JSON array throws here, so the listener is not called.
                getKindredsInterface.getKindreds(new JSONArray(body));
            }
        }, null);
    }
}
