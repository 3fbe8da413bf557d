/*
 * Maps the theme saved in shared preferences to colors, style ids and an ad library theme.
 * getThemeState reads the theme ordinal, stored as a string, together with the transparent flag.
 * Most helpers start from getThemeState, so each call reads the preferences again. The color
 * getters split only Dark from the rest, while getThemeAccent, getStyleForTheme and toLibraryTheme
 * have a case for each theme. adjustBrightness converts the current accent to HSV and shifts its
 * value or saturation by a step that depends on the theme.
 */
package com.quavofen.libsids;

import android.content.Context;
import android.graphics.Color;

import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;

import ads.AdConfig;

/**
 * Static helpers for resolving theme dependent colors and backgrounds.
 */
public class ThemeUtils {
    /**
     * Names the three slots of the float array used by Color's HSV conversions; the ordinals give
     * indices 0, 1 and 2, and COUNT gives the array length 3.
     */
    enum HsvChannel {
        Hue,
        Saturation,
        Value,
        ;

        public static final int COUNT = HsvChannel.values().length;
    }

    /**
     * Available themes. The ordinal of a theme is stored in the preferences.
     *
     */
    public enum Theme {
        Dark,
        Light,
        Pink,
        Blue,
        Green,
        Brown,
        Gold,
        Silver;

        /**
         * Searches values() linearly; an ordinal outside 0 to 7, such as -1 or 8, yields null
         * rather than an exception.
         */
        public static Theme fromOrdinal(int ordinal) {
            for (Theme theme : values()) {
                if (theme.ordinal() == ordinal) {
                    return theme;
                }
            }

            return null;
        }

        /**
         * Maps each theme to the AdConfig constant of the same name; the switch covers all eight
         * themes, so the null start value is always replaced.
         */
        public AdConfig toLibraryTheme() {
            AdConfig adTheme = null;
            switch (this) {
            case Light:
                adTheme = AdConfig.Light;
                break;
            case Dark:
                adTheme = AdConfig.Dark;
                break;
            case Pink:
                adTheme = AdConfig.Pink;
                break;
            case Blue:
                adTheme = AdConfig.Blue;
                break;
            case Green:
                adTheme = AdConfig.Green;
                break;
            case Brown:
                adTheme = AdConfig.Brown;
                break;
            case Gold:
                adTheme = AdConfig.Gold;
                break;
            case Silver:
                adTheme = AdConfig.Silver;
                break;
            }

            return adTheme;
        }
    }

    /**
     * Folds a float into the range [0, 1): negatives are mirrored, and values of 1 or more keep
     * only their fraction. For example, -0.3 becomes 0.3, 1.2 becomes about 0.2 and exactly 1.0
     * becomes 0.
     */
    private static float wrapUnit(float f) {
        if (f <= 0.0f) {
            f *= -1.0f;
        }

        return f >= 1.0f ? f % 1.0f : f;
    }

    /**
     * Returns the background color.
     */
    public static int getBackgroundColor(Context context) {
        // The ColorIds constant is returned as it is. Only Dark selects the dark variant, and all
        // seven other themes get the light one.
        Integer colorIds;
        switch (getThemeState(context).getTheme()) {
        case Dark:
            colorIds = ColorIds.backgroundDark;
            break;
        default:
            colorIds = ColorIds.backgroundLight;
            break;
        }

        return colorIds;
    }

    /**
     * Returns the card color.
     */
    public static int getCardColor(Context context) {
        // Uses the same split as getBackgroundColor: Dark against every other theme.
        Integer colorIds;
        switch (getThemeState(context).getTheme()) {
            case Dark:
                colorIds = ColorIds.cardDark;
                break;
            default:
                colorIds = ColorIds.cardLight;
                break;
        }

        return colorIds;
    }

    /**
     * Returns the toolbar color.
     * 
     * @param transparent returns the transparent toolbar color when true
     */
    public static Integer getToolbarColor(Context context, boolean transparent) {
        // When transparent is true the theme does not matter and the preferences are not read at
        // all.
        Integer cid;
        if (transparent) {
            cid = ColorIds.toolbarTransparent;
        } else {
            switch (getThemeState(context).getTheme()) {
                case Dark:
                    cid = ColorIds.toolbarDark;
                    break;
                default:
                    cid = ColorIds.toolbarLight;
                    break;
            }
        }

        return cid;
    }

    /**
     * Returns the accent color.
     */
    public static int getAccentColor(Context context) {
        // Only Dark picks the dark accent id; every other theme, colorful ones included, gets the
        // light one.
        Integer colorIds;
        switch (getThemeState(context).getTheme()) {
            case Dark:
                colorIds = ColorIds.accentDark;
                break;
            default:
                colorIds = ColorIds.accentLight;
                break;
        }

        return colorIds;
    }

    /**
     * Returns the primary color.
     */
    public static int getPrimaryColor(Context context) {
        // Only Dark picks the dark primary id; all other themes share the light one.
        Integer colorIds;
        switch (getThemeState(context).getTheme()) {
            case Dark:
                colorIds = ColorIds.primaryDark;
                break;
            default:
                colorIds = ColorIds.primaryLight;
                break;
        }

        return colorIds;
    }

    /**
     * Returns the theme found in the preferences.
     */
    public static ThemeState getThemeState(Context context) {
        // Both preferences have defaults when absent: transparent is true, and the theme is Dark's
        // ordinal stored as the string "0". A stored string that is not numeric makes parseInt
        // throw NumberFormatException.
        final boolean transparent = SharedPrefs.getBoolean(context, "prefKeyThemeBackground", true);
        final int themeOrdinal = Integer.parseInt(SharedPrefs.getString(context, "theme", String.valueOf(Theme.Dark.ordinal())));
        return new ThemeState(Theme.fromOrdinal(themeOrdinal), transparent);
    }

    /**
     * Returns the proper color based on the current theme.
     */
    public static int getThemeAccent(Context context) {

        // Starts from the default accent, which Dark keeps because it falls to the default branch;
        // every other theme overwrites it.
        int accentColor = AppUtils.getColorCompat(context, AccentIds.accentDefault);

        Theme theme = getThemeState(context).getTheme();
        switch (theme) {
            case Pink:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentPink);
                break;
            case Blue:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentBlue);
                break;
            case Green:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentGreen);
                break;
            case Brown:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentBrown);
                break;
            case Gold:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentGold);
                break;
            case Silver:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentSilver);
                break;
            case Light:
                accentColor = AppUtils.getColorCompat(context, AccentIds.accentLight);
                break;
            default:
                break;
        }

        return accentColor;
    }

    /**
     * Returns the original accent with desired adjustment.
     * 
     * @param alpha
     * @param steps number of steps; lightens for Light and Silver, darkens for Dark and reduces saturation otherwise.
     */
    public static int adjustBrightness(Context context, int alpha, int steps) {
        final Theme theme = ThemeUtils.getThemeState(context).getTheme();

        final int oldColor = ThemeUtils.getThemeAccent(context);
        final int r = Color.red(oldColor);
        final int g = Color.green(oldColor);
        final int b = Color.blue(oldColor);
        final float[] hsv = new float[HsvChannel.COUNT];

        // hsv receives hue in [0, 360) and saturation and value in [0, 1].
        Color.RGBToHSV(r, g, b, hsv);

        final float saturation = hsv[HsvChannel.Saturation.ordinal()];
        final float value = hsv[HsvChannel.Value.ordinal()];
        switch (theme) {
            case Light:
            case Silver:
                // Make lighter
                final float step = (1.0f - value) / (HsvChannel.COUNT + 1);
                // The step is a quarter of the gap to full brightness, because COUNT + 1 is 4. For
                // example, value 0.6 with 2 steps gives 0.6 + 0.1 * 2 = 0.8, while 5 steps give
                // 1.1, which wrapUnit turns into about 0.1.
                hsv[HsvChannel.Value.ordinal()] = wrapUnit(value + step * steps);
                break;
            case Dark:
                // Make darker
                hsv[HsvChannel.Value.ordinal()] = wrapUnit(value - steps * 0.1f);
                break;
            default:
                // Make duller
                hsv[HsvChannel.Saturation.ordinal()] = wrapUnit(saturation - steps * 0.1f);
                break;

        }

        // The alpha argument replaces whatever alpha the accent had, since only its RGB channels
        // went into hsv.
        return Color.HSVToColor(alpha, hsv);
    }

    /**
     * Returns the style of the current theme with its background.
     */
    public static int getThemeStyle(Context context) {
        return getStyleForTheme(context, ThemeUtils.getThemeState(context).getTheme());
    }
    
    /**
     * Returns the corresponding R ID for the style of a theme with its background.
     */
    public static int getStyleForTheme(Context context, Theme theme) {
        int style = 0;
        
        // The transparent flag is read straight from the preferences here, with the same default
        // of true as getThemeState, rather than taken from a ThemeState.
        final boolean transparent = SharedPrefs.getBoolean(context, "prefKeyThemeBackground", true);
        
        switch (theme) {
            case Light:
                style = transparent ? ThemeBackgroundIds.bgLightTransparent : ThemeBackgroundIds.bgLightOpaque;
                break;
            case Dark:
                style = transparent ? ThemeBackgroundIds.bgDarkTransparent : ThemeBackgroundIds.bgDarkOpaque;
                break;
            case Pink:
                style = transparent ? ThemeBackgroundIds.bgPinkTransparent : ThemeBackgroundIds.bgPinkOpaque;
                break;
            case Blue:
                style = transparent ? ThemeBackgroundIds.bgBlueTransparent : ThemeBackgroundIds.bgBlueOpaque;
                break;
            case Green:
                style = transparent ? ThemeBackgroundIds.bgGreenTransparent : ThemeBackgroundIds.bgGreenOpaque;
                break;
            case Brown:
                style = transparent ? ThemeBackgroundIds.bgBrownTransparent : ThemeBackgroundIds.bgBrownOpaque;
                break;
            case Gold:
                style = transparent ? ThemeBackgroundIds.bgGoldTransparent : ThemeBackgroundIds.bgGoldOpaque;
                break;
            case Silver:
                style = transparent ? ThemeBackgroundIds.bgSilverTransparent : ThemeBackgroundIds.bgSilverOpaque;
                break;
        }

        return style;
    }
    

    /**
     * Returns true if the theme is dark.
     */
    public static boolean isDarkTheme() {
        // Reads through the application context from Common, so no Context parameter is needed;
        // only Dark yields true.
        boolean isDarkTheme = true;
        switch (ThemeUtils.getThemeState(Common.getAppContext()).getTheme()) {
            case Dark:
                break;
            default:
                isDarkTheme = false;
                break;
        }

        return isDarkTheme;
    }
}
