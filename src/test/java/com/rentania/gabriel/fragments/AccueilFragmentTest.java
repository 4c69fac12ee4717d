/*
 * Robolectric tests of the home fragment's buttons: which page each one opens, which dialog a
 * missing right or contract shows, and how the geolocation alert names the kindreds and sends the
 * position. Rights come from the signed-in seed user and can be replaced later by an updateUser
 * broadcast, which later taps must follow. The kindred sentence is also checked directly against
 * lists of zero to five names.
 */
package com.rentania.gabriel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentania.gabriel.Harness;
import com.rentania.gabriel.R;
import com.rentania.gabriel.activities.MainActivity;
import com.rentania.gabriel.realm.Users;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccueilFragmentTest extends Harness {

    /**
     * Opens one feature page, records the URL its WebView loaded, then goes back, so each call
     * starts and ends on the home fragment. The assertions catch a tap that opened the wrong page
     * or failed to return.
     */
    private String openedPage(MainActivity home, int button, Class<?> page) {
        tap(home.findViewById(button));
        assertTrue(page.isInstance(shown(home)));
        String url = shadowOf((WebView) shown(home).getView()).getLastLoadedUrl();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof AccueilFragment);
        return url;
    }

    @Test
    public void featureButtonsOpenTheirPagesAndLaterTapsObeyUpdatedRights() throws Exception {
        MainActivity home = signIn("marie", "marie-pass").get();
        // Each page URL is this user prefix plus a fixed page name.
        String user = app.getString(R.string.host_url) + "cdo/user/u-marie/";
        assertEquals(user + "anEyeOnMe", openedPage(home, R.id.bouton_oeil_sur_moi, OeilSurMoiFragment.class));
        assertEquals(user + "wherearemykindred", openedPage(home, R.id.bouton_proches, LocationProchesFragment.class));
        assertEquals(user + "assistance", openedPage(home, R.id.bouton_assistant, AssistantFragment.class));
        assertEquals(user + "imGoingOnATrip", openedPage(home, R.id.bouton_voyage, VoyageFragment.class));
        // The last permission request made while opening these pages includes writing external
        // storage.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // A user with only the eye right stands for a rights update from elsewhere in the app. It
        // is sent as a serialized Users inside a Bundle under the key user.
        Users fewer = new Users();
        fewer.setProfileType("SUBSCRIBER");
        fewer.getFonctionnalityRights().add(Users.EYE_RIGHT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", fewer);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("updateUser").putExtra("user", bundle));
        // Idling delivers the broadcast, so the home fragment's rights are replaced before the
        // taps.
        shadowOf(Looper.getMainLooper()).idle();
        // Both buttons now lack their right, so each tap stays on home and shows the no-feature
        // dialog instead of opening a page.
        for (int button : new int[]{R.id.bouton_voyage, R.id.bouton_appel_urgence}) {
            tap(home.findViewById(button));
            assertTrue(shown(home) instanceof AccueilFragment);
            assertEquals(app.getString(R.string.pas_de_fonctionnalitees), message(latestDialog()));
        }

        MainActivity kindred = signIn("paul", "paul-pass").get();
        tap(kindred.findViewById(R.id.bouton_appel_urgence));
        // Paul's emergency tap shows a different message from his kindred tap, which falls on a
        // missing feature.
        assertEquals(app.getString(R.string.pas_de_contrats_proches_urgence), message(latestDialog()));
        tap(kindred.findViewById(R.id.bouton_proches));
        assertEquals(app.getString(R.string.pas_de_fonctionnalitees), message(latestDialog()));
    }

    @Test
    public void geolocateNamesTheKindredsAndSendsThePositionOnlyOnOk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        // The fix is set before sign-in, so it is already known when the button is tapped.
        locate(45.75, 4.85);
        MainActivity home = signIn("marie", "marie-pass").get();
        int sent = backend.eyeOnMePositions.size();
        tap(home.findViewById(R.id.bouton_geoloc));
        waitFor(() -> latestDialog() != null && message(latestDialog()).contains("Paul"));
        // The second kindred has no first name: its phone names it.
        assertEquals(app.getString(R.string.kindred_alert_message_format_multi, "Paul et 0655667788"), message(latestDialog()));
        // Cancelling must send nothing, which is why the count checked after OK is sent plus one.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);

        tap(home.findViewById(R.id.bouton_geoloc));
        // The earlier dialog may still be the latest one, so the wait also requires a dialog that
        // is showing.
        waitFor(() -> latestDialog().isShowing() && message(latestDialog()).contains("Paul"));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message(latestDialog()).equals(app.getString(R.string.kindred_alert_message_confirm)));
        assertEquals(sent + 1, backend.eyeOnMePositions.size());
        // The position is sent as latitude, a comma and a space, then longitude.
        assertEquals("45.75, 4.85", backend.eyeOnMePositions.get(sent).getString("position"));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(home.findViewById(R.id.bouton_geoloc));
        assertEquals(app.getString(R.string.error_geoloc), message(latestDialog()));
    }

    @Test
    public void kindredQuestionNamesOneToFourAndCountsTheOthers() throws Exception {
        MainActivity home = signIn("marie", "marie-pass").get();
        AccueilFragment fragment = (AccueilFragment) shown(home);
        // Each case pairs space-separated first names with the expected dialog text.
        String[][] cases = {
                {"", app.getString(R.string.kindred_alert_message_nokindred)},
                {"A", app.getString(R.string.kindred_alert_message_format_single, "A")},
                {"A B C D", app.getString(R.string.kindred_alert_message_format_multi, "A, B, C et D")},
                {"A B C D E", app.getString(R.string.kindred_alert_message_format_multi,
                        "A, B, C" + app.getString(R.string.kindred_alert_message_others_format, 2))},
        };
        for (String[] c : cases) {
            JSONArray kindreds = new JSONArray();
            // Splitting an empty string gives one empty name, which is skipped so that the first
            // case really is an empty list.
            for (String name : c[0].split(" ")) {
                if (!name.isEmpty()) kindreds.put(new JSONObject().put("firstName", name));
            }
            // Called directly with a fixed position, the text depends only on the list. One name
            // stands alone, up to four are joined by commas and et, and five give the first three
            // plus a count of 2 others.
            fragment.showMessageForKindredsList(kindreds, "1.0, 2.0");
            assertEquals(c[1], message(latestDialog()));
        }
    }
}
