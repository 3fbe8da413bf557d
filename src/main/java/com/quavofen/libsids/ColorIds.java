/*
 * Holds drawable ids for the list rows and the menu, mostly in dark and light pairs such as
 * accentDark and accentLight, plus toolbarTransparent, default_icon and uninstall_checked.
 */
package com.quavofen.libsids;

/**
 * Drawables (icons of the list rows and the menu), despite the class name.
 */
public final class ColorIds {
    /**
     * Most field names drop the underscores of the resource names, as R.drawable.accent_dark
     * becomes accentDark, so searching for the file name will not find the field.
     */
    public static final int accentDark = R.drawable.accent_dark;
    public static final int accentLight = R.drawable.accent_light;
    public static final int backgroundDark = R.drawable.background_dark;
    public static final int backgroundLight = R.drawable.background_light;
    public static final int cardDark = R.drawable.card_dark;
    public static final int cardLight = R.drawable.card_light;
    public static final int default_icon = R.drawable.default_icon;
    public static final int menuIcon = R.drawable.menu_icon;
    public static final int menuIconDark = R.drawable.menu_icon_dark;
    public static final int primaryDark = R.drawable.primary_dark;
    public static final int primaryLight = R.drawable.primary_light;
    public static final int toolbarDark = R.drawable.toolbar_dark;
    public static final int toolbarLight = R.drawable.toolbar_light;
    public static final int toolbarTransparent = R.drawable.toolbar_transparent;
    public static final int uninstall_checked = R.drawable.uninstall_checked;
}
