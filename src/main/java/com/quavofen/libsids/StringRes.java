/*
 * Gathers the string resource ids used across the screens and dialogs, so callers write
 * StringRes.appName instead of going to R. Each value is an id to pass to getString, not the text
 * itself, and a renamed string breaks compilation here.
 */
package com.quavofen.libsids;

/**
 * Strings.
 */
public final class StringRes {
    /**
     * Field names copy the resource names exactly, upper case and underscores included, so these
     * read R.string.CATEGORY_APPEARANCE and R.string.CATEGORY_GENERAL.
     */
    public static final int CATEGORY_APPEARANCE = R.string.CATEGORY_APPEARANCE;
    public static final int CATEGORY_GENERAL = R.string.CATEGORY_GENERAL;
    public static final int appLabel = R.string.appLabel;
    public static final int appName = R.string.appName;
    public static final int appNotFoundText = R.string.appNotFoundText;
    public static final int bitmapNullText = R.string.bitmapNullText;
    public static final int bodyIntro = R.string.bodyIntro;
    public static final int confirmHeading = R.string.confirmHeading;
    public static final int disabledButtonLabel = R.string.disabledButtonLabel;
    public static final int disabledMessage = R.string.disabledMessage;
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitTitle = R.string.exitTitle;
    public static final int feedbackText = R.string.feedbackText;
    public static final int helpFeedbackSummary = R.string.helpFeedbackSummary;
    public static final int instructionsDefault = R.string.instructionsDefault;
    public static final int instructionsHtml = R.string.instructionsHtml;
    public static final int instructionsPaidOrUninstall = R.string.instructionsPaidOrUninstall;
    public static final int negativeLabel = R.string.negativeLabel;
    public static final int privacyCancel = R.string.privacyCancel;
    public static final int privacyHeading = R.string.privacyHeading;
    public static final int privacyMessage = R.string.privacyMessage;
    public static final int privacyTitle = R.string.privacyTitle;
    public static final int shortcutCreatedText = R.string.shortcutCreatedText;
    /**
     * Most sort_ names come in pairs for the two directions of one key: alpha_a and alpha_z,
     * duration_long and duration_short, risk_high and risk_low, size_big and size_small. The
     * active_proc and active_service pair instead names two keys.
     */
    public static final int sort_active_proc = R.string.sort_active_proc;
    public static final int sort_active_service = R.string.sort_active_service;
    public static final int sort_alpha_a = R.string.sort_alpha_a;
    public static final int sort_alpha_z = R.string.sort_alpha_z;
    public static final int sort_duration_long = R.string.sort_duration_long;
    public static final int sort_duration_short = R.string.sort_duration_short;
    public static final int sort_risk_high = R.string.sort_risk_high;
    public static final int sort_risk_low = R.string.sort_risk_low;
    public static final int sort_size_big = R.string.sort_size_big;
    public static final int sort_size_small = R.string.sort_size_small;
    public static final int storeLabel = R.string.storeLabel;
    public static final int subjectPrefix = R.string.subjectPrefix;
    public static final int updateInfoHtml = R.string.updateInfoHtml;
    public static final int versionLabel = R.string.versionLabel;
}
