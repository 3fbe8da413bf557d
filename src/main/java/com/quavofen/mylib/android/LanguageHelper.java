/*
 * Picks one of two supported languages from the context's configuration, for callers that choose
 * between English and Japanese texts.
 */
package com.quavofen.mylib.android;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Tells which of the supported languages the device uses.
 */
public class LanguageHelper {

    public enum Language {
        En,
        Ja
    }

    /**
     * Ja when the first locale of the context's configuration is Japanese, En otherwise.
     */
    public static Language getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // For the list [en_US, ja_JP] the result is En, since the second locale is never read; an
        // empty list falls back to the default locale.
        Locale locale = config.getLocales().isEmpty() ? Locale.getDefault() : config.getLocales().get(0);
        if (Locale.JAPANESE.getLanguage().equals(locale.getLanguage())) {
            return Language.Ja;
        }
        return Language.En;
    }
}
