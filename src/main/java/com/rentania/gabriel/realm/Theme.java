/*
 * Keeps the app's theme settings (logo, background image and three colours) in Realm, keyed by an
 * id. saveTheme maps a JSON object onto a Theme and inserts or updates it, findTheme reads back
 * the first stored row, and deleteTheme clears the table. sendNewTheme wraps a Theme in a Bundle
 * and sends it as a local "updateTheme" broadcast within the process.
 */
package com.rentania.gabriel.realm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Theme extends RealmObject implements Serializable {

    /**
     * copyToRealmOrUpdate uses this key, so saving with an id that is already stored replaces that
     * row instead of adding another.
     */
    @PrimaryKey
    private String id;
    private String appLogo;
    private String backgroundImage;
    private String primaryColor;
    private String secondaryColor;
    private String tertiaryColor;

    public Theme() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getTertiaryColor() {
        return tertiaryColor;
    }

    public void setTertiaryColor(String tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }

    public static Theme findTheme() {
        // The instance is left open because closing it would invalidate the managed Theme
        // returned; the result is null when no theme is stored.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Theme> query = realm.where(Theme.class);
        return query.findFirst();
    }

    public static Theme saveTheme(Context context, JSONObject theme, String idTheme) {
        // A key that is missing or unreadable leaves an empty string rather than null, so the
        // image and colour fields are never null after saving.
        String logo = ""; String backgroundImage = ""; String primaryColor = ""; String secondaryColor = ""; String tertiaryColor = "";
        try {logo = theme.getString("app-logo");} catch (JSONException e) {e.printStackTrace();}
        try {backgroundImage = theme.getString("background-image");} catch (JSONException e) {e.printStackTrace();}
        try {primaryColor = theme.getString("color-primary");} catch (JSONException e) {e.printStackTrace();}
        try {secondaryColor = theme.getString("color-secondary");} catch (JSONException e) {e.printStackTrace();}
        try {tertiaryColor = theme.getString("color-tertiary");} catch (JSONException e) {e.printStackTrace();}

        Theme newTheme = new Theme();
        newTheme.setId(idTheme);
        newTheme.setAppLogo(logo);
        newTheme.setBackgroundImage(backgroundImage);
        newTheme.setPrimaryColor(primaryColor);
        newTheme.setSecondaryColor(secondaryColor);
        newTheme.setTertiaryColor(tertiaryColor);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Inserts or overwrites by id. The managed copy is made here, while newTheme stays a plain
        // object; that plain object is what the method returns, so it can still be read after the
        // close below.
        realm.copyToRealmOrUpdate(newTheme);
        realm.commitTransaction();
        realm.close();

        return newTheme;
    }

    private static void sendNewTheme(Context context, Theme theme) {
        Intent intent = new Intent("updateTheme");
        Bundle bundle = new Bundle();
        // Receivers find the theme under key "theme" inside the Bundle stored under the extra
        // "theme".
        bundle.putSerializable("theme", theme);
        intent.putExtra("theme", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void deleteTheme() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The query runs inside the transaction and removes every Theme row, whatever its id.
        RealmResults<Theme> results = realm.where(Theme.class).findAll();
        results.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

}
