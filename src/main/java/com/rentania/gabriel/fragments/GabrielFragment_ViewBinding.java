/*
 * Binds the background ImageView shared by every themed fragment. Subclass bindings call this
 * constructor first and this unbind last. unbind nulls the field and throws IllegalStateException
 * if it is called a second time.
 */
package com.rentania.gabriel.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentania.gabriel.R;

public class GabrielFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private GabrielFragment target;

  public GabrielFragment_ViewBinding(GabrielFragment target, View source) {
    this.target = target;

    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.background, "field 'backgroundImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GabrielFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundImageView = null;
  }
}
