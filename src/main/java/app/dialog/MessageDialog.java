/*
 * Builds and wires a themed message dialog with a title, content text and up to three buttons,
 * configured through the nested Builder. Builder.create passes the builder to the constructor,
 * which wraps the context in the light or dark style and copies colors, theme and alignments into
 * fields. It then inflates the layout, attaches click listeners and applies colors in that order,
 * because the later steps use the views stored during inflation. A color of 0 means unspecified
 * and is replaced by the theme's palette color.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavofen.libmaterials.IdRes;
import com.quavofen.libmaterials.LayoutRes;
import com.quavofen.libmaterials.StyleRes;
import com.quavofen.mylib.android.AppUtils;

public class MessageDialog extends MaterialDialog {
    /**
     * The builder's own context rather than the themed wrapper passed to super; it is used for
     * inflating the layout and resolving palette colors.
     */
    private Context context;
    private int positiveButtonColor;
    private int negativeButtonColor;
    private int neutralButtonColor;
    private int titleColor;
    private int contentColor;
    /**
     * Defaults that the constructor always overwrites with the builder's values.
     */
    private Theme theme = Theme.LIGHT;
    private Alignment titleAlignment = Alignment.LEFT;
    private Alignment contentAlignment = Alignment.LEFT;
    private Alignment buttonAlignment = Alignment.RIGHT;
    private LinearLayout buttonBar;
    /**
     * The view added by the last setCustomView call, kept so the next call can remove it first.
     */
    private View customView;

    private View rootView;
    private TextView contentView;
    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * Read at click time, so a callback set after construction still applies. When it is null,
     * clicks only dismiss the dialog, or do nothing for neutral.
     */
    private DialogCallback callback;

    /**
     * Collects dialog settings: title and positive text are fixed at construction, and the rest
     * have defaults and chainable setters. Fields with no setter keep their defaults, so content
     * is never parsed as HTML and the neutral button starts empty and hidden.
     */
    public static class Builder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String contentText = "";
        private Typeface titleTypeface;
        private Typeface buttonTypeface;
        private Typeface contentTypeface;
        private boolean contentHtml = false;
        private String negativeText = "";
        private String neutralText = "";
        private int positiveButtonColor = 0; // Unspecified
        private int negativeButtonColor = 0;
        private int neutralButtonColor = 0;
        private int titleColor = 0;
        private int contentColor = 0;
        /**
         * These values go to TextView.setTextSize(float), so they are in scaled pixels.
         */
        private int titleTextSize = 20;
        private int contentTextSize = 14;
        private int buttonTextSize = 12;
        private boolean darkTheme = false;
        private Alignment titleAlignment = Alignment.LEFT;
        private Alignment contentAlignment = Alignment.LEFT;
        private Alignment buttonAlignment = Alignment.RIGHT;
        private int layoutRes = LayoutRes.messageDialogLayout;

        /**
         * Loads the medium font once per builder. If loading throws, the stack trace is printed
         * and the font stays null.
         */
        public Builder(Context context, String title, String positiveText) {
            super();
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
            this.buttonTypeface = null;
            try {
                this.buttonTypeface = Typeface.createFromAsset(context.getResources().getAssets(),
                        "fonts/Roboto-Medium.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assigned after the try, so title and content share either the loaded font or null; a
            // later setButtonTypeface call changes only the buttons.
            this.titleTypeface = this.buttonTypeface;
            this.contentTypeface = this.titleTypeface;
        }
        public int getLayoutRes() {
            return layoutRes;
        }
        public Builder setTitleAlignment(Alignment titleAlignment) {
            this.titleAlignment = titleAlignment;
            return this;
        }
        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }
        public Builder setButtonTypeface(Typeface buttonTypeface) {
            this.buttonTypeface = buttonTypeface;
            return(this);
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return(this);
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return(this);
        }
        /**
         * The argument becomes the dialog's message passed to onConfirm. The text shown in the
         * content view comes from setContentText instead.
         */
        public MessageDialog create(String contentText) {
            return(new MessageDialog(this, contentText));
        }

        public Builder setDarkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return(this);
        }
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }
        public Builder setContentColor(int contentColor) {
            AppUtils.logDebug(String.format("cotentColor=%x", contentColor));
            this.contentColor = contentColor;
            return this;
        }

        public Builder setContentText(String text) {
            this.contentText = text;
            return this;
        }

        public Builder setButtonTextSize(int textSize) {
            this.buttonTextSize = textSize;
            return this;
        }
    }

    protected MessageDialog(Builder builder, String contentText) {
        // The style is chosen here because the themed context must reach super before any field is
        // set. The dark flag uses messageDialogDark and light uses messageDialogLight.
        super(new ContextThemeWrapper(builder.context, builder.darkTheme ? StyleRes.messageDialogDark : StyleRes.messageDialogLight));
        AppUtils.logDebugWithTag("DebugSA/DlgMsg1", "");
        setMessage(contentText);
        context = builder.context;
        this.theme = builder.darkTheme ? Theme.DARK : Theme.LIGHT;
        this.positiveButtonColor = builder.positiveButtonColor;
        this.negativeButtonColor = builder.negativeButtonColor;
        this.neutralButtonColor = builder.neutralButtonColor;
        this.titleColor = builder.titleColor;
        this.contentColor = builder.contentColor;
        this.titleAlignment = builder.titleAlignment;
        this.contentAlignment = builder.contentAlignment;
        this.buttonAlignment = builder.buttonAlignment;
        // inflateView must run first, because setupButtons and applyTextColors dereference the
        // views it stores. It in turn reads the theme and colors copied above when it colors the
        // positive button.
        inflateView(builder);
        setupButtons();
        applyTextColors();
    }

    /**
     * Resolves each color: a nonzero field wins, otherwise the theme palette's primary color is
     * used. For example, contentColor 0 under Theme.DARK gives DarkColors.CONTENT. The background
     * always comes from the palette.
     */
    private void applyTextColors() {
        int contentCol = contentColor;
        String hint = "specified";
        if (contentCol == 0) {
            if (theme == Theme.LIGHT) {
                contentCol = LightColors.CONTENT.getPrimaryColor(context);
                hint = "light";
            } else {
                contentCol = DarkColors.CONTENT.getPrimaryColor(context);
                hint = "dark";
            }
        }
        // The hint only labels the log line with where the content color came from.
        AppUtils.logDebug("contentCol=" + contentCol + " " + hint);
        titleView.setTextColor(titleColor == 0 ? (theme == Theme.LIGHT ? LightColors.TITLE.getPrimaryColor(context) : DarkColors.TITLE.getPrimaryColor(context)) : titleColor);
        contentView.setTextColor(contentCol);
        // Delegated so that the positive button's color also reflects whether it is enabled.
        applyPositiveTextColor();
        negativeButton.setTextColor(negativeButtonColor == 0 ? (theme == Theme.LIGHT ? LightColors.BUTTON.getPrimaryColor(context) : DarkColors.BUTTON.getPrimaryColor(context)) : negativeButtonColor);
        neutralButton.setTextColor(neutralButtonColor == 0 ? (theme == Theme.LIGHT ? LightColors.BUTTON.getPrimaryColor(context) : DarkColors.BUTTON.getPrimaryColor(context)) : neutralButtonColor);
        // The layout must contain a LinearLayout with this id, or the cast or the
        // setBackgroundColor call fails.
        LinearLayout background = (LinearLayout) rootView.findViewById(IdRes.dialogBackground);
        background.setBackgroundColor(theme == Theme.LIGHT ? LightColors.Background.getPrimaryColor(context) : DarkColors.Background.getPrimaryColor(context));
    }

    /**
     * Uses the palette's primary color when the button is enabled and the secondary color when it
     * is disabled, unless a nonzero positiveButtonColor overrides both states.
     */
    private void applyPositiveTextColor() {
        if (positiveButton == null)
            return;
        boolean isEnabled = positiveButton.isEnabled();
        int color;
        if (positiveButtonColor == 0) {
            color = (theme == Theme.LIGHT ? isEnabled ? LightColors.BUTTON.getPrimaryColor(context) : LightColors.BUTTON.getSecondaryColor(context) : isEnabled ? DarkColors.BUTTON.getPrimaryColor(context) : DarkColors.BUTTON.getSecondaryColor(context));
        } else {
            color = positiveButtonColor;
        }
        positiveButton.setTextColor(color);
    }

    /**
     * Enable or disable positive button.
     */
    private void setPositiveEnabled(boolean enabled) {
        // The color is re-applied after toggling so the text matches the new state.
        if (positiveButton == null) {
            return;
        }
        positiveButton.setEnabled(enabled);
        applyPositiveTextColor();
    }

    private void styleButton(Button button,
                            String text,
                            int textSize, Typeface typeface) {
        if (button == null) {
            return;
        }
        button.setText(text);
        button.setTextSize(textSize);
        button.setTypeface(typeface);
        // Empty or null text hides the button with GONE, so it takes no space in the button bar.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets text, size, typeface and visibility on the title or content view; with contentHtml the
     * markup is parsed before it is shown.
     */
    @SuppressLint("NewApi")
    private void styleText(TextView view,
                          String text,
                          int textSize, Typeface typeface,
                          boolean contentHtml) {
        // Html.fromHtml(String, int) exists from API 24 on. FROM_HTML_MODE_LEGACY matches the
        // one-argument form used below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if (contentHtml) {
                view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                AppUtils.logDebug("html=" + Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            }
            else {
                view.setText(text);
                AppUtils.logDebug("std=" + text);
            }
        } else {
            if (contentHtml) {
                view.setText(Html.fromHtml(text));
                AppUtils.logDebug("html=" + Html.fromHtml(text));
            }
            else {
                view.setText(text);
                AppUtils.logDebug("std=" + text);
            }
        }
        view.setTextSize(textSize);
        // A null typeface, as when font loading failed, keeps the view's current typeface.
        if (typeface != null)
            view.setTypeface(typeface);
        // Empty or null text hides the view with GONE.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void inflateView(Builder builder) {
        AppUtils.logDebugWithTag("DebugSA/DlgMsg1", "");
        // Inflated with no parent; the tree is attached to the dialog only by the setView call at
        // the end.
        rootView = LayoutInflater.from(context).inflate(builder.getLayoutRes(), null);
        titleView = (TextView) rootView.findViewById(IdRes.title);
        styleText(titleView, builder.title, builder.titleTextSize, builder.titleTypeface, false);

        contentView = (TextView) rootView.findViewById(IdRes.content);
        styleText(contentView, builder.contentText, builder.contentTextSize, builder.contentTypeface, builder.contentHtml);

        positiveButton = (Button) rootView.findViewById(IdRes.positiveButton);
        styleButton(positiveButton, builder.positiveText, builder.buttonTextSize, builder.buttonTypeface);
        // Colors the positive button for its enabled state, which relies on the constructor having
        // already set theme, context and positiveButtonColor.
        setPositiveEnabled(true);
        negativeButton = (Button) rootView.findViewById(IdRes.negativeButton);
        styleButton(negativeButton, builder.negativeText, builder.buttonTextSize, builder.buttonTypeface);
        neutralButton = (Button) rootView.findViewById(IdRes.neutralButton);
        styleButton(neutralButton, builder.neutralText, builder.buttonTextSize, builder.buttonTypeface);
        buttonBar = (LinearLayout) rootView.findViewById(IdRes.buttonBar);
        // The horizontal alignment is combined with vertical centering; for example, RIGHT gives
        // RIGHT | CENTER_VERTICAL for the button bar.
        buttonBar.setGravity(gravityOf(buttonAlignment) | Gravity.CENTER_VERTICAL);
        titleView.setGravity(gravityOf(titleAlignment) | Gravity.CENTER_VERTICAL);
        contentView.setGravity(gravityOf(contentAlignment) | Gravity.CENTER_VERTICAL);
        super.setView(rootView);
    }

    /**
     * Define callback for dialog.
     */
    public MessageDialog setCallback(DialogCallback callback) {
        this.callback = callback;
        return(this);
    }

    /**
     * Set the custom view
     * @param view The custom view
     * @return This dialog.
     */
    public MessageDialog setCustomView(View view) {
        // A null view is ignored, and any current custom view stays in place.
        if (view == null)
            return this;
        final ViewGroup parent = (ViewGroup) titleView.getParent();
        // Weight 1 lets the view fill the remaining space in a LinearLayout parent; params of any
        // other type are left unchanged.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1.0f;
        }
        // Removing the previous view first keeps a single custom view and keeps index 2 pointing
        // at the same slot.
        if (customView != null)
            parent.removeView(customView);
        customView = view;
        // addView throws if the title's parent holds fewer than two children at this point.
        parent.addView(view, 2);
        return this;
    }

    /**
     * Only the positive button is null-checked here, so the layout must provide the negative and
     * neutral buttons.
     */
    protected void setupButtons() {
        AppUtils.logDebugWithTag("DebugSA/DlgMsg1", "");
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the stored message, then dismisses the dialog whether or not a
                    // callback is set.
                    if (callback != null) {
                        callback.onConfirm(getMessage());
                    }
                    dismiss();
                }
            });
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports onCancel, then dismisses the dialog whether or not a callback is set.
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        // The neutral button keeps the dialog open
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onNeutral();
                }
            }
        });
    }

}
