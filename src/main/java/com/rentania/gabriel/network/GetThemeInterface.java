/*
 * Receives a cdo's theme object as parsed from the backend answer.
 */
package com.rentania.gabriel.network;

import org.json.JSONObject;

public interface GetThemeInterface {
    void getTheme(JSONObject theme);
}
