/*
 * Robolectric tests of the main screen, each starting from a sign-in against the in-process
 * backend and checking what the user sees or what reaches that backend. They cover the greeting,
 * dimming by rights and theme colours, bottom-bar pages that receive the token, token refreshes
 * pushed into an open page, and position reporting through location updates and an alarm. Seed
 * data held by the backend is edited in place and put back in a finally block, so later tests see
 * it as seeded. Most steps idle the main looper before asserting, since fragment changes and
 * callbacks land there.
 */
package com.rentania.gabriel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentania.gabriel.Harness;
import com.rentania.gabriel.R;
import com.rentania.gabriel.fragments.AccueilFragment;
import com.rentania.gabriel.fragments.ContactsFragment;
import com.rentania.gabriel.fragments.SettingsFragment;
import com.rentania.gabriel.realm.Theme;
import com.rentania.gabriel.realm.Users;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Harness {

    /**
     * Reads a view's background colour; the cast throws ClassCastException if the background is
     * anything other than a plain ColorDrawable.
     */
    private static int color(MainActivity home, int id) {
        return ((ColorDrawable) home.findViewById(id).getBackground()).getColor();
    }

    /**
     * The pages opened from the bottom bar are fragments whose root view is a WebView; the cast
     * fails for any other fragment, such as the home screen.
     */
    private static WebView page(MainActivity home) {
        return (WebView) shown(home).getView();
    }

    @Test
    public void homeGreetsDimsMissingRightsAndAppliesTheCdoTheme() throws Exception {
        // Paul's seeded rights give the eye image full opacity, the trip label half and the phone
        // image 0.7, and each alpha is compared with zero tolerance.
        MainActivity home = signIn("paul", "paul-pass").get();
        assertEquals("Bienvenue Paul", ((TextView) home.findViewById(R.id.bienvenue_text)).getText().toString());
        assertEquals(1f, home.findViewById(R.id.oeil_img).getAlpha(), 0);
        assertEquals(0.5f, home.findViewById(R.id.voyage_text).getAlpha(), 0);
        assertEquals(0.7f, home.findViewById(R.id.phone_img).getAlpha(), 0);

        // Theme colours apply only once the theme is stored, so the test waits for it before
        // reading any background.
        waitFor(() -> Theme.findTheme() != null);
        assertEquals(Color.parseColor("#1565C0"), color(home, R.id.bouton_oeil_sur_moi));
        assertEquals(Color.parseColor("#00838F"), color(home, R.id.bouton_geoloc));
        assertEquals(Color.parseColor("#C62828"), color(home, R.id.bouton_appel_urgence));
        // The toolbar logo arrives later than the colours, so it gets its own wait.
        waitFor(() -> ((ImageView) home.findViewById(R.id.logo_toolbar)).getDrawable() != null);

        // Opened again, the stored theme shows at once and the confirmed phone re-fetches the user.
        JSONObject paul = backend.data.getJSONArray("users").getJSONObject(1);
        // Changing the seed makes a re-fetch visible: only a fresh read of the user can put Paulo
        // into the stored user.
        paul.put("firstName", "Paulo");
        try {
            MainActivity again = signIn("paul", "paul-pass").get();
            // There is no wait here, so this colour must come from the stored theme before any new
            // fetch completes.
            assertEquals(Color.parseColor("#1565C0"), color(again, R.id.bouton_proches));
            waitFor(() -> "Paulo".equals(Users.findUser().getFirstName()));
        } finally {
            // The backend instance lives for the whole process, so the seed is restored for the
            // tests that follow.
            paul.put("firstName", "Paul");
        }
    }

    @Test
    public void bottomBarOpensContactsAndSettingsPagesWithTheTokenAndBackReturnsHome() throws Exception {
        MainActivity home = signIn("marie", "marie-pass").get();
        BottomNavigationView bar = home.findViewById(R.id.bottomNavigationView);
        bar.setSelectedItemId(R.id.action_contacts);
        // setSelectedItemId only schedules the fragment change, and idling the main looper commits
        // it before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof ContactsFragment);
        // The page URL is host_url plus the signed-in user's id and a page name, so a wrong id in
        // the path fails here.
        String url = app.getString(R.string.host_url) + "cdo/user/u-marie/network";
        assertEquals(url, shadowOf(page(home)).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself to trigger
        // the script that hands the token to the page.
        shadowOf(page(home)).getWebViewClient().onPageFinished(page(home), url);
        assertTrue(shadowOf(page(home)).getLastEvaluatedJavascript().contains(Users.findUser().getToken()));

        // Back from a bottom-bar page returns to the home fragment, which is identified by its
        // tag.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACCUEIL_FRAGMENT", shown(home).getTag());
        bar.setSelectedItemId(R.id.action_parametres);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals(app.getString(R.string.host_url) + "cdo/user/u-marie/settings", shadowOf(page(home)).getLastLoadedUrl());
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACCUEIL_FRAGMENT", shown(home).getTag());
        // Back on the home fragment itself moves the task to the back.
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // Marie's rights keep the second bar item enabled, while Paul's disable it, as checked at
        // the end.
        assertTrue(bar.getMenu().getItem(1).isEnabled());
        // Only the home screen now shown still listens for user updates.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertEquals(1, ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app))).keySet().stream()
                .filter(receiver -> receiver.getClass().getEnclosingClass() == AccueilFragment.class).count());

        // A sign-in as Paul gives a separate activity whose bar follows his own rights.
        MainActivity kindred = signIn("paul", "paul-pass").get();
        BottomNavigationView kindredBar = kindred.findViewById(R.id.bottomNavigationView);
        assertFalse(kindredBar.getMenu().getItem(1).isEnabled());
    }

    @Test
    public void tokenIsRefreshedOnResumeAndBeforeExpiryAndAnOpenPageGetsEachMessage() throws Exception {
        // A second home screen: the phone is confirmed, so it re-fetches and stores the user again.
        signIn("marie", "marie-pass");
        // Counts the updateUser broadcasts sent after this point. It is an array so that the
        // anonymous receiver can change it.
        int[] saves = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saves[0]++;
            }
        }, new IntentFilter("updateUser"));
        ActivityController<MainActivity> controller = signIn("marie", "marie-pass");
        MainActivity home = controller.get();
        // This is the token handed to the activity by the sign-in intent, and later scripts must
        // carry a different one.
        String first = controller.getIntent().getStringExtra("token");

        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.action_contacts);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page(home);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The wait needs two saves, and the page's last script must no longer hold the first
        // token. Together these show the refresh has reached both the store and the page.
        waitFor(() -> saves[0] == 2 && !shadowOf(web).getLastEvaluatedJavascript().contains(first));
        String second = shadowOf(web).getLastEvaluatedJavascript();
        // The refresh message posts the new token with name refresh and disconnected false, aimed
        // at any origin.
        assertTrue(second.startsWith("postMessage({\"token\": \"ey") && second.endsWith("\", \"name\": \"refresh\", \"disconnected\": false}, \"*\")"));

        // JWTManager asks again a minute before the token's exp; the page and the stored user get it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(backend.data.getLong("tokenLifetimeSeconds") - 59));
        waitFor(() -> !second.equals(shadowOf(web).getLastEvaluatedJavascript()));
        // The token now in the page must match the one stored for the user.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"" + Users.findUser().getToken() + "\""));

        // forged.token.value has three dot-separated parts but no matching HMAC, so the backend's
        // subject check answers 401.
        Users.findUser().updateToken("forged.token.value");
        home.refreshTokenCallback();
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("expiredSession"));
        // After a refused refresh the page gets an empty token, the name expiredSession and
        // disconnected true.
        assertEquals("postMessage({\"token\": \"\", \"name\": \"expiredSession\", \"disconnected\": true}, \"*\")",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void locationUpdatesAndTheAlarmSetOnLeavingReportThePositionUntilTheAppIsOpenedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowLocationManager updates = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Left before any position is known: nothing to carry, so no alarm.
        signIn("marie", "marie-pass").pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ActivityController<MainActivity> controller = signIn("marie", "marie-pass");
        // A second resume replaces the first request instead of adding one.
        controller.pause().resume();
        assertEquals(1, updates.getLocationUpdatePendingIntents().size());
        int before = backend.positions.size();
        // locate feeds a fix to the location updates. The backend's position route then stores the
        // body with the user id taken from the path.
        locate(45.75, 4.85);
        waitFor(() -> backend.positions.size() > before);
        // Index before is the first position recorded after this fix, whatever earlier tests left
        // in the list.
        JSONObject reported = backend.positions.get(before);
        assertEquals("u-marie", reported.getString("userId"));
        assertEquals(45.75, reported.getDouble("latitude"), 1e-9);

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving removes the location request, and a repeating alarm takes its place.
        assertTrue(updates.getLocationUpdatePendingIntents().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 900000 ms is a fifteen-minute repeat interval.
        assertEquals(900000, alarm.interval);
        int sent = backend.positions.size();
        // Firing the alarm's PendingIntent by hand plays one tick, which reports the last known
        // fix, hence longitude 4.85.
        alarm.operation.send();
        waitFor(() -> backend.positions.size() > sent);
        assertEquals(4.85, backend.positions.get(sent).getDouble("longitude"), 1e-9);
        assertNotEquals(null, backend.positions.get(sent).optString("userId", null));

        // Back through the login screen, no longer visible: the alarm set on leaving is cancelled.
        JSONObject marie = backend.data.getJSONArray("users").getJSONObject(0);
        // Index 0 of the seeded users is Marie, and her visible flag is served in the user JSON.
        marie.put("visible", false);
        try {
            signIn("marie", "marie-pass");
        } finally {
            marie.put("visible", true);
        }
        // After signing in with visible false, no alarm is left and the old PendingIntent is
        // cancelled, so send throws.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertThrows(PendingIntent.CanceledException.class, alarm.operation::send);
    }
}
