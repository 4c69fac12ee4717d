/*
 * Sends the user's position text to the backend's eyeOnMe endpoint and reports success or failure
 * to a listener as a single boolean.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class PostGpsPositionEyeOnMe {
    private final Context context;
    private final PostGpsPositionEyeOnMeInterface postGpsPositionEyeOnMeInterface;

    public PostGpsPositionEyeOnMe(Context context, PostGpsPositionEyeOnMeInterface postGpsPositionEyeOnMeInterface) {
        this.context = context;
        this.postGpsPositionEyeOnMeInterface = postGpsPositionEyeOnMeInterface;
    }

    /**
     * Sends the "latitude, longitude" text to the user's kindreds.
     */
    public void postGpsPosition(String token, String userId, String position) {
        try {
            JSONObject body = new JSONObject().put("position", position);
            // POST to api/users/{userId}/eyeOnMe with the bearer token, unlike the emergency call
            // requests, which are sent without a token.
            BackendRequest.send(context, Request.Method.POST, "api/users/" + userId + "/eyeOnMe", token, body,
                    new BackendRequest.Answer() {
                        @Override
                        public void onAnswer(String answer) {
                            // Any successful answer counts as sent; its content is never read, so
                            // no parse error can arise here.
                            postGpsPositionEyeOnMeInterface.confirmPositionSent(true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures reach this point after BackendRequest has
                            // logged them, and the listener is told false.
                            postGpsPositionEyeOnMeInterface.confirmPositionSent(false);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
