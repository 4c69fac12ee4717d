/*
 * Connects LoginActivity's two view fields to the views in its layout. The constructors look up
 * each view by id and fail if it is missing or of the wrong type; unbind clears both fields.
 */
package com.rentania.gabriel.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentania.gabriel.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.connectionWebView = Utils.findRequiredViewAsType(source, R.id.connection_web_view, "field 'connectionWebView'", WebView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loaderProgressBar, "field 'loader'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionWebView = null;
    target.loader = null;
  }
}
