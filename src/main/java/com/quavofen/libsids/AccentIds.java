/*
 * Holds the colour ids of the theme accents and of the dialog title and content text. There is no
 * accentDark; accentDefault stands beside the seven accents named after themes.
 */
package com.quavofen.libsids;

/**
 * Colours: theme accents and dialog text.
 */
public final class AccentIds {
    public static final int accentBlue = R.color.accentBlue;
    public static final int accentBrown = R.color.accentBrown;
    public static final int accentDefault = R.color.accentDefault;
    public static final int accentGold = R.color.accentGold;
    public static final int accentGreen = R.color.accentGreen;
    public static final int accentLight = R.color.accentLight;
    public static final int accentPink = R.color.accentPink;
    public static final int accentSilver = R.color.accentSilver;
    public static final int contentColor = R.color.contentColor;
    public static final int titleColor = R.color.titleColor;
}
