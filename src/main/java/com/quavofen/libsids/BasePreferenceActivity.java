/*
 * A PreferenceActivity base whose subclasses choose the theme in applyTheme, which onCreate calls
 * before super.onCreate.
 */
package com.quavofen.libsids;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A PreferenceActivity that sets its theme before the window is created.
 */
@SuppressWarnings("deprecation")
public abstract class BasePreferenceActivity extends PreferenceActivity {

    /**
     * Sets the theme (setTheme); runs before super.onCreate.
     */
    public abstract void applyTheme();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the window and its decor are styled from the
        // theme there and a later setTheme leaves them unchanged.
        applyTheme();
        super.onCreate(savedInstanceState);
    }
}
