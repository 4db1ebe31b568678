package com.drarora.clashfox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps the language chosen on the language settings screen (default preference
 * "pref_key_language", "system" meaning the device language) and applies it to contexts.
 */
public final class LocaleHelper {

    private static final String KEY_PREF_LANGUAGE = "pref_key_language";
    private static final String SYSTEM_LANGUAGE = "system";

    private LocaleHelper() {
        throw new AssertionError();
    }

    /**
     * Returns a context whose resources use the saved language. Called from attachBaseContext.
     */
    public static Context onAttach(Context context) {
        return updateResources(context, getPersistedLocale(context));
    }

    public static String getPersistedLocale(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_LANGUAGE, SYSTEM_LANGUAGE);
    }

    /**
     * Saves the language and applies it; activities pick it up when they are recreated.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_PREF_LANGUAGE, language);
        editor.apply();

        return updateResources(context, language);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        Locale locale = toLocale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }

        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * "system" (or no value) gives the device locale; "pt-BR", "pt_BR" and "pt-rBR" give language
     * and country.
     */
    @SuppressWarnings("deprecation")
    private static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language) || SYSTEM_LANGUAGE.equalsIgnoreCase(language)) {
            Configuration system = Resources.getSystem().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return system.getLocales().get(0);
            }
            return system.locale;
        }

        String[] parts = language.split("[-_]");
        if (parts.length > 1) {
            String country = parts[1];
            if (country.length() == 3 && country.charAt(0) == 'r') {
                country = country.substring(1);
            }
            return new Locale(parts[0], country);
        }
        return new Locale(language);
    }
}
