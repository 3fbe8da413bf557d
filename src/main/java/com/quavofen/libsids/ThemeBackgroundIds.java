/*
 * Holds the style ids of the list themes, an opaque and a transparent variant for each of the
 * eight colours that AdConfig also names, plus the info dialog's style.
 */
package com.quavofen.libsids;

/**
 * Themes: one per list theme and background, and the shortcut dialog's.
 */
public final class ThemeBackgroundIds {
    /**
     * A style named ListTheme.Blue.Opaque in XML appears as ListTheme_Blue_Opaque, because dots in
     * style names become underscores in the generated fields.
     */
    public static final int bgBlueOpaque = R.style.ListTheme_Blue_Opaque;
    public static final int bgBlueTransparent = R.style.ListTheme_Blue_Transparent;
    public static final int bgBrownOpaque = R.style.ListTheme_Brown_Opaque;
    public static final int bgBrownTransparent = R.style.ListTheme_Brown_Transparent;
    public static final int bgDarkOpaque = R.style.ListTheme_Dark_Opaque;
    public static final int bgDarkTransparent = R.style.ListTheme_Dark_Transparent;
    public static final int bgGoldOpaque = R.style.ListTheme_Gold_Opaque;
    public static final int bgGoldTransparent = R.style.ListTheme_Gold_Transparent;
    public static final int bgGreenOpaque = R.style.ListTheme_Green_Opaque;
    public static final int bgGreenTransparent = R.style.ListTheme_Green_Transparent;
    public static final int bgLightOpaque = R.style.ListTheme_Light_Opaque;
    public static final int bgLightTransparent = R.style.ListTheme_Light_Transparent;
    public static final int bgPinkOpaque = R.style.ListTheme_Pink_Opaque;
    public static final int bgPinkTransparent = R.style.ListTheme_Pink_Transparent;
    public static final int bgSilverOpaque = R.style.ListTheme_Silver_Opaque;
    public static final int bgSilverTransparent = R.style.ListTheme_Silver_Transparent;
    /**
     * The only entry without an opaque and transparent pair.
     */
    public static final int infoDialogTheme = R.style.InfoDialogTheme;
}
