/*
 * Schedules a token-refresh callback to the delegate one minute before a JWT's exp claim. setJWT
 * cancels any pending callback, decodes the payload and posts a new runnable, so each token
 * replaces the previous schedule. The no-argument Handler binds to the calling thread's Looper.
 */
package com.rentania.gabriel.utils;

import android.os.Handler;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JWTManager {

    private Runnable runnable;
    private Handler handler;
    public JWTManagerDelegate delegate;

    public JWTManager(JWTManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setJWT(String jwt){
        // Cancels the earlier token's refresh so that at most one refresh is pending.
        if(this.handler != null && this.runnable != null) this.handler.removeCallbacks(this.runnable);
        JSONObject decoded = this.decoded(jwt);
        // An undecodable token, or one without exp, leaves nothing scheduled.
        if (decoded == null) return;
        try {
            long exp = decoded.getLong("exp");
            long now = new Date().getTime() / 1000;
            this.handler = new Handler();
            this.runnable = new Runnable() {
                @Override
                public void run() {
                    delegate.refreshTokenCallback();
                }
            };
            // Refresh one minute before the token expires
            this.handler.postDelayed(runnable, (exp - now - 60) * 1000);
        } catch (JSONException ignored) {  }
    }

    private JSONObject decoded(String JWTEncoded) {
        try {
            // The payload is the second dot-separated segment; a token with fewer segments fails
            // here and returns null.
            String[] split = JWTEncoded.split("\\.");
            return this.getJson(split[1]);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject getJson(String strEncoded) throws UnsupportedEncodingException, JSONException {
        // URL_SAFE decodes the base64url alphabet that JWT segments use.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        String strDecoded = new String(decodedBytes, "UTF-8");
        return new JSONObject(strDecoded);
    }

}
