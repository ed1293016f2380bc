/*
 * Returns a context whose resources use a chosen locale: the locale is set on the given context's
 * configuration, and a new configuration context is built from it and wrapped.
 */
package com.braratro.croqueta.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class ContextWrapper extends android.content.ContextWrapper {
    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Configuration config = context.getResources().getConfiguration();
        Context newContext;

        // From API 24 the locale list is set too, both on the configuration and as the process
        // default, so lookups based on locale lists also see the new locale.
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocale(newLocale);

            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            newContext = context.createConfigurationContext(config);
        } else {
            config.setLocale(newLocale);
            newContext = context.createConfigurationContext(config);
        }

        return new ContextWrapper(newContext);
    }
}
