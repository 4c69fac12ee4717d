/*
 * Fetches a cdo's theme from the backend and passes the parsed JSON object to the listener.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTheme {
    private final Context context;
    private final GetThemeInterface getThemeInterface;

    public GetTheme(Context context, GetThemeInterface getThemeInterface) {
        this.context = context;
        this.getThemeInterface = getThemeInterface;
    }

    public void getTheme(String token, String cdoId) {
        // GET api/cdos/{cdoId}/theme with the bearer token; a failure or a body that is not an
        // object is only logged, and the listener is not called.
        BackendRequest.send(context, Request.Method.GET, "api/cdos/" + cdoId + "/theme", token, null, new BackendRequest.Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                getThemeInterface.getTheme(new JSONObject(body));
            }
        }, null);
    }
}
