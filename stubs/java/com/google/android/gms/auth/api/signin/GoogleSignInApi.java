package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

/**
 * Stand-in for Google Play services' GoogleSignInApi. The sign-in intent opens SignInActivity;
 * the account the user picked comes back in the result Intent as the String extras "email" and
 * "id_token". A result without "email" is a failed sign-in. The last account picked in this
 * process answers silentSignIn until signOut.
 */
public class GoogleSignInApi {
    public static final String EXTRA_EMAIL = "email", EXTRA_ID_TOKEN = "id_token";
    private static volatile GoogleSignInAccount lastAccount;

    public Intent getSignInIntent(GoogleApiClient client) { return new Intent(client.getContext(), SignInActivity.class); }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data.getStringExtra(EXTRA_EMAIL);
        if (email != null) lastAccount = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_ID_TOKEN));
        return new GoogleSignInResult(email == null ? null : lastAccount);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) { return new OptionalPendingResult<>(new GoogleSignInResult(lastAccount)); }

    public void signOut(GoogleApiClient client) { lastAccount = null; }
}
