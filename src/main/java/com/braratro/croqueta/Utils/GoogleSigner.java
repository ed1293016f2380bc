package com.braratro.croqueta.Utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;

public class GoogleSigner {
    public static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    private static String mToken;
    public static String googleUser;

    /**
     * Static and replaced on each silentLogin call, so it always refers to the newest client.
     */
    public static GoogleApiClient mGoogleApiClient;

    private Context mContext;

    private GoogleSigner(Context ctx) {
        mContext = ctx;
        createGoogleClient();
    }


    /**
     * Blocks until the client connects, so it must not run on the main thread. It returns the
     * token known at that moment. If sign-in completes through the callback, the value returned is
     * still the earlier one (or null), and the new token lands in mToken later.
     */
    public static String silentLogin(Context context) {
        GoogleSigner signer = new GoogleSigner(context);
        signer.silentLogin();
        return mToken;
    }

    /**
     * Creates the GoogleAPIClient before a log in is requested
     */
    private void createGoogleClient() {

        // Configure sign-in to request the user's ID token, basic profile and email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestProfile()
            .requestScopes(new Scope(Scopes.PROFILE))
            .requestIdToken(SERVER_CLIENT_ID)
            .requestEmail()
            .build();

        // Build a GoogleSignInApi client with access to GoogleSignIn.API and
        // the options for Google Sign-In specified above.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    System.out.println("onConnectionFailed  = " + connectionResult);
                    // A null result only logs; the stored token and email stay unchanged.
                    onSilentLoginFinished(null);
                }
            })
            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    System.out.println("onConnected bundle = " + bundle);
                    onSilentLoginFinished(null);
                }

                @Override
                public void onConnectionSuspended(int i) {
                    System.out.println("onConnectionSuspended i = " + i);
                    onSilentLoginFinished(null);
                }
            })
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();
    }

    private void silentLogin() {
        // If the connection fails, nothing further runs, so mToken keeps any earlier value.
        ConnectionResult connection = mGoogleApiClient.blockingConnect();

        if (connection.isSuccess()) {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

            if (opr != null) {
                // get() is called only once the result is done, so it does not block here.
                if (opr.isDone()) {
                    AppLogger.info(" ----------------  CACHED SIGN-IN ------------");
                    // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                    // and the GoogleSignInResult will be available instantly.
                    GoogleSignInResult result = opr.get();
                    onSilentLoginFinished(result);
                } else {
                    // If the user has not previously signed in on this device or the sign-in has expired,
                    // this asynchronous branch will attempt to sign in the user silently.  Cross-device
                    // single sign-on will occur in this branch.
                    AppLogger.info("Setting result callback");
                    opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                        @Override
                        public void onResult(GoogleSignInResult googleSignInResult) {
                            AppLogger.info("googleSignInResult = " + googleSignInResult.isSuccess());
                            onSilentLoginFinished(googleSignInResult);
                        }
                    });
                }
            } else {
                onSilentLoginFinished(null);
            }
        }
    }

    /**
     * When silent login finishes, stores the ID token and email of the signed-in account, if any
     */
    private void onSilentLoginFinished(GoogleSignInResult result) {
        System.out.println("GoogleLoginIdToken.onSilentLoginFinished");
        if (result != null) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                String emailAddress = account.getEmail();
                String idToken = account.getIdToken();

                AppLogger.info("emailAddress = " + emailAddress);

                // Token and email are static, so they outlive this instance and persist across
                // calls until a later successful sign-in overwrites them.
                mToken = idToken;
                googleUser = emailAddress;
            }
        }
    }

}
