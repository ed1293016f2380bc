/*
 * Robolectric tests of the splash screen started through AppHost. With launch(true) it must create
 * the app storage directory and lead to LoginActivity, whose login button uses Configuration's
 * typeface. With launch(false), a permission answer with one denial shows a toast and starts
 * nothing.
 */
package com.braratro.croqueta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.braratro.croqueta.Activities.LoginActivity;
import com.braratro.croqueta.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithPermissionsOpensLoginWithViewsAndFonts() {
        SplashActivity splash = AppHost.launch(true);
        assertTrue(new File(Configuration.ABS_PATH_APP_STORAGE).isDirectory());
        Activity screen = AppHost.follow(splash);
        assertTrue(screen instanceof LoginActivity);
        TextView login = screen.findViewById(R.id.btn_login);
        assertNotNull(login);
        // This compares references, so the button must hold the very Typeface object cached in
        // Configuration.typeDog, not just an equal font.
        assertTrue(login.getTypeface() == Configuration.typeDog);
        assertNotNull(Configuration.RobotoSlabBold);
    }

    @Test
    public void splashWithADeniedPermissionStays() {
        SplashActivity splash = AppHost.launch(false);
        // This consumes the next start already queued, if there is one, so the null check below
        // sees only a start caused by the permission answer.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_PERMISSIONS,
                new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new int[]{0, -1});
        assertEquals("Permission is needed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
