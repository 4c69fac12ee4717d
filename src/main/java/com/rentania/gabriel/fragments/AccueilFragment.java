/*
 * Home screen that shows six feature tiles: emergency call, eye on me, where my kindreds are,
 * trip, assistance and geolocate me. onCreateView reads the stored user, dims each tile whose
 * right is missing, registers a local receiver that refreshes the profile type and rights, applies
 * the stored theme and then asks the network for a fresh one. Each tile's touch handler shows a
 * dark overlay while pressed. On release it either opens the matching fragment in
 * R.id.mainFragment or shows an error popup. The geolocation tile chains a GPS read, a kindred
 * list request, a confirmation dialog and a position post.
 */
package com.rentania.gabriel.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.rentania.gabriel.R;
import com.rentania.gabriel.network.GetKindreds;
import com.rentania.gabriel.network.GetKindredsInterface;
import com.rentania.gabriel.network.GetTheme;
import com.rentania.gabriel.network.GetThemeInterface;
import com.rentania.gabriel.network.PostGpsPositionEyeOnMe;
import com.rentania.gabriel.network.PostGpsPositionEyeOnMeInterface;
import com.rentania.gabriel.realm.CDO;
import com.rentania.gabriel.realm.Theme;
import com.rentania.gabriel.realm.Users;
import com.rentania.gabriel.utils.GPSTracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccueilFragment extends GabrielFragment {

    /**
     * Tag of the last fragment opened from a tile; each handler writes it just before calling
     * replaceFragment.
     */
    private String tag = "";
    /**
     * Only the emergency handler writes this, choosing between the kindred-contract text and the
     * generic missing-feature text.
     */
    private String textError;
    /**
     * Read only by the emergency handler; set in onCreateView and again by the updateUser
     * receiver.
     */
    private String profileType;
    /**
     * Checked twice: in onCreateView to dim tiles, and again on every tile release to decide
     * between navigation and a popup. Release checks therefore use the latest list sent by the
     * receiver, while the dimming stays as it was when the view was built.
     */
    private RealmList<String> fonctionnalityRights;

    @BindView(R.id.bienvenue_text)
    TextView bienvenueTextView;

    @BindView(R.id.logo_toolbar)
    ImageView logoImageView;

    // bouton appel d'urgence
    @BindView(R.id.bouton_appel_urgence)
    LinearLayout boutonUrgence;

    @BindView(R.id.phone_img)
    ImageView phoneImage;

    @BindView(R.id.urgence_text)
    TextView urgenceText;

    // bouton oeil sur moi
    @BindView(R.id.bouton_oeil_sur_moi)
    LinearLayout boutonOeil;

    @BindView(R.id.oeil_img)
    ImageView oeilImage;

    @BindView(R.id.oeil_text)
    TextView oeilText;

    // bouton où sont mes proches
    @BindView(R.id.bouton_proches)
    LinearLayout boutonProches;

    @BindView(R.id.proches_img)
    ImageView prochesImage;

    @BindView(R.id.proches_text)
    TextView prochesText;

    // bouton je pars en voyage
    @BindView(R.id.bouton_voyage)
    LinearLayout boutonVoyage;

    @BindView(R.id.voyage_img)
    ImageView voyageImage;

    @BindView(R.id.voyage_text)
    TextView voyageText;

    // bouton m'assister
    @BindView(R.id.bouton_assistant)
    LinearLayout boutonAssistant;

    @BindView(R.id.assistant_img)
    ImageView assistantImage;

    @BindView(R.id.assistant_text)
    TextView assistantText;

    // bouton géolocaliser moi
    @BindView(R.id.bouton_geoloc)
    LinearLayout boutonGeoloc;

    @BindView(R.id.geoloc_img)
    ImageView geolocImage;

    @BindView(R.id.geoloc_text)
    TextView geolocText;

    /**
     * Expects an intent whose bundle extra "user" holds a serializable Users under the key "user".
     * Only the two fields read by the touch handlers are updated; the view itself is not rebuilt.
     */
    private BroadcastReceiver updateUser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("user");
            Users user = (Users) bundle.getSerializable("user");
            profileType = user.getProfileType();
            fonctionnalityRights = user.getFonctionnalityRights();
        }
    };

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_accueil, container, false);
        // Fills every @BindView field and wires the @OnTouch handlers; every view access below
        // depends on this running first.
        ButterKnife.bind(this, rootView);

        // The user must already be stored, since its profile type and rights are read right away
        // with no null check.
        Users user = Users.findUser();
        profileType = user.getProfileType();
        fonctionnalityRights = user.getFonctionnalityRights();

        System.out.println("droit: " + fonctionnalityRights);

        // Registered on every onCreateView and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateUser,
                new IntentFilter("updateUser"));

        // activate all buttons by default
        boutonOeil.setActivated(true);
        boutonProches.setActivated(true);
        boutonVoyage.setActivated(true);
        boutonUrgence.setActivated(true);
        boutonAssistant.setActivated(true);
        boutonGeoloc.setActivated(true);

        // urgence button
        if (!fonctionnalityRights.contains(Users.SOS_RIGHT)) {
            // A tile without its right keeps its touch handler, so a tap still reaches the
            // handler, which shows a popup instead of navigating. The emergency tile dims to 0.7
            // alpha, while the other tiles dim to 0.5.
            boutonUrgence.setActivated(false);
            phoneImage.setAlpha(0.7f);
            urgenceText.setAlpha(0.7f);
        }

        // oeil sur moi
        if (!fonctionnalityRights.contains(Users.EYE_RIGHT)) {
            boutonOeil.setActivated(false);
            oeilImage.setAlpha(0.5f);
            oeilText.setAlpha(0.5f);
        }

        // où êtes vous
        if (!fonctionnalityRights.contains(Users.KINDREDS_RIGHT)) {
            boutonProches.setActivated(false);
            prochesImage.setAlpha(0.5f);
            prochesText.setAlpha(0.5f);
        }

        // je pars en voyage
        if (!fonctionnalityRights.contains(Users.TRIP_RIGHT)) {
            boutonVoyage.setActivated(false);
            voyageImage.setAlpha(0.5f);
            voyageText.setAlpha(0.5f);
        }

        // géolocalisation
        if (!fonctionnalityRights.contains(Users.GEOLOC_RIGHT)) {
            boutonGeoloc.setActivated(false);
            geolocImage.setAlpha(0.5f);
            geolocText.setAlpha(0.5f);
        }

        // m'assister
        if (!fonctionnalityRights.contains(Users.ASSISTANCE_RIGHT)) {
            boutonAssistant.setActivated(false);
            assistantImage.setAlpha(0.5f);
            assistantText.setAlpha(0.5f);
        }

        // The bienvenue_text resource is formatted with the user's first name as its argument.
        bienvenueTextView.setText(getString(R.string.bienvenue_text, user.getFirstName()));

        // Heights are only known after layout, so this runs on every global layout pass. It gives
        // the assistant and geoloc buttons the measured height of the voyage button, and asks for a
        // new layout only when that height changed, or each pass would request the next one.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (boutonAssistant.getLayoutParams().height == boutonVoyage.getHeight()
                                && boutonGeoloc.getLayoutParams().height == boutonVoyage.getHeight()) {
                            return;
                        }
                        // Worked case: if the voyage tile measures 240 px and the other two tiles
                        // have a different height, both are set to 240 and relaid; on the next
                        // pass the check above matches and the listener returns without work.
                        boutonAssistant.getLayoutParams().height = boutonVoyage.getHeight();
                        boutonAssistant.requestLayout();
                        boutonGeoloc.getLayoutParams().height = boutonVoyage.getHeight();
                        boutonGeoloc.requestLayout();
                    }
                });

        // The stored theme is applied at once so the tiles are coloured before the network
        // answers; getTheme then replaces it when the response arrives.
        theme = Theme.findTheme();
        applyTheme();
        // The CDO id returned here is both sent with the theme request and saved alongside the
        // theme the response produces.
        getTheme(CDO.getCDO(getActivity()), Users.findUser().getToken());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView keeps one registration per created view, since
        // onCreateView registers the same receiver each time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateUser);
        super.onDestroyView();
    }

    /**
     * Pressed feedback: a translucent black overlay on ACTION_DOWN, cleared on ACTION_UP or
     * ACTION_CANCEL.
     * Navigation happens only on release.
     */
    @OnTouch(R.id.bouton_appel_urgence)
    public boolean launchUrgenceFragment(MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, keeps the gesture with this
        // handler, so the later ACTION_UP or ACTION_CANCEL is delivered here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonUrgence.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonUrgence.invalidate();
                break;
            // A cancelled gesture, for example one taken over by a scrolling parent, only drops
            // the overlay and never navigates.
            case MotionEvent.ACTION_CANCEL:
                boutonUrgence.getBackground().clearColorFilter();
                break;
            case MotionEvent.ACTION_UP:
                boutonUrgence.getBackground().clearColorFilter();
                //clear the overlay
                boutonUrgence.invalidate();
                // Rights are checked at release time rather than when the view was built.
                if (fonctionnalityRights.contains(Users.SOS_RIGHT)) {
                    UrgenceFragment urgenceFragment = new UrgenceFragment();
                    tag = "URGENCE_FRAGMENT";
                    replaceFragment(urgenceFragment, tag);
                } else {
                    // A KINDRED profile is told its contract lacks the emergency call; any other
                    // profile gets the missing-feature text the other buttons show.
                    if (profileType.equals("KINDRED")) {
                        textError = getString(R.string.pas_de_contrats_proches_urgence);
                    } else {
                        textError = getString(R.string.pas_de_fonctionnalitees);
                    }
                    showPopUp(textError);
                }
        }
        return true;
    }

    /**
     * Same press pattern as the emergency tile; on release it opens OeilSurMoiFragment tagged
     * "OEILSURMOI_FRAGMENT" when EYE_RIGHT is held, otherwise it shows the generic missing-feature
     * popup.
     */
    @OnTouch(R.id.bouton_oeil_sur_moi)
    public boolean launchOeilSurMoiFragment(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonOeil.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonOeil.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                boutonOeil.getBackground().clearColorFilter();
                break;
            case MotionEvent.ACTION_UP:
                boutonOeil.getBackground().clearColorFilter();
                //clear the overlay
                boutonOeil.invalidate();
                if (fonctionnalityRights.contains(Users.EYE_RIGHT)) {
                    OeilSurMoiFragment oeilSurMoiFragment = new OeilSurMoiFragment();
                    tag = "OEILSURMOI_FRAGMENT";
                    replaceFragment(oeilSurMoiFragment, tag);
                } else {
                    showPopUp(getString(R.string.pas_de_fonctionnalitees));
                }
        }
        return true;
    }

    /**
     * Same press pattern; on release it opens AssistantFragment tagged "ASSISTANT_FRAGMENT" when
     * ASSISTANCE_RIGHT is held, otherwise it shows the missing-feature popup.
     */
    @OnTouch(R.id.bouton_assistant)
    public boolean launchAssistanceFragment(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonAssistant.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonAssistant.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                boutonAssistant.getBackground().clearColorFilter();
                break;
            case MotionEvent.ACTION_UP:
                boutonAssistant.getBackground().clearColorFilter();
                //clear the overlay
                boutonAssistant.invalidate();
                if (fonctionnalityRights.contains(Users.ASSISTANCE_RIGHT)) {
                    AssistantFragment assistantfragment = new AssistantFragment();
                    tag = "ASSISTANT_FRAGMENT";
                    replaceFragment(assistantfragment, tag);
                } else {
                    showPopUp(getString(R.string.pas_de_fonctionnalitees));
                }
        }
        return true;
    }

    /**
     * Same press pattern; on release it opens LocationProchesFragment tagged "PROCHES_FRAGMENT"
     * when KINDREDS_RIGHT is held, otherwise it shows the missing-feature popup.
     */
    @OnTouch(R.id.bouton_proches)
    public boolean launchLocationProchesFragment(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonProches.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonProches.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                boutonProches.getBackground().clearColorFilter();
                break;
            case MotionEvent.ACTION_UP:
                boutonProches.getBackground().clearColorFilter();
                //clear the overlay
                boutonProches.invalidate();
                if (fonctionnalityRights.contains(Users.KINDREDS_RIGHT)) {
                    LocationProchesFragment locationProches = new LocationProchesFragment();
                    tag = "PROCHES_FRAGMENT";
                    replaceFragment(locationProches, tag);
                } else {
                    showPopUp(getString(R.string.pas_de_fonctionnalitees));
                }
        }
        return true;
    }

    /**
     * Same press pattern; on release it opens VoyageFragment tagged "VOYAGE_FRAGMENT" when
     * TRIP_RIGHT is held, otherwise it shows the missing-feature popup.
     */
    @OnTouch(R.id.bouton_voyage)
    public boolean launchVoyageFragment(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonVoyage.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonVoyage.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                boutonVoyage.getBackground().clearColorFilter();
                break;
            case MotionEvent.ACTION_UP:
                boutonVoyage.getBackground().clearColorFilter();
                //clear the overlay
                boutonVoyage.invalidate();
                if (fonctionnalityRights.contains(Users.TRIP_RIGHT)) {
                    VoyageFragment voyagefragment = new VoyageFragment();
                    tag = "VOYAGE_FRAGMENT";
                    replaceFragment(voyagefragment, tag);
                } else {
                    showPopUp(getString(R.string.pas_de_fonctionnalitees));
                }
        }
        return true;
    }

    /**
     * On release this opens no fragment. With GEOLOC_RIGHT, a visible user and a non-null
     * location, it requests the kindred list and lets the callback show the confirmation dialog. A
     * hidden user and a missing location both lead to the same no-geolocation dialog.
     */
    @OnTouch(R.id.bouton_geoloc)
    public boolean requestGeolocTouched(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boutonGeoloc.getBackground().setColorFilter(getResources().getColor(R.color.black_transparent), PorterDuff.Mode.SRC_OVER);
                boutonGeoloc.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                boutonGeoloc.getBackground().clearColorFilter();
                break;
            case MotionEvent.ACTION_UP:
                boutonGeoloc.getBackground().clearColorFilter();
                //clear the overlay
                boutonGeoloc.invalidate();
                if (fonctionnalityRights.contains(Users.GEOLOC_RIGHT)) {
                    // Check if location sharing is authorized
                    if (Users.findUser().isVisible()) {
                        GPSTracker gpsTracker = new GPSTracker(getContext());
                        // Captured as final so the kindred callback, and later the dialog's OK
                        // button, post the exact position read at touch time rather than a newer
                        // one.
                        final String locationString = gpsTracker.getFormattedLocation();

                        // if gps is enabled and position was retrieved
                        if (locationString != null) {
                            GetKindreds getKindreds = new GetKindreds(getActivity(), new GetKindredsInterface() {
                                @Override
                                public void getKindreds(JSONArray kindredListResult) {
                                    showMessageForKindredsList(kindredListResult, locationString);
                                }
                            });
                            Users user = Users.findUser();
                            // The request runs asynchronously; its result only reaches the code
                            // through the callback above, which then builds the dialog.
                            getKindreds.getKindreds(user.getToken(), user.getId());
                        } else {
                            showMessageNoGeoloc();
                        }
                    } else {
                        showMessageNoGeoloc();
                    }
                } else {
                    showPopUp(getString(R.string.pas_de_fonctionnalitees));
                }
        }
        return true;
    }

    /**
     * Error dialog shown when the position cannot be shared; its single button just dismisses it.
     */
    public void showMessageNoGeoloc() {
        // set dialog message
        AlertDialog.Builder alertDialogBuilder = popBuilder(getString(R.string.erreur_titre), getString(R.string.error_geoloc));
        alertDialogBuilder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Fields are tried in the order firstName, phone, email, lastName; an absent one is skipped.
     * Without any of them null is returned, and the caller then leaves that entry out of the
     * message.
     */
    private String kindredToString(JSONObject kindred) {
        // optString with a null fallback yields null when the key is absent, which is what moves
        // the search on to the next field. Example: {"phone":"A","email":"B"} has no firstName, so
        // the phone value A is returned.
        String kindredName;
        kindredName = kindred.optString("firstName", null);
        if (kindredName != null) {
            return kindredName;
        }
        kindredName = kindred.optString("phone", null);
        if (kindredName != null) {
            return kindredName;
        }
        kindredName = kindred.optString("email", null);
        if (kindredName != null) {
            return kindredName;
        }
        return kindred.optString("lastName", null);
    }

    /**
     * Builds a sentence naming the kindreds who will receive the position. A null or empty list
     * uses the no-kindred text.
     */
    public void showMessageForKindredsList(JSONArray kindredList, final String locationString) {
        String messageDialog;
        if (kindredList != null && kindredList.length() > 0) {
            StringBuilder message = new StringBuilder();

            // show at most 3 kindreds, or all of them when there are exactly 4
            int i;
            // Worked values: 4 kindreds gives 4 - 3 == 1, so i = 4 and all four are listed; 5
            // kindreds gives i = 3, with 2 left for the "others" text; 2 kindreds gives i = 2.
            // Listing all four avoids an "and 1 other" ending.
            if (kindredList.length() - 3 == 1) {
                i = kindredList.length();
            } else {
                i = Math.min(kindredList.length(), 3);
            }

            // Separators depend only on position. With 3 kindreds A, B, C this gives "A, B et C";
            // with 4 it gives "A, B, C et D". With 5, the penultimate index 3 is never reached, so
            // the result is "A, B, C" followed by the others text.
            for (int count = 0; count < i; count++) {

                String separator;
                try {
                    String kindredName = kindredToString(kindredList.getJSONObject(count));
                    if (kindredName != null) {
                        // last displayed item
                        if (count == (i - 1)) {
                            separator = "";
                        }
                        // penultimate item
                        else if (count == (kindredList.length() - 2)) {
                            separator = " et ";
                            // other
                        } else {
                            separator = ", ";

                        }
                        message.append(kindredName + separator);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // if more kindreds than displayed append a "...and others"
            if (kindredList.length() > i) {
                // The format argument is the number of kindreds left out, for example 5 - 3 = 2.
                message.append(getString(R.string.kindred_alert_message_others_format, kindredList.length() - i));
            }

            // If the user has multiple kindreds depending on how many kindreds display the string asking the right question
            int messageStringId = kindredList.length() > 1 ? R.string.kindred_alert_message_format_multi : R.string.kindred_alert_message_format_single;
            messageDialog = getString(messageStringId, message.toString());
        } else {
            messageDialog = getString(R.string.kindred_alert_message_nokindred);
        }
        // The dialog title reuses the geolocation tile's label.
        AlertDialog.Builder alertDialogBuilder = popBuilder(getString(R.string.bouton_geoloc), messageDialog);
        alertDialogBuilder
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
        // The position is posted only from this button, offered only when there are kindreds.
        // Cancel sends nothing.
        if (kindredList != null && kindredList.length() > 0) {
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Users user = Users.findUser();
                    sendGpsPosition(user.getToken(), user.getId(), locationString);
                    arg0.cancel();
                }
            });
        }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Posts the position through PostGpsPositionEyeOnMe. The callback's sent flag chooses between
     * a confirmation dialog and the same error text as showMessageNoGeoloc. Both dialogs have only
     * an OK button that dismisses them.
     */
    public void sendGpsPosition(final String token, final String userId, final String gpsPosition) {
        PostGpsPositionEyeOnMe postGpsPositionEyeOnMe = new PostGpsPositionEyeOnMe(getActivity(), new PostGpsPositionEyeOnMeInterface() {
            @Override
            public void confirmPositionSent(Boolean sent) {
                AlertDialog.Builder alertDialogBuilder;
                if (sent) {
                    alertDialogBuilder = popBuilder(getString(R.string.bouton_geoloc), getString(R.string.kindred_alert_message_confirm));
                } else {
                    alertDialogBuilder = popBuilder(getString(R.string.erreur_titre), getString(R.string.error_geoloc));
                }
                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });
        // The post is asynchronous; this method returns before either dialog can appear.
        postGpsPositionEyeOnMe.postGpsPosition(token, userId, gpsPosition);
    }

    /**
     * cdoId is final because the callback stores it with the new theme. The response first removes
     * any stored theme, then saves the new one, assigns the theme field and recolours the tiles.
     */
    public void getTheme(final String cdoId, String token) {
        GetTheme getTheme = new GetTheme(getActivity(), new GetThemeInterface() {
            @Override
            public void getTheme(JSONObject themeJSON) {
                if (Theme.findTheme() != null) {
                    Theme.deleteTheme();
                }
                theme = Theme.saveTheme(getActivity(), themeJSON, cdoId);
                applyTheme();
            }
        });
        // Only the callback updates the theme, so until the response arrives the tiles keep the
        // colours applied in onCreateView.
        getTheme.getTheme(token, cdoId);
    }

    /**
     * Does nothing when no theme is available. Each colour string must be in a form
     * Color.parseColor accepts, such as #RRGGBB, or that call throws IllegalArgumentException.
     */
    public void applyTheme() {
        if (theme != null) {
            String primaryColor = theme.getPrimaryColor();
            String secondaryColor = theme.getSecondaryColor();
            String tertiaryColor = theme.getTertiaryColor();
            final String logoUrl = theme.getAppLogo();
            final String host = getActivity().getResources().getString(R.string.host_url);
            // The logo value is treated as a path appended to the host_url resource.
            if (logoUrl != null) {
                // try to load the image from the local cache only
                Picasso.get().load(host + logoUrl).networkPolicy(NetworkPolicy.OFFLINE).into(logoImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                        // load the image online
                        Picasso.get()
                                .load(host + logoUrl)
                                .into(logoImageView);

                    }
                });
            }
            // The eye, kindreds and trip tiles take the primary colour; assistance and geoloc take
            // the secondary; emergency takes the tertiary. The pressed overlay in the touch
            // handlers is a colour filter on this background.
            boutonOeil.setBackgroundColor(Color.parseColor(primaryColor));
            boutonProches.setBackgroundColor(Color.parseColor(primaryColor));
            boutonAssistant.setBackgroundColor(Color.parseColor(secondaryColor));
            boutonGeoloc.setBackgroundColor(Color.parseColor(secondaryColor));
            boutonVoyage.setBackgroundColor(Color.parseColor(primaryColor));
            boutonUrgence.setBackgroundColor(Color.parseColor(tertiaryColor));
            updateBackground();
        }
    }

    /**
     * The fragment replaces whatever fills R.id.mainFragment, and the transaction joins the back
     * stack under the same tag, so Back returns to this home screen. commit schedules the change
     * rather than running it immediately.
     */
    public void replaceFragment(Fragment frag, String tag) {
        // open the new Fragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.mainFragment, frag, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Shared by every dialog here: it sets only the title and message, and each caller adds its
     * own buttons before create and show.
     */
    private AlertDialog.Builder popBuilder(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        return alertDialogBuilder;
    }

    /**
     * Shows the error title with the given message. Its button label is the literal "Ok", whereas
     * the other dialogs use the R.string.ok resource.
     */
    private void showPopUp(String message) {
        // set dialog message
        AlertDialog.Builder alertDialogBuilder = popBuilder(getString(R.string.erreur_titre), message);
        alertDialogBuilder
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }
}
