package com.braratro.croqueta.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the version code of the last login in its own preferences file, so Tools.unlink, which
 * wipes the app's preferences, leaves it in place.
 */
public class AuthPreferences {

    private static final String PREFERENCES_KEY = "auth_preferences";
    private static final String KEY_VERSION = "version";

    private final SharedPreferences preferences;

    public AuthPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public void setVersion(int version) {
        preferences.edit().putInt(KEY_VERSION, version).apply();
    }

    /**
     * Returns -1 when no version was stored.
     */
    public int getVersion() {
        return preferences.getInt(KEY_VERSION, -1);
    }
}
