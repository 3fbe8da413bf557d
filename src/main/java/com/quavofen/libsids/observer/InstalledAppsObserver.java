/*
 * Watches package installs, removals and changes while registered, and turns each into a loader
 * reload. The exception is a real uninstall while the app loader's state is BatchUninstalling,
 * which is passed on as PACKAGE_UNINSTALLED instead. The constructor registers at once, so every
 * instance must be paired with exactly one unregister call.
 */
package com.quavofen.libsids.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quavofen.libsids.BroadcastActions;
import com.quavofen.libsids.Common;
import com.quavofen.libsids.loader.AppListLoader;
import com.quavofen.libsids.loader.RunningAppTracker;
import com.quavofen.mylib.android.AppUtils;

/**
 * Tells the loader its content changed when a package is installed, removed or changed. During a
 * batch uninstall a removal does not reload; it sends PACKAGE_UNINSTALLED so the batch goes on
 * with its next package, and the batch's end reloads.
 */
public class InstalledAppsObserver extends BroadcastReceiver {
    private final AppListLoader loader;

    /**
     * Registers itself with the loader's (application) context until unregister.
     */
    public InstalledAppsObserver(AppListLoader loader) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a "package:" data Uri, and a filter without a data scheme does
        // not match an intent that has data, so without this line nothing would arrive.
        filter.addDataScheme("package");
        // System broadcasts reach a not-exported receiver too; the flag exists from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            loader.getContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            loader.getContext().registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Logs, for example, "android.intent.action.PACKAGE_ADDED package:x.y".
        AppUtils.logDebug(action + " " + intent.getData());
        // A removal that is part of an update (EXTRA_REPLACING) is followed by PACKAGE_ADDED and
        // is not an uninstall.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && Common.getAppLoader().getState() == RunningAppTracker.WorkState.BatchUninstalling) {
            Intent uninstalled = new Intent(BroadcastActions.PACKAGE_UNINSTALLED);
            Common.getAppContext().sendBroadcast(uninstalled);
            return;
        }
        // Reached for PACKAGE_ADDED and PACKAGE_CHANGED, for removals that are part of an update,
        // and for any removal outside a batch.
        loader.onContentChanged();
    }

    public void unregister() {
        // A second call throws IllegalArgumentException, as the receiver is no longer registered.
        loader.getContext().unregisterReceiver(this);
    }
}
