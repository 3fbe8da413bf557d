/*
 * Abstract AlertDialog base that supplies the shared vocabulary for dialogs: a stored message
 * string, a callback interface for three buttons, alignment and theme choices, and per-theme
 * palettes of color resources. Subclasses set the message, which MessageDialog's positive button
 * passes to onConfirm. Alignment values are turned into Gravity flags through gravityOf. Palette
 * entries resolve their resource ids to color values through AppUtils.getColorCompat each time a
 * getter is called.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

import com.quavofen.libmaterials.ColorRes;
import com.quavofen.mylib.android.AppUtils;

abstract public class MaterialDialog extends AlertDialog {
    /**
     * Starts empty rather than null, so onConfirm receives an empty string when no message was
     * set.
     */
    private String message= "";

    // Callback for button clicked.
    public interface DialogCallback {
        /**
         * Receives the dialog's current message when the confirming button is clicked.
         */
        void onConfirm(String msg);
        void onNeutral();
        void onCancel();
    }
    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum Theme {
        LIGHT,
        DARK
    }
    /**
     * Each entry holds a primary and a secondary color resource, and entries built with one id use
     * it for both. MessageDialog uses BUTTON's secondary color for a disabled positive button and
     * primary colors everywhere else.
     */
    public enum LightColors {
        TITLE (ColorRes.lightTitle), CONTENT(ColorRes.lightContent), ITEM(ColorRes.lightItem),
        BUTTON(ColorRes.lightButton, ColorRes.lightButtonDisabled),
        Background(ColorRes.lightBackground);

        final int primaryColorResId;
        final int secondaryColorResId;
        public int getPrimaryColor(Context context) {
            return AppUtils.getColorCompat(context, primaryColorResId);
        }
        public int getSecondaryColor(Context context) {
            return AppUtils.getColorCompat(context, secondaryColorResId);
        }
        LightColors(int colorResIdPrimary) {
            this(colorResIdPrimary, colorResIdPrimary);
        }
        LightColors(int colorResIdPrimary, int colorResIdSecondary) {
            this.primaryColorResId = colorResIdPrimary;
            this.secondaryColorResId = colorResIdSecondary;
        }
    }
    /**
     * Matches LightColors entry for entry for the dark theme, so callers pick the constant with
     * the same name according to the Theme.
     */
    public enum DarkColors {
        TITLE (ColorRes.darkTitle), CONTENT(ColorRes.darkContent), ITEM(ColorRes.darkItem),
        BUTTON(ColorRes.darkButton, ColorRes.darkButtonDisabled),
        Background(ColorRes.darkBackground);

        final int primaryColorResId;
        final int secondaryColorResId;
        public int getPrimaryColor(Context context) {
            return AppUtils.getColorCompat(context, primaryColorResId);
        }
        public int getSecondaryColor(Context context) {
            return AppUtils.getColorCompat(context, secondaryColorResId);
        }
        DarkColors(int colorResIdPrimary) {
            this(colorResIdPrimary, colorResIdPrimary);
        }
        DarkColors(int colorResIdPrimary, int colorResIdSecondary) {
            this.primaryColorResId = colorResIdPrimary;
            this.secondaryColorResId = colorResIdSecondary;
        }

    }

    protected String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    protected MaterialDialog (Context context) {
        super(context);
    }


    /**
     * Every Alignment constant has a case, so any non-null argument replaces the NO_GRAVITY
     * default. A null argument makes the enum switch throw NullPointerException. For example,
     * CENTER maps to Gravity.CENTER.
     */
    static public int gravityOf(Alignment alignment) {
        int gravity = Gravity.NO_GRAVITY;
        switch(alignment) {
            case LEFT:
                gravity = Gravity.LEFT;
                break;
            case CENTER:
                gravity = Gravity.CENTER;
                break;
            case RIGHT:
                gravity = Gravity.RIGHT;
                break;
        }
        return(gravity);
    }


}
