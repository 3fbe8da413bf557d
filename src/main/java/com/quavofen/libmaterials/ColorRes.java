/*
 * Gathers the dialog colour resource ids under one class: a dark and a light palette with the same
 * six roles, which are background, button, disabled button, content, item and title.
 */
package com.quavofen.libmaterials;

/**
 * Colours of the dialog palettes.
 */
public final class ColorRes {
    /**
     * Each value is the generated resource id, not a colour; it must go through Resources to get
     * the ARGB value.
     */
    public static final int darkBackground = R.color.darkBackground;
    public static final int darkButton = R.color.darkButton;
    public static final int darkButtonDisabled = R.color.darkButtonDisabled;
    public static final int darkContent = R.color.darkContent;
    public static final int darkItem = R.color.darkItem;
    public static final int darkTitle = R.color.darkTitle;
    public static final int lightBackground = R.color.lightBackground;
    public static final int lightButton = R.color.lightButton;
    public static final int lightButtonDisabled = R.color.lightButtonDisabled;
    public static final int lightContent = R.color.lightContent;
    public static final int lightItem = R.color.lightItem;
    public static final int lightTitle = R.color.lightTitle;
}
