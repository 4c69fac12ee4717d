/*
 * Stores and reads back one string under a fixed key in a private SharedPreferences file; getCDO
 * returns null until saveCDO has run.
 */
package com.rentania.gabriel.realm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CDO {

    private static String prefName = "CDO_PREF";
    private static String kCdo = "kCDO";

    public static void saveCDO(Activity activity, String cdoName) {
        SharedPreferences prefs = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(kCdo, cdoName);
        // commit writes to disk synchronously, so a getCDO made right after this returns the new
        // value.
        editor.commit();
    }

    public static String getCDO(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString(kCdo, null);
    }

}
