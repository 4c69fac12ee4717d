/*
 * Binds the countdown fragment's progress bar, count label and cancel button after the base class
 * binds the background. It routes every touch on the cancel button to cancelUrgence. unbind clears
 * those fields, detaches the listener and then calls the base unbind; a second call throws
 * IllegalStateException.
 */
package com.rentania.gabriel.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.rentania.gabriel.R;

public class UrgenceFragment_ViewBinding extends GabrielFragment_ViewBinding {
  private UrgenceFragment target;

  /**
   * Kept as a plain View so unbind can remove its touch listener after the target's button field
   * is nulled.
   */
  private View boutonAnnulerView;

  public UrgenceFragment_ViewBinding(final UrgenceFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.progressBarTimeBeforeCall = Utils.findRequiredViewAsType(source, R.id.progressBar_time_before_call, "field 'progressBarTimeBeforeCall'", ProgressBar.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.countTextView, "field 'countTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bouton_annuler_appel_urgence, "field 'boutonAnnulerAppelUrgence' and method 'cancelUrgence'");
    target.boutonAnnulerAppelUrgence = Utils.castView(view, R.id.bouton_annuler_appel_urgence, "field 'boutonAnnulerAppelUrgence'", Button.class);
    boutonAnnulerView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // cancelUrgence always returns true, so this view consumes every event of the gesture.
        return target.cancelUrgence(event);
      }
    });
  }

  @Override
  public void unbind() {
    UrgenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarTimeBeforeCall = null;
    target.countTextView = null;
    target.boutonAnnulerAppelUrgence = null;

    boutonAnnulerView.setOnTouchListener(null);
    boutonAnnulerView = null;

    super.unbind();
  }
}
