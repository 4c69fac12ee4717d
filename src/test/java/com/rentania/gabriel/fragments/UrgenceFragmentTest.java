/*
 * Robolectric tests of the emergency call: the countdown, the number chosen from the country of
 * the current position, and the reports sent to the backend when the call starts and is confirmed.
 * A shadow geocoder derives the country from the latitude, so each locate call decides which
 * number is dialled. The helper runs one full countdown and returns the call intent it started.
 */
package com.rentania.gabriel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentania.gabriel.Harness;
import com.rentania.gabriel.R;
import com.rentania.gabriel.activities.MainActivity;
import com.rentania.gabriel.realm.Users;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrgenceFragmentTest.CountryGeocoder.class)
public class UrgenceFragmentTest extends Harness {

    /** Plays the device's geocoder: France around Lyon, Germany elsewhere. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Replaces Geocoder.getFromLocation with a single address and ignores the max argument. A
         * latitude of 45.75 gives a gap of 0, so FR, while 52.52 gives 6.77, so DE.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode(Math.abs(latitude - 45.75) < 1 ? "FR" : "DE");
            return Collections.singletonList(address);
        }
    }

    /**
     * Taps the emergency button and waits for the backend's record and the returned id. It then
     * lets ten seconds pass, takes the started call and goes back home.
     */
    private Intent callAfterCountdown(MainActivity home) throws Exception {
        int calls = backend.emergencyCalls.size();
        tap(home.findViewById(R.id.bouton_appel_urgence));
        assertTrue(shown(home) instanceof UrgenceFragment);
        UrgenceFragment urgence = (UrgenceFragment) shown(home);
        // idAppelUrgence is private, so it is read by reflection, and renaming it breaks this
        // helper.
        Field id = UrgenceFragment.class.getDeclaredField("idAppelUrgence");
        id.setAccessible(true);
        // The START answer's id must have reached the fragment before the countdown ends.
        waitFor(() -> {
            try {
                return backend.emergencyCalls.size() > calls && id.get(urgence) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Ten seconds of main-looper time end the countdown that starts the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent call = shadowOf(home).getNextStartedActivity();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void emergencyCallsTheCountrysNumberAfterTheCountdownAndReportsStartAndConfirm() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        locate(45.75, 4.85);
        MainActivity home = signIn("marie", "marie-pass").get();
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);

        Intent call = callAfterCountdown(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0800123456", call.getDataString());
        // The backend numbers calls call-1, call-2 and so on in order, so the newest is call- plus
        // the count: after the first call, call-1.
        JSONObject reported = backend.emergencyCalls.get("call-" + backend.emergencyCalls.size());
        assertEquals("45.75, 4.85", reported.getString("coordinates"));
        assertEquals("contract-100", reported.getString("contractId"));
        // The confirm report arrives as a later PUT on that call's id, so the test waits for its
        // status.
        waitFor(() -> "EMERGENCY_CONFIRM".equals(reported.optString("status")));

        locate(52.52, 13.40);
        // A German position yields +33800000000 rather than France's number. Once the user's
        // numbers are cleared, 112 is dialled instead.
        assertEquals("tel:+33800000000", callAfterCountdown(home).getDataString());
        Users.findUser().getEmergencyNumbers().clear();
        assertEquals("tel:112", callAfterCountdown(home).getDataString());

        tap(home.findViewById(R.id.bouton_appel_urgence));
        assertTrue(shadowOf(vibrator).isVibrating());
        // 2050 ms covers two whole seconds with 50 ms to spare, so the bar is expected at 20 and
        // the count at 8 of 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals(20, ((ProgressBar) home.findViewById(R.id.progressBar_time_before_call)).getProgress());
        assertEquals("8", ((TextView) home.findViewById(R.id.countTextView)).getText().toString());
        // Cancelling returns home and stops the vibration, and a further 11 s shows that no call
        // is started.
        tap(home.findViewById(R.id.bouton_annuler_appel_urgence));
        assertTrue(shown(home) instanceof AccueilFragment);
        assertTrue(shadowOf(vibrator).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
