/*
 * Loads one user's record from the backend by id and hands the parsed JSON object to its listener.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUser {
    private final Context context;
    private final GetUserInterface getUserInterface;

    public GetUser(Context context, GetUserInterface getUserInterface) {
        this.context = context;
        this.getUserInterface = getUserInterface;
    }

    public void getUser(String token, String userId) {
        // GET api/users/{userId} with the bearer token; with no error listener, failures and
        // unparsable bodies end in a log line only.
        BackendRequest.send(context, Request.Method.GET, "api/users/" + userId, token, null, new BackendRequest.Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                getUserInterface.getUser(new JSONObject(body));
            }
        }, null);
    }
}
