// Stand-in for Firebase Crashlytics (stubs/), which no registry here serves: it reports nothing.
// As the real one, it needs an initialised FirebaseApp and keeps the collection setting in that
// app's preferences.
package com.google.firebase.crashlytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {
    private final Context context;

    private FirebaseCrashlytics(Context context) {
        this.context = context;
    }

    public static FirebaseCrashlytics getInstance() {
        return new FirebaseCrashlytics(FirebaseApp.getInstance().getApplicationContext());
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        context.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE).edit()
                .putBoolean("firebase_crashlytics_collection_enabled", enabled).apply();
    }
}
