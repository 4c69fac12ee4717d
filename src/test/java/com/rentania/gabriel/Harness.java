package com.rentania.gabriel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;



import backend.Backend;

import com.rentania.gabriel.activities.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the tests: the backend stand-in, the app's start from its launcher intent, links
 * fed to a WebView as its page would, and waits for the backend's answers.
 */
public abstract class Harness {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start(Uri.parse(app.getString(R.string.host_url)).getPort());
    }

    /** Robolectric builds a new Application per test, while these singletons live per process. */
    @After
    public void resetSingletons() throws Exception {
        reset(Picasso.class, "singleton");
        reset(com.rentania.gabriel.utils.PreferencesFiles.class, "preferencesFiles");
        reset(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The launcher activity of the manifest, started by the launcher intent (or with data). */
    protected <A extends Activity> ActivityController<A> launch(Uri data) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) intent = new Intent(Intent.ACTION_VIEW, data).setComponent(intent.getComponent());
        @SuppressWarnings("unchecked")
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a link to the WebView's own client, as the page would navigate to it. */
    protected static boolean navigate(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Posts the sign-in form to the backend and returns the link it redirects to. */
    protected String signInLink(String login, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.host_url) + "cdo/firstConnection").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("login=" + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        return connection.getHeaderField("Location");
    }

    /** Signs in through the login screen and opens the home screen it starts. */
    protected ActivityController<MainActivity> signIn(String login, String password) throws Exception {
        Activity loginScreen = launch(null).get();
        while (shadowOf(loginScreen).getNextStartedActivity() != null) {
            // Started activities are recorded app-wide: drop the earlier ones.
        }
        navigate(loginScreen.findViewById(R.id.connection_web_view), signInLink(login, password));
        waitFor(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(loginScreen).getNextStartedActivity()).setup();
    }

    /** A finger down and up on the view, then the work it posts. */
    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Gives the network provider this position, as the device would report it. */
    protected void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, where Volley and Picasso answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The clock moves too, for Picasso's batching delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
