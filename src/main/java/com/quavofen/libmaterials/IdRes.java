/*
 * Collects the view ids shared by the dialog and house message layouts, so code finds its views
 * with findViewById(IdRes.title) and the like.
 */
package com.quavofen.libmaterials;

/**
 * View ids of the dialog and house message layouts.
 */
public final class IdRes {
    /**
     * An id that is not in the inflated layout makes findViewById return null.
     */
    public static final int buttonBar = R.id.buttonBar;
    public static final int content = R.id.content;
    public static final int descriptionText = R.id.descriptionText;
    public static final int dialogBackground = R.id.dialogBackground;
    public static final int emailButton = R.id.emailButton;
    public static final int iconButton = R.id.iconButton;
    public static final int negativeButton = R.id.negativeButton;
    public static final int neutralButton = R.id.neutralButton;
    public static final int positiveButton = R.id.positiveButton;
    public static final int shareButton = R.id.shareButton;
    public static final int title = R.id.title;
}
