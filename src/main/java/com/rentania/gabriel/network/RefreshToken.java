/*
 * Exchanges the current token for a new one at the backend, and hands either the new token or an
 * error signal to a listener.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshToken {
    private final Context context;
    private final RefreshTokenInterface refreshTokenInterface;

    public RefreshToken(Context context, RefreshTokenInterface refreshTokenInterface) {
        this.context = context;
        this.refreshTokenInterface = refreshTokenInterface;
    }

    /**
     * Trades a still valid token for a new one. Any failure, a refused token included, calls
     * onError.
     */
    public void refreshToken(String token) {
        // POST api/token/refresh with the old token as bearer and no body.
        BackendRequest.send(context, Request.Method.POST, "api/token/refresh", token, null, new BackendRequest.Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                // An answer without a token field throws, which BackendRequest turns into a call
                // to the error listener below, so onError runs.
                refreshTokenInterface.getToken(new JSONObject(body).getString("token"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for HTTP, network and parse failures alike, after BackendRequest has
                // logged them.
                refreshTokenInterface.onError();
            }
        });
    }
}
