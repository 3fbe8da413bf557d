/*
 * Shows a dialog for an app entry and, when the user confirms, places a launcher shortcut for that
 * app on the home screen. showDialog stores the context and entry in fields that the click
 * listener and createShortcut read later, so it must run before any click is handled. On the
 * primary button, unpaid list types get a broadcast for the paid version, and paid ones go through
 * createShortcut. createShortcut finds the package's launcher activity, loads its icon as a bitmap
 * and calls installShortcut. installShortcut sends the launcher broadcast when it can and
 * broadcasts a crouton message with the outcome on every path.
 */
package com.quavofen.libsids;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.quavofen.libsids.loader.AppEntry;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.DrawableUtils;

import java.util.List;

/**
 * Creates a shortcut.
 * 
 */
public class ShortcutCreator {
    /**
     * The entry, context and lazily created dialog persist between showDialog and the button click
     * that acts on them.
     */
    private AppEntry entry;
    private InfoDialog dialog;
    private Context context;

    /**
     * Creates a home screen shortcut for the current entry.
     */
    private void createShortcut() {
        AppUtils.logCaller();

        AppEntry entry = getEntry();
        if (entry == null) {
            return;
        }

        final String packageName = entry.getPackageName();

        final ActivityInfo info = findLauncherActivity(context, packageName);

        final AppIconLoader appIconLoader = new AppIconLoader();

        // The icon comes from the launcher activity's own resources at launcher density, not from
        // the entry's icon shown in the dialog.
        Drawable drawable = appIconLoader.getAppIcon(getContext(), info);

        Bitmap bmp = DrawableUtils.toBitmap(drawable);

        // installShortcut looks up the launcher activity again and reports a null bitmap or a
        // missing activity itself.
        installShortcut(getContext(), packageName, bmp);
    }

    /**
     * Returns the launcher activity for a package.
     */
    private ActivityInfo findLauncherActivity(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ActivityInfo info = null;

        // Queries every activity that answers MAIN/LAUNCHER across installed packages and keeps
        // the first one whose package matches; if none match, null is returned.
        List<ResolveInfo> items = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo item : items) {
            ActivityInfo tempInfo = item.activityInfo;
            if (tempInfo.packageName.equals(packageName)) {
                info = tempInfo;
                break;
            }
        }

        return info;
    }

    private AppEntry getEntry() {
        return entry;
    }
    
    private Context getContext() {
        return context;
    }

    private void setEntry(AppEntry entry) {
        this.entry = entry;
    }
    
    private void setContext(Context context) {
        this.context = context;
    }
    
    public void showDialog(Context context, AppEntry entry) {
        setContext(context);
        setEntry(entry);
        // A null entry is still stored in the field, but no dialog is shown.
        if (entry == null) {
            return;
        }

        // The dialog and its listener are built once and reused, so later calls only refresh the
        // icon and title.
        if (dialog == null) {
            dialog = new InfoDialog(context, ThemeBackgroundIds.infoDialogTheme);

            dialog.setButtonListeners(new ShortcutClickListener());
        }

        String shortcutText = getEntry().getLabel();

        dialog.setIcon(getEntry().getIcon());
        dialog.setTitle(shortcutText);

        dialog.show();
    }
    
    /**
     * Sends a broadcast for creating the shortcut on the desktop.
     */
    public void sendInstallShortcut(Context context, String packageName, String className, String shortcutText, Bitmap bmp) {
        // Add activity start point.
        Intent launchIntent = new Intent();
        // The launch intent targets the exact activity class. NEW_TASK with CLEAR_TOP starts it in
        // a task, or brings an existing instance forward and clears the activities above it.
        launchIntent.setClassName(packageName, className);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutText);

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);

        // The shortcut intent, name and icon bitmap travel as extras on this launcher install
        // broadcast.
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(intent);
    }

    /**
     * Installs a shortcut for a package and broadcasts a crouton message with the result.
     */
    public void installShortcut(Context context, String packageName, Bitmap bmp) {
        AppUtils.logCaller();

        String croutonMessage, logMessage;
        final ActivityInfo info = findLauncherActivity(context, packageName);

        // A null bitmap is checked first, so it is the message reported even when the activity is
        // also missing.
        if (bmp == null) {
            croutonMessage = context.getResources().getString(StringRes.bitmapNullText);
            logMessage = "bmp null " + packageName;
        } else if (info == null) {
            croutonMessage = context.getResources().getString(StringRes.appNotFoundText);
            logMessage = "app not found " + packageName;
        } else {
            // The shortcut name is the activity's label from the package manager, which may differ
            // from the entry label shown as the dialog title.
            String shortcutText = info.loadLabel(context.getPackageManager()).toString();

            // Do the call
            sendInstallShortcut(context, packageName, info.name, shortcutText, bmp);

            croutonMessage = context.getResources().getString(StringRes.shortcutCreatedText);
            logMessage = "app " + packageName + " w=" + bmp.getWidth() + " h=" + bmp.getHeight();
        }

        // The outcome text goes out as a broadcast under the extra key keyIntentCroutonText, and
        // the receiver of that broadcast displays it.
        Intent intent = new Intent(BroadcastActions.CROUTON_MSG);
        intent.putExtra("keyIntentCroutonText", croutonMessage);

        context.sendBroadcast(intent);

        AppUtils.logDebug(logMessage);
    }

    class ShortcutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the primary button acts; every click, that one included, then dismisses the
            // dialog.
            if (v.getId() == ViewIds.primaryButton) {
                if (!Common.getListType().isPaid()) {
                    final Intent intent = new Intent(BroadcastActions.INTRODUCE_PAID_VERSION);
                    getContext().sendBroadcast(intent);
                } else {
                    createShortcut();
                }
            }

            // Dismiss the dialog
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
