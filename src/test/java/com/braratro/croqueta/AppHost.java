package com.braratro.croqueta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.braratro.croqueta.Activities.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Plays the host's part for the tests and the launcher: starts the content providers that
 * Android would start from the manifest, grants what the user grants, launches SplashActivity
 * and follows it to the screen it opens.
 */
public class AppHost {

    public static SplashActivity launch(boolean grant) {
        // One device, one storage: Configuration's paths are computed in the JVM's first test while
        // Robolectric gives each test new external files, so this test's storage goes where they point.
        String sd = Configuration.ABS_PATH_SD;
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(sd.substring(0, sd.indexOf("/Android/data/"))));
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
