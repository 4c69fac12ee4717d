/*
 * A lazily created singleton over one private SharedPreferences file that holds four boolean
 * flags. Getters supply defaults, and setters write each flag through apply. Only the Context
 * passed on the first getInstance call is used to open the file.
 */
package com.rentania.gabriel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesFiles {
    private static PreferencesFiles preferencesFiles;
    private static SharedPreferences sharedPreferences;
    private static final String PREFS_NAME = "MyPrefsFile";

    private PreferencesFiles(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance; later calls ignore their context and return that same
     * instance.
     */
    public static PreferencesFiles getInstance(Context context) {
        if (preferencesFiles == null) {
            preferencesFiles = new PreferencesFiles(context);
        }
        return preferencesFiles;
    }

    public boolean isUserSave() {
        return sharedPreferences.getBoolean("isUserSave", false);
    }

    public boolean isPhoneConfirmed() {
        return sharedPreferences.getBoolean("isPhoneConfirmed", false);
    }

    public boolean isUpdateMessageShown() {
        // Stored under the key "isShown", which setUpdateMessageShown must match.
        return sharedPreferences.getBoolean("isShown", false);
    }

    public boolean getUpdateLocation() {
        // Defaults to true, unlike the other flags, and is stored under the key "visibility".
        return sharedPreferences.getBoolean("visibility", true);
    }

    public void setUserSave(boolean isUserSave) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isUserSave", isUserSave);
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure.
        editor.apply();
    }

    public void setPhoneConfirmed(boolean phoneConfirmed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isPhoneConfirmed", phoneConfirmed);
        editor.apply();
    }

    public void setUpdateMessageShown(boolean isShown) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isShown", isShown);
        editor.apply();
    }

    public void setUpdateLocation(boolean visibility) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("visibility", visibility);
        editor.apply();
    }

}
