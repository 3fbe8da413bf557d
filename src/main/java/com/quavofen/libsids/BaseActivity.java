/*
 * Applies the current theme, inflates the main layout, hosts a fragment and reacts to in-app
 * broadcasts. onCreate sets the theme before inflation, registers actionReceiver for four actions
 * and builds ProgressHolder once the layout exists, and onDestroy unregisters that receiver.
 * Progress values arrive by broadcast and pass through updateProgress and sendProgressMessage to
 * handler, whose MessageHandler applies them to the progress bar on the main thread. The
 * overridden finish closes at once when the theme changed, but for non-paid list types with
 * confirm-on-exit it shows a dialog carrying an ad and closes only on confirm. onResume hands off
 * to AppStartupHelper when the theme state recorded by applyTheme no longer matches.
 */
package com.quavofen.libsids;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.kit.ads.core.AdLog;
import ads.AdConfig;
import ads.AdUnit;
import ads.BaseAd;
import app.dialog.MaterialDialog;
import app.dialog.MaterialDialog.DialogCallback;
import app.dialog.MessageDialog;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;
import store.market.AppStoreType;

public class BaseActivity extends AppCompatActivity implements BroadcastActions {
    /**
     * Bundle key written by sendProgressMessage and read by MessageHandler, so both sides must
     * keep using this same field.
     */
    private String
        progressKey = "ProgressVal";

    /**
     * Snapshot taken in applyTheme and compared by hasThemeChanged; it stays null until onCreate
     * has run.
     */
    private ThemeState themeState;

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper; it is null before
     * onCreate.
     */
    protected Handler handler;

    /**
     * Wraps the layout's progress bar. The constructor looks the bar up with findViewById, so it
     * can only be built after setContentView has inflated the layout.
     */
    class ProgressHolder {
        private ProgressBar progressBar;

        private Context context;

        ProgressHolder(Context context) {
            this.context = context;
            setupProgressBar();
        }

        /**
         * Gives the bar two drawables: a light gray animated one used while indeterminate, and a
         * white rectangle clipped from the left for determinate progress. ClipDrawable shows a
         * share of its width set by the bar's level, so with the default max of 100 a progress of
         * 25 reveals the left quarter.
         */
        private void setupProgressBar() {
            progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
            final Resources resources = progressBar.getResources();
            // The stroke width comes from a dimension resource already converted to pixels.
            int strokeWidth = resources.getDimensionPixelSize(DimenIds.progressStrokeWidth);
            fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable.Builder builder
                    = new fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable.Builder(context);
            builder.color(Color.LTGRAY);
            builder.strokeWidth(strokeWidth);
            fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable smoothProgressBarDrawable
                    = builder.build();
            progressBar.setIndeterminateDrawable(smoothProgressBarDrawable);

            ShapeDrawable shape = new ShapeDrawable();
            shape.setShape(new RectShape());
            shape.getPaint().setColor(Color.WHITE);
            ClipDrawable clipProgressDrawable = new ClipDrawable(shape, android.view.Gravity.LEFT,
                    ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(clipProgressDrawable);
        }

        public void setProgress(int value) {
            progressBar.setProgress(value);
        }
    }

    /**
     * Stays null until onCreate builds it; updateProgress drops any value that arrives before
     * then.
     */
    protected ProgressHolder progressHolder;


    /**
     * Runs on the looper of the thread that created it, the main thread in onCreate, so the
     * progress bar is only touched from the UI thread. Only ProgressVal messages act; the other
     * types fall to the default branch and are ignored.
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message code is mapped back to a constant by position, so any what outside 0..3
            // throws ArrayIndexOutOfBoundsException here.
            MessageType messageType = MessageType.fromOrdinal(msg.what);
            switch (messageType) {
                case ProgressVal:
                    int progress = msg.getData().getInt(progressKey);
                    progressHolder.setProgress(progress);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * fromOrdinal and the message codes depend on declaration order, so inserting or reordering
     * constants changes which branch a message takes.
     */
    enum MessageType {
        ProgressVal,
        TouchActionUp,
        ReqShareIntent,
        RetrieveDataStart;

        public static MessageType fromOrdinal(int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * Shown for CONFIRM_FUNCTION_FOR_PAID broadcasts. Confirming calls finishWithCode, which goes
     * to the framework finish and so skips the theme and confirm checks in the overridden finish.
     */
    private void showExitDialog() {
        final Resources res = getResources();
        final String content = res.getString(StringRes.exitMessage);
        final String title   = res.getString(StringRes.exitTitle);
        final String negTxt  = res.getString(StringRes.negativeLabel);

        final boolean isDark  = ThemeUtils.isDarkTheme();
        final int titleColor  = AppUtils.getColorCompat(this, AccentIds.titleColor);
        final int contentColor= AppUtils.getColorCompat(this, AccentIds.contentColor);

        MessageDialog.Builder builder = new MessageDialog.Builder(this, null, title);
        builder.setNegativeText(negTxt);
        builder.setDarkTheme(isDark);
        builder.setButtonTypeface(null);
        builder.setTitleTextSize(20);
        builder.setTitleAlignment(MaterialDialog.Alignment.LEFT);
        builder.setContentText(content);
        builder.setContentTextSize(10);
        builder.setButtonTextSize(12);
        builder.setTitleColor(titleColor);
        builder.setContentColor(contentColor);
        // All three dialogs in this class are created with this same tag.
        MessageDialog dialog = builder.create("tagDlgExit");
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(String tag) {
                finishWithCode(4);
            }

            @Override public void onNeutral() {}

            @Override public void onCancel() {}
        });
        dialog.show();
    }

    /**
     * Shown by finish for non-paid list types when confirm-on-exit is on, leaving the activity
     * open until the user confirms. The title joins app name and version with ": ", for example
     * "App: 1.0", and the content is a single space so the body is the ad view.
     */
    private void showConfirmDialog() {
        final boolean isDark   = ThemeUtils.isDarkTheme();
        final int titleColor   = AppUtils.getColorCompat(this, AccentIds.titleColor);
        final int contentColor = AppUtils.getColorCompat(this, AccentIds.contentColor);
        final Resources res    = getResources();
        final String appName   = res.getString(StringRes.appLabel);
        final String version   = res.getString(StringRes.versionLabel);
        final String heading   = res.getString(StringRes.confirmHeading);
        final String negTxt    = res.getString(StringRes.negativeLabel);
        final String title     = appName + ": " + version;
        final String content   = " ";

        MessageDialog.Builder builder = new MessageDialog.Builder(this, title, heading);
        builder.setNegativeText(negTxt);

        builder.setDarkTheme(isDark);
        builder.setButtonTypeface(null);
        builder.setTitleTextSize(20);
        builder.setTitleAlignment(MaterialDialog.Alignment.LEFT);
        builder.setContentText(content);
        builder.setContentTextSize(10);
        builder.setButtonTextSize(12);
        builder.setTitleColor(titleColor);
        builder.setContentColor(contentColor);
        MessageDialog dialog = builder.create("tagDlgExit");

        // A fresh small ad view in the Dark config for adUnitBannerSecondary is built each time the
        // dialog is shown and becomes its custom view.
        AdLog adLog = Common.getAdLog();
        BaseAd ad = adLog.createAd(this);
        AdConfig theme = AdConfig.Dark;
        AdUnit adUnit = Common.getAdUnitBannerSecondary();
        BaseAd.AdSize2 adSize = BaseAd.AdSize2.Small;
        View adsContainer = ad.createAdViewWithSize(adUnit, null, theme, adSize);
        dialog.setCustomView(adsContainer);

        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(String tag) {
                // Must go straight to the framework finish; calling the overridden finish here
                // would land in the same branch and show this dialog again.
                finishWithCode(4);
            }

            @Override public void onNeutral() {}

            @Override public void onCancel() {}
        });
        dialog.show();
    }

    /**
     * Handles INTRODUCE_PAID_VERSION broadcasts by opening the contact entry from Common in the
     * store type Common reports.
     */
    private void openContactPage() {
        final String contactInfo = Common.getContactInfo();
        final AppStoreType storeType = Common.getStoreType();
        AppUtils.openInStore(this, contactInfo, storeType);
    }

    /**
     * Bundle.getInt returns 0 when the key is missing, so a broadcast without the extra resets the
     * bar to 0.
     */
    private void handleProgressIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        int progressVal = bundle.getInt("keyIntentProgressVal");
        updateProgress(progressVal);
    }

    /**
     * Builds a package: URI from the extra, such as package:com.example.app, and starts the system
     * delete action, which asks the user to uninstall that package.
     */
    private void handleUninstallIntent(Intent intent) {
        String packageName = intent.getStringExtra("keyIntentUninstallPackage");
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent uninstallIntent
                = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
    }

    /**
     * Registered in onCreate as not exported, so other apps cannot deliver to it. Each of the four
     * actions goes to one handler; any other action is ignored.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PROGRESS_VAL)) {
                handleProgressIntent(intent);
            } else if (action.equals(PACKAGE_UNINSTALL)) {
                handleUninstallIntent(intent);
            } else if (action.equals(INTRODUCE_PAID_VERSION)) {
                openContactPage();
            } else if (action.equals(CONFIRM_FUNCTION_FOR_PAID)) {
                showExitDialog();
            }
        }
    };

    /**
     * Only logs the code before calling the framework finish; it is the path every branch uses to
     * close without re-entering the overridden finish.
     */
    private void finishWithCode(int code) {
        AppUtils.logDebug("finish! " + code);
        super.finish();
    }

    /**
     * The progress is stored under progressKey, which is the key MessageHandler reads.
     */
    private void sendProgressMessage(int progress) {
        // A new Message has what 0, the ProgressVal ordinal, which is how MessageHandler picks the
        // progress branch.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(progressKey, progress);
        msg.setData(bundle);
        // Delivery is queued on handler's looper, so the bar updates after the current main-thread
        // work returns.
        handler.sendMessage(msg);
    }

    /**
     * Runs on every onStart. ColorDrawable(0) is fully transparent, and the title is blanked on
     * both the activity and the action bar and then hidden.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        Drawable bgDrawable = new ColorDrawable(0);
        actionBar.setBackgroundDrawable(bgDrawable);
        setTitle("");
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("");
    }

    /**
     * Records the theme state that hasThemeChanged compares later. It must run before
     * setContentView so the layout inflates with this theme.
     */
    private void applyTheme() {
        themeState = ThemeUtils.getThemeState(this);
        int theme = ThemeUtils.getThemeStyle(this);
        super.setTheme(theme);
    }

    // True when the theme state has changed since this activity applied its theme.
    public boolean hasThemeChanged() {
        ThemeState currentState = ThemeUtils.getThemeState(this);
        return currentState.differsFrom(themeState);
    }

    /**
     * Entry point for progress values, including those from broadcasts; it does nothing until
     * progressHolder exists.
     */
    public void updateProgress(int progress) {
        if (progressHolder == null) {
            return;
        }

        sendProgressMessage(progress);
    }

    /**
     * Three paths: a changed theme closes without asking; a non-paid list type with
     * confirm-on-exit opens showConfirmDialog and keeps the activity open; anything else closes.
     * If deciding throws, for example because Common has no list type yet, the exception is
     * printed and the framework finish still runs.
     */
    @Override
    public void finish() {
        try {
            if (hasThemeChanged()) {
                super.finish();
                finishWithCode(0);
            } else if ((! Common.getListType().isPaid()) && (Common.isConfirmOnExit())) {
                showConfirmDialog();
            } else {
                finishWithCode(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.logDebug("Start...");
        // The theme goes first, then the compat delegate's setup in super.onCreate, then the
        // layout. ProgressHolder below needs the layout already inflated.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main);
        handler = new MessageHandler();
        // The filter must list every action actionReceiver handles; an action not added here never
        // reaches the receiver.
        IntentFilter filter = new IntentFilter(PROGRESS_VAL);
        filter.addAction(PACKAGE_UNINSTALL);
        filter.addAction(INTRODUCE_PAID_VERSION);
        filter.addAction(CONFIRM_FUNCTION_FOR_PAID);
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        progressHolder = new ProgressHolder(this);

        // Subclasses override createFragment; returning null keeps just the inflated layout with
        // no fragment.
        Fragment fragment = createFragment();
        if (null != fragment) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Uses the platform FragmentManager and places the fragment in the window's content
            // container.
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        }

        AppUtils.logDebug("done.");
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        AppUtils.logCaller();
        if (actionReceiver != null) {
            AppUtils.logDebug("receiver unregister");
            unregisterReceiver(actionReceiver);
        } else {
            AppUtils.logDebug("receiver null");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        AppUtils.logCaller();
        super.onResume();

        // A theme changed elsewhere while this activity was paused triggers a rebuild so the new
        // theme is applied.
        if (hasThemeChanged()) {
            AppStartupHelper.recreateActivity(this);
        }
    }

    @Override
    protected void onStart() {
        AppUtils.logCaller();
        super.onStart();
        setupActionBar();
    }

    /**
     * Default fragment for this activity; subclasses return their own or null.
     */
    protected Fragment createFragment() {
        return new AppListFragment();
    }

    /**
     * Confirming stores prefKeyPrivatePolicyDone as true through the application context; cancel
     * and neutral store nothing, so the flag stays unset.
     */
    protected void showPrivacyPolicy() {
        final Resources res = getResources();
        final String title   = res.getString(StringRes.privacyTitle);
        final String content = res.getString(StringRes.privacyMessage);
        final String heading = res.getString(StringRes.privacyHeading);
        final String negTxt  = res.getString(StringRes.privacyCancel);

        final boolean isDark  = ThemeUtils.isDarkTheme();
        final int titleColor  = AppUtils.getColorCompat(this, AccentIds.titleColor);
        final int contentColor= AppUtils.getColorCompat(this, AccentIds.contentColor);

        MessageDialog.Builder builder = new MessageDialog.Builder(this, title, heading);
        builder.setNegativeText(negTxt);
        builder.setDarkTheme(isDark);
        builder.setButtonTypeface(null);
        builder.setTitleTextSize(20);
        builder.setTitleAlignment(MaterialDialog.Alignment.LEFT);
        builder.setContentText(content);
        builder.setContentTextSize(10);
        builder.setButtonTextSize(12);
        builder.setTitleColor(titleColor);
        builder.setContentColor(contentColor);
        MessageDialog dialog = builder.create("tagDlgExit");
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(String tag) {
                SharedPrefs.putBoolean(Common.getAppContext(), "prefKeyPrivatePolicyDone", true);
            }

            @Override public void onNeutral() {}

            @Override public void onCancel() {}
        });
        dialog.show();
    }

}
