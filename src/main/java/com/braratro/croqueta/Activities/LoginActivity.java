/*
 * Login screen that offers a username/password form and Google sign-in, and hands both to
 * UserController. onCreate records version data, builds and connects a GoogleApiClient, and wires
 * the buttons. The Google button signs out, then starts the sign-in intent; its result returns
 * through onActivityResult to handleSignInResult, which forwards the ID token and email.
 * Connection failures go through onConnectionFailed, which starts at most one resolution at a
 * time. mResolvingError guards this and is cleared when the REQUEST_RESOLVE_ERROR result comes
 * back.
 */
package com.braratro.croqueta.Activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.Controllers.UserController;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;
import com.braratro.croqueta.Utils.AuthPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

public class LoginActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.tv_start_session)
    TextView tvStartSession;

    @BindView(R.id.et_session)
    EditText etSession;

    @BindView(R.id.et_user)
    EditText etUser;

    @BindView(R.id.et_pass)
    EditText etPass;

    @BindView(R.id.btn_login)
    Button btnLogin;

    @BindView(R.id.tv_legal_advise)
    TextView tvLegalAdvise;

    @BindView(R.id.btn_google_sign_in)
    SignInButton btnSignIn;

    private UserController userController;
    private AuthPreferences authPreferences;
    private AccountManager accountManager;
    private GoogleApiClient mGoogleApiClient;

    /**
     * True while a connection resolution is pending, and also after a failure that has no
     * resolution; while it is set, onConnectionFailed only logs.
     */
    private boolean mResolvingError = false;
    private String hash;

    /**
     * Request code for the connection-resolution activity; onActivityResult checks it before
     * treating any other result as a sign-in result.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private static final int AUTHORIZATION_CODE = 1993;
    private static final int ACCOUNT_CODE = 1601;

    private static final int RC_SIGN_IN = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources.setRotation(this);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        btnLogin.setTypeface(Configuration.typeDog);
        tvStartSession.setTypeface(Configuration.typeDog);
        tvLegalAdvise.setTypeface(Configuration.typeDog);

        userController = new UserController(this, this);
        userController.doDiscover(false);

        authPreferences = new AuthPreferences(this);
        accountManager = AccountManager.get(this);

        // The version code goes into AuthPreferences; a failure is logged and startup continues.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            authPreferences.setVersion(pInfo.versionCode);
        } catch (Exception e) {
            AppLogger.error("Exception setting version " + e);
            e.printStackTrace();
        }

        initGoogleApiClient();
        initViewListeners();

        Tools.unlink();
        Tools.createRootFolderIfNotExists();

        // Stores the version name; any failure here is ignored without logging.
        try {
            PreferencesController.setLastVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
    }

    /**
     * Empty override: the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    public void initViewListeners() {
        setGooglePlusButtonText(btnSignIn, "Iniciar sesión con Google", 20);

        // The session field is hidden; only user and password are passed to doLogin.
        this.etSession.setVisibility(View.GONE);

        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userController.doLogin(etUser.getText().toString(), etPass.getText().toString());
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithGoogle();
            }
        });


        // Pressing Done on the password keyboard triggers the same login as the button. Returning
        // false leaves the event unconsumed, so the editor's default Done handling still runs.
        this.etPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                    return false;
                }
                return false;
            }
        });

        tvLegalAdvise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in whichever app handles ACTION_VIEW for that URL.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.publisher.example/es/politica-de-privacidad"));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client holds this activity as its callbacks.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from resolving a connection failure: connect again, and later failures are
        // resolved again.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) mGoogleApiClient.connect();
            return;
        }

        // Any other result that carries data is parsed as a Google sign-in result. Results
        // without data are ignored.
        if (data == null) {
            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleSignInResult(result);
    }

    /**
     * Only a successful result does anything; a failed or cancelled sign-in is logged and dropped.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        AppLogger.info("handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();

            AppLogger.info("get email: " + acct.getEmail());
            // Logs only whether an ID token is present, never its value.
            AppLogger.info("get token: " + (acct.getIdToken() != null ? "[redacted]" : "null"));
            String token = acct.getIdToken();

            // Computes the MD5 of a fixed string as lowercase hex, keeps it in hash, then calls
            // doLoginWithGoogle. If the digest step throws, the login call is skipped as well.
            try {
                MessageDigest md;
                md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update("publisher".getBytes());

                byte[] digest = md.digest();
                // Signum 1 reads the 16 digest bytes as a positive number, so toString(16) has no
                // minus sign but drops leading zeros. A digest starting with byte 00 gives 30 hex
                // digits, and the loop below prepends two zeros to reach 32.
                BigInteger bigInt = new BigInteger(1, digest);
                String hashtext = bigInt.toString(16);
                // Now we need to zero pad it if you actually want the full 32 chars.
                while (hashtext.length() < 32) {
                    hashtext = "0" + hashtext;
                }

                hash = hashtext;

                userController.doLoginWithGoogle(token, acct.getEmail());
            } catch (Exception e) {
                AppLogger.error("Exception creating hash: " + e);
            }
        }
    }

    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText, float sp) {

        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                // setPadding takes pixels, so this right gap does not scale with screen density.
                tv.setPadding(0, 0, 15, 0);
                tv.invalidate();

                return;
            }
        }
    }

    /**
     * Requests an ID token for the given server client id plus the account email, registers this
     * activity for connection callbacks and starts an asynchronous connect. If building throws,
     * the error is logged and mGoogleApiClient is left unset.
     */
    public void initGoogleApiClient() {

        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            mGoogleApiClient.connect();

        } catch (Exception e) {
            AppLogger.error("error instancing google");
            e.printStackTrace();
        }
    }

    /**
     * No action is taken on connect or suspension; sign-in is driven by the intent started in
     * signInWithGoogle.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    private void signInWithGoogle() {

        // Signing out first clears the previously chosen account, so the account picker is shown
        // again instead of silently reusing that account.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // RC_SIGN_IN is not matched on return; onActivityResult handles it like any non-resolution
        // result.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        AppLogger.info("mResolvingError: " + mResolvingError);

        // Only one resolution runs at a time: until it comes back in onActivityResult, later
        // failures are only logged.
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            // If starting the resolution throws, the catch reconnects while mResolvingError stays
            // true, so a failure of that retry is only logged.
            try {
                mResolvingError = true;
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (Exception e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            AppLogger.error("Error login google: " + result.getErrorCode() + " message: " + result.getErrorMessage());

            // The flag is set here too, and no resolution result will arrive to clear it, so later
            // failures in this activity are only logged.
            mResolvingError = true;
            return;
        }
    }
}
