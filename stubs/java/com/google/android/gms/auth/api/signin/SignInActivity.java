package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Play services' account chooser. No accounts live here, so it closes at once
 * (RESULT_CANCELED, no data); a test answers the sign-in request with a result Intent instead
 * (extras in GoogleSignInApi).
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); finish(); }
}
