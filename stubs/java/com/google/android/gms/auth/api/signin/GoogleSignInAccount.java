package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Play services' GoogleSignInAccount: the email and id token of the account picked. */
public class GoogleSignInAccount {
    private final String email, idToken;

    GoogleSignInAccount(String email, String idToken) { this.email = email; this.idToken = idToken; }

    public String getEmail() { return email; }

    public String getIdToken() { return idToken; }
}
