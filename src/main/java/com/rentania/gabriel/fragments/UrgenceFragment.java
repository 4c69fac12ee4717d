/*
 * Shows a ten-second countdown that ends in a direct emergency phone call. When the view is
 * created, the fragment reads the location if the user is visible, starts a vibration lasting the
 * whole countdown, posts a start event to the server and starts the timer. Each tick updates a
 * progress bar and a seconds label. When the timer finishes, the fragment picks a phone number for
 * the country found at the stored coordinates, places the call and sends a confirm event with the
 * id returned by the start post. Releasing the cancel button pops the fragment. Pausing or
 * detaching stops the timer and the vibration.
 */
package com.rentania.gabriel.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.rentania.gabriel.R;
import com.rentania.gabriel.network.PostAppelUrgence;
import com.rentania.gabriel.network.PostAppelUrgenceInterface;
import com.rentania.gabriel.network.PutAppelUrgence;
import com.rentania.gabriel.realm.Theme;
import com.rentania.gabriel.realm.Users;
import com.rentania.gabriel.utils.GPSTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UrgenceFragment extends GabrielFragment {

    @BindView(R.id.progressBar_time_before_call)
    ProgressBar progressBarTimeBeforeCall;
    @BindView(R.id.countTextView)
    TextView countTextView;
    @BindView(R.id.bouton_annuler_appel_urgence)
    Button boutonAnnulerAppelUrgence;

    /**
     * The total countdown is 10,000 ms; with the 100 ms interval below, the timer ticks about 100
     * times.
     */
    private final long TIME_BEFORE_CALL = 1000*10;  // 1000ms = 1s
    private final long TIME_BEFORE_CALL_INTERVAL = 100;
    /**
     * Matches the number of 100 ms steps, so the progress bar runs from 0 to 100 over the
     * countdown.
     */
    private final int TIME_MAX_PROGRESSBAR = 100;
    private CountDownTimer countDownTimer;
    /**
     * Elapsed time in tenths of a second; for example, 3,000 ms remaining gives (10,000 − 3,000) /
     * 100 = 70.
     */
    private int countDownValue = 0;
    private Vibrator vibrator;
    private final String appelUrgenceStart = "EMERGENCY_START";
    private final String appelUrgenceConfirm = "EMERGENCY_CONFIRM";
    /**
     * Filled in asynchronously by the start-post callback and read when the confirm event is sent
     * in onFinish.
     */
    private String idAppelUrgence;
    private GPSTracker gps;
    /**
     * Remain 0.0 when no location was read; getCountryCode geocodes whatever values these hold.
     */
    private double latitude;
    private double longitude;
    private String contractId;
    private String userId;
    /**
     * A "latitude, longitude" string, or null; it is sent with the start event.
     */
    private String coordinates;

    public UrgenceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_urgence, container, false);
        ButterKnife.bind(this, view);

        boutonAnnulerAppelUrgence.setActivated(true);
        gps = new GPSTracker(getContext());
        // Location is read only for a visible user whose GPS can supply it; in every other case
        // coordinates is not assigned a value.
        if (Users.findUser().isVisible()) {
            // On a besoin de la localisation de l'utilisateur
            // Seulement si celui-ci a autorisé la localisation
            if (gps.canGetLocation() ){
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                coordinates = String.valueOf(latitude) + ", " + String.valueOf(longitude);
            }
        } else {
            coordinates = null;
        }
        vibrator = (Vibrator) getActivity().getSystemService(Context. VIBRATOR_SERVICE );
        // The vibration lasts as long as the countdown; onPause and onDetach cancel it.
        vibrator.vibrate(TIME_BEFORE_CALL);
        Users users = Users.findUser();
        userId = users.getId();
        contractId = users.getContractId();

        // The start event is posted before the countdown begins; the callback stores the server's
        // id for the later confirm event.
        new PostAppelUrgence(getContext(), new PostAppelUrgenceInterface() {
            @Override
            public void getId(String idAppel) {
                idAppelUrgence = idAppel;
            }
        }).postAppelUrgence(userId, contractId, appelUrgenceStart, coordinates);

        countDownTimer = new CountDownTimer(TIME_BEFORE_CALL, TIME_BEFORE_CALL_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so the division is on integers; for
                // example, 9,900 ms remaining gives 100 / 100 = 1.
                countDownValue = (int) (TIME_BEFORE_CALL - millisUntilFinished) / 100;
                progressBarTimeBeforeCall.setMax(TIME_MAX_PROGRESSBAR);
                progressBarTimeBeforeCall.setProgress(countDownValue);

                // Rounds to the nearest whole second, so 9,400 ms shows 9 and 9,600 ms shows 10.
                int seconds = Math.round(millisUntilFinished / 1000.0f);
                countTextView.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // Stays null when geocoding throws or finds no address; the IOException is
                // swallowed so that the call is still placed.
                String countryCode = null;
                try {
                    countryCode = getCountryCode(getContext());
                } catch (IOException ex){
                }
                Users user = Users.findUser();
                String numbers = user.phoneNumberForCountryCode(countryCode);
                // When no number is found for the country, or the number is empty, a fixed
                // fallback number is dialled instead.
                if (null == numbers || 0 == numbers.length()) {
                    numbers = "112";
                }
                launchPhoneActivity(numbers);
                // Sends whatever id the start callback has stored by this time.
                new PutAppelUrgence(getContext()).putAppelUrgence(idAppelUrgence, appelUrgenceConfirm);
            }
        }.start();

        // theme must be set before updateBackground, which reads its background image path.
        theme = Theme.findTheme();
        updateBackground();

        return view;

    }

    /**
     * Asks the Geocoder for at most one address at the stored coordinates and returns that
     * address's country code, or null when there is no result.
     */
    private String getCountryCode(Context ctx) throws IOException {
        Geocoder geoCoder = new Geocoder(ctx, Locale.getDefault());
        List<Address> address = geoCoder.getFromLocation(latitude, longitude, 1);
        if (null == address || address.isEmpty()) {
            return null;
        }
        return address.get(0).getCountryCode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A progress value above zero means the countdown already ran while the fragment was
        // shown, and onPause has cancelled it. Returning to the fragment therefore pops it off the
        // back stack instead of leaving a stopped countdown on screen.
        if (progressBarTimeBeforeCall.getProgress() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the timer here stops onFinish from placing the call once the fragment has
        // left the foreground.
        countDownTimer.cancel();
        vibrator.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching also stops both the timer and the vibration, so neither keeps running after
        // the fragment is removed from its activity.
        countDownTimer.cancel();
        vibrator.cancel();
    }

    @OnTouch(R.id.bouton_annuler_appel_urgence)
    public boolean cancelUrgence(MotionEvent motionEvent) {
        // ACTION_DOWN darkens the button with a translucent black overlay. ACTION_UP clears the
        // overlay and pops the fragment, after which onPause stops the countdown. Other actions
        // change nothing. Returning true for every action keeps the whole gesture, including
        // ACTION_UP, on this button.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonAnnulerAppelUrgence.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonAnnulerAppelUrgence.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                boutonAnnulerAppelUrgence.getBackground().clearColorFilter();
                boutonAnnulerAppelUrgence.invalidate();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return true;
    }

    public void launchPhoneActivity(String numbers) {
        // ACTION_CALL starts the call directly without showing the dialer, and Android requires
        // the CALL_PHONE permission for it.
        Intent intent = new Intent (Intent.ACTION_CALL, Uri.parse( "tel:" + numbers));
        startActivity(intent);
    }
}
