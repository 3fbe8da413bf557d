/*
 * Holds the ids of the preference screens and their header lists, for both the settings and the
 * help screens.
 */
package com.quavofen.libsids;

/**
 * Preference and preference header XML.
 */
public final class XmlIds {
    public static final int HEADERS = R.xml.pref_headers;
    public static final int PREF_GENERAL = R.xml.pref_general;
    public static final int PREF_SELECT_ITEM = R.xml.pref_select_item;
    public static final int PREF_THEME = R.xml.pref_theme;
    public static final int helpHeaders = R.xml.help_headers;
    public static final int helpPreferences = R.xml.help_preferences;
}
