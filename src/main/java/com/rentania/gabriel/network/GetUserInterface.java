/*
 * Receives the user object parsed from the backend's answer to GetUser.
 */
package com.rentania.gabriel.network;

import org.json.JSONObject;

public interface GetUserInterface {
    void getUser(JSONObject user);
}
