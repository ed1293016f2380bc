/*
 * Binds LoginActivity's seven view fields by id, using the window's decor view unless a source
 * view is given, and nulls them again on unbind.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.common.SignInButton;
import com.braratro.croqueta.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is not of
    // the stated type; SignInButton is a Google Play services view.
    target.tvStartSession = Utils.findRequiredViewAsType(source, R.id.tv_start_session, "field 'tvStartSession'", TextView.class);
    target.etSession = Utils.findRequiredViewAsType(source, R.id.et_session, "field 'etSession'", EditText.class);
    target.etUser = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'etUser'", EditText.class);
    target.etPass = Utils.findRequiredViewAsType(source, R.id.et_pass, "field 'etPass'", EditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.btn_google_sign_in, "field 'btnSignIn'", SignInButton.class);
    target.tvLegalAdvise = Utils.findRequiredViewAsType(source, R.id.tv_legal_advise, "field 'tvLegalAdvise'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity holds no references to the bound views, and reading these fields
    // yields null.
    target.tvStartSession = null;
    target.etSession = null;
    target.etUser = null;
    target.etPass = null;
    target.btnLogin = null;
    target.btnSignIn = null;
    target.tvLegalAdvise = null;
  }
}
