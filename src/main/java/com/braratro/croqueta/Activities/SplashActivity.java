/*
 * Start-up screen that makes sure the app storage directory exists and queries connectivity. It
 * then routes to MainActivity if the user is logged in and to LoginActivity if not. That routing
 * happens at once when camera and audio permissions are already held. Otherwise it waits until
 * onRequestPermissionsResult reports every requested permission granted. Both routes finish this
 * activity, so back navigation does not return to it.
 */
package com.braratro.croqueta.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Utils.ConnectionManager;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;

public class SplashActivity extends Activity {

    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSIONS = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // mkdir creates only the final directory, not missing parents.
        createBasedir();
        // The availability result is discarded here.
        ConnectionManager.getSingleton(this).isConnectionAvailable();
        // Both CAMERA and RECORD_AUDIO must already be granted to skip the runtime request.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED)
        ) {
            AppLogger.info("PreferencesController.isLogged() " + PreferencesController.isLogged());
            if (PreferencesController.isLogged()) {
                launchMain();
            } else {
                launchLogin();
            }
        } else {
            // The activity stays on screen until the permission callback arrives.
            applyForPermissions(this);
        }
        // Runs on every path, including after finish() has been called, since finish does not stop
        // the rest of onCreate.
        AppLogger.info("is database ok? " + DDBBManager.getInstance().isOk());
    }

    private void launchLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void launchMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case REQUEST_PERMISSIONS:
                // An empty results array means the request was interrupted before the user
                // answered.
                if (grantResults.length > 0)
                {
                    for (int result : grantResults)
                    {
                        // Any single denial shows a toast and returns, leaving the splash screen
                        // open without asking again.
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            Resources.showToast(this, "Permission is needed");
                            return;
                        }
                    }
                    AppLogger.info("PreferencesController.isLogged() " + PreferencesController.isLogged());
                    if (PreferencesController.isLogged()) {
                        launchMain();
                    } else {
                        launchLogin();
                    }

                } else {
                    Resources.showToast(this, "Permission is needed");
                }
                break;
        }
    }

    /**
     * Returns true when every permission in the array is held. On the first missing one it
     * requests the whole array at once and returns false; the answer then arrives in
     * onRequestPermissionsResult.
     */
    public static boolean applyForPermissions(Activity activity)
    {
        String[] permissionsArray = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        };
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(Resources.getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissionsArray, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    private void createBasedir() {
        File storageDir = new File(Configuration.ABS_PATH_APP_STORAGE);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
    }
}
