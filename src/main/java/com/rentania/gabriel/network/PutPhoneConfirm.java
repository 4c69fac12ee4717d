/*
 * Asks the backend to confirm a user's phone by echoing a message id, and hands the backend's yes
 * or no to the listener.
 */
package com.rentania.gabriel.network;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PutPhoneConfirm {
    private final Context context;
    private final PutPhoneConfirmeInterface putPhoneConfirmeInterface;

    public PutPhoneConfirm(Context context, PutPhoneConfirmeInterface putPhoneConfirmeInterface) {
        this.context = context;
        this.putPhoneConfirmeInterface = putPhoneConfirmeInterface;
    }

    /**
     * The backend compares messageId with the message it sent to the user's phone.
     */
    public void putPhoneConfirm(String messageId, String userId) {
        try {
            JSONObject body = new JSONObject().put("messageId", messageId);
            // PUT api/users/{userId}/phoneConfirmation with no token; the user id in the path is
            // the only identification sent.
            BackendRequest.send(context, Request.Method.PUT, "api/users/" + userId + "/phoneConfirmation", null, body,
                    new BackendRequest.Answer() {
                        @Override
                        public void onAnswer(String answer) throws JSONException {
                            // The answer must hold a confirmed field readable as a boolean;
                            // otherwise this throws and the listener is not called, so the caller
                            // gets no result.
                            putPhoneConfirmeInterface.isPhoneConfirmed(new JSONObject(answer).getBoolean("confirmed"));
                        }
                    }, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
