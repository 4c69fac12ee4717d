package com.rentania.gabriel.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rentania.gabriel.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one call to the backend at host_url with Volley, which answers on the main thread. A
 * token goes out as "Authorization: Bearer TOKEN"; a body goes out as JSON.
 */
class BackendRequest {

    interface Answer {
        void onAnswer(String body) throws JSONException;
    }

    private static RequestQueue queue;
    private static Context queueContext;

    /**
     * An answer that is not the JSON expected goes to onError like a failed call. Without answer,
     * the answer is dropped; without onError, a failure is only logged.
     */
    static void send(Context context, int method, String path, final String token, final JSONObject body,
                     final Answer answer, final Response.ErrorListener onError) {
        final Context app = context.getApplicationContext();
        if (queueContext != app) {
            if (queue != null) queue.stop();
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        final String url = app.getString(R.string.host_url) + path;
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("BackendRequest", url + " failed", error);
                if (onError != null) onError.onErrorResponse(error);
            }
        };
        Request<String> request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (answer != null) answer.onAnswer(response);
                } catch (JSONException e) {
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (token != null) headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }
}
