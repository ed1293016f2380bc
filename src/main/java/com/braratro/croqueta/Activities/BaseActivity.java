package com.braratro.croqueta.Activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.Utils.ContextWrapper;

import java.util.Locale;

/**
 * Base of the app's screens: each one is shown in the language stored with
 * PreferencesController.setLanguage (a language code, or language_COUNTRY as the default "es_ES").
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapper.wrap(newBase, Locale.forLanguageTag(PreferencesController.getLanguage().replace('_', '-'))));
    }
}
