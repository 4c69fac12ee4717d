/*
 * Binds the home-screen fragment's text, image and button views to fields of the target, after the
 * base class has bound the shared background image. It also routes raw touch events on six button
 * layouts to the target's handler methods. Each button is kept as a plain View in a private field
 * so that unbind can remove its listener after the target's fields have been cleared. The
 * constructor must run before the target touches those fields. unbind clears the target's fields,
 * then the listeners, then the base binding; a second call throws IllegalStateException.
 */
package com.rentania.gabriel.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.rentania.gabriel.R;

public class AccueilFragment_ViewBinding extends GabrielFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind tests it for null to detect a repeated call.
   */
  private AccueilFragment target;

  /**
   * These hold the same objects as the cast button fields on the target, but they stay here after
   * the target's fields are nulled, so unbind can still detach their touch listeners.
   */
  private View boutonOeilView;
  private View boutonProchesView;
  private View boutonVoyageView;
  private View boutonAssistantView;
  private View boutonGeolocView;
  private View boutonUrgenceView;

  public AccueilFragment_ViewBinding(final AccueilFragment target, View source) {
    // The base constructor binds backgroundImageView first, so the fragment's shared background
    // field is set before any screen-specific view.
    super(target, source);

    this.target = target;

    // Reused for each button: found as a plain View, cast into the target field, stored in the
    // matching private field, then given a touch listener.
    View view;
    // findRequiredViewAsType fails at bind time if the id is absent from the layout or has another
    // type; the quoted text names the field in that error.
    target.bienvenueTextView = Utils.findRequiredViewAsType(source, R.id.bienvenue_text, "field 'bienvenueTextView'", TextView.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.logo_toolbar, "field 'logoImageView'", ImageView.class);
    // The find and the cast are done as two steps because the uncast view is also needed to attach
    // the listener and to keep for unbind.
    view = Utils.findRequiredView(source, R.id.bouton_oeil_sur_moi, "field 'boutonOeil' and method 'launchOeilSurMoiFragment'");
    target.boutonOeil = Utils.castView(view, R.id.bouton_oeil_sur_moi, "field 'boutonOeil'", LinearLayout.class);
    boutonOeilView = view;
    // The handler's boolean is returned unchanged, so the fragment decides whether the touch is
    // consumed; on Android, returning false for ACTION_DOWN stops the rest of that gesture
    // reaching this view.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Uses the final constructor parameter rather than this.target, so the call still works
        // after unbind has nulled the field, until the listener itself is removed.
        return target.launchOeilSurMoiFragment(event);
      }
    });
    target.oeilImage = Utils.findRequiredViewAsType(source, R.id.oeil_img, "field 'oeilImage'", ImageView.class);
    target.oeilText = Utils.findRequiredViewAsType(source, R.id.oeil_text, "field 'oeilText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bouton_proches, "field 'boutonProches' and method 'launchLocationProchesFragment'");
    target.boutonProches = Utils.castView(view, R.id.bouton_proches, "field 'boutonProches'", LinearLayout.class);
    boutonProchesView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.launchLocationProchesFragment(event);
      }
    });
    target.prochesImage = Utils.findRequiredViewAsType(source, R.id.proches_img, "field 'prochesImage'", ImageView.class);
    target.prochesText = Utils.findRequiredViewAsType(source, R.id.proches_text, "field 'prochesText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bouton_voyage, "field 'boutonVoyage' and method 'launchVoyageFragment'");
    target.boutonVoyage = Utils.castView(view, R.id.bouton_voyage, "field 'boutonVoyage'", LinearLayout.class);
    boutonVoyageView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.launchVoyageFragment(event);
      }
    });
    target.voyageImage = Utils.findRequiredViewAsType(source, R.id.voyage_img, "field 'voyageImage'", ImageView.class);
    target.voyageText = Utils.findRequiredViewAsType(source, R.id.voyage_text, "field 'voyageText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bouton_assistant, "field 'boutonAssistant' and method 'launchAssistanceFragment'");
    target.boutonAssistant = Utils.castView(view, R.id.bouton_assistant, "field 'boutonAssistant'", LinearLayout.class);
    boutonAssistantView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.launchAssistanceFragment(event);
      }
    });
    target.assistantImage = Utils.findRequiredViewAsType(source, R.id.assistant_img, "field 'assistantImage'", ImageView.class);
    target.assistantText = Utils.findRequiredViewAsType(source, R.id.assistant_text, "field 'assistantText'", TextView.class);
    // The geolocation button follows the same pattern but calls requestGeolocTouched rather than a
    // launch method.
    view = Utils.findRequiredView(source, R.id.bouton_geoloc, "field 'boutonGeoloc' and method 'requestGeolocTouched'");
    target.boutonGeoloc = Utils.castView(view, R.id.bouton_geoloc, "field 'boutonGeoloc'", LinearLayout.class);
    boutonGeolocView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.requestGeolocTouched(event);
      }
    });
    target.geolocImage = Utils.findRequiredViewAsType(source, R.id.geoloc_img, "field 'geolocImage'", ImageView.class);
    target.geolocText = Utils.findRequiredViewAsType(source, R.id.geoloc_text, "field 'geolocText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bouton_appel_urgence, "field 'boutonUrgence' and method 'launchUrgenceFragment'");
    target.boutonUrgence = Utils.castView(view, R.id.bouton_appel_urgence, "field 'boutonUrgence'", LinearLayout.class);
    boutonUrgenceView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.launchUrgenceFragment(event);
      }
    });
    target.phoneImage = Utils.findRequiredViewAsType(source, R.id.phone_img, "field 'phoneImage'", ImageView.class);
    target.urgenceText = Utils.findRequiredViewAsType(source, R.id.urgence_text, "field 'urgenceText'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy lets this.target be nulled first, so a second unbind fails the guard while this
    // call can still clear the fragment's fields.
    AccueilFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these stops the fragment from keeping the old view hierarchy reachable after its
    // view is destroyed.
    target.bienvenueTextView = null;
    target.logoImageView = null;
    target.boutonOeil = null;
    target.oeilImage = null;
    target.oeilText = null;
    target.boutonProches = null;
    target.prochesImage = null;
    target.prochesText = null;
    target.boutonVoyage = null;
    target.voyageImage = null;
    target.voyageText = null;
    target.boutonAssistant = null;
    target.assistantImage = null;
    target.assistantText = null;
    target.boutonGeoloc = null;
    target.geolocImage = null;
    target.geolocText = null;
    target.boutonUrgence = null;
    target.phoneImage = null;
    target.urgenceText = null;

    // Each listener holds the target through its captured parameter, so removing it breaks the
    // link from the view back to the fragment.
    boutonOeilView.setOnTouchListener(null);
    boutonOeilView = null;
    boutonProchesView.setOnTouchListener(null);
    boutonProchesView = null;
    boutonVoyageView.setOnTouchListener(null);
    boutonVoyageView = null;
    boutonAssistantView.setOnTouchListener(null);
    boutonAssistantView = null;
    boutonGeolocView.setOnTouchListener(null);
    boutonGeolocView = null;
    boutonUrgenceView.setOnTouchListener(null);
    boutonUrgenceView = null;

    // The base unbind runs last, clearing backgroundImageView and applying its own double-unbind
    // check.
    super.unbind();
  }
}
