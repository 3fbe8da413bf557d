/*
 * Reloads the loader's content whenever the system locale changes, for as long as it is
 * registered. The constructor registers at once, and unregister must be called exactly once to
 * stop it.
 */
package com.quavofen.libsids.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quavofen.libsids.loader.AppListLoader;
import com.quavofen.mylib.android.AppUtils;

/**
 * Tells the loader its content changed when the system locale changes, so labels are reloaded
 * in the new language.
 */
public class SystemLocaleObserver extends BroadcastReceiver {
    private final AppListLoader loader;

    /**
     * Registers itself with the loader's (application) context until unregister.
     */
    public SystemLocaleObserver(AppListLoader loader) {
        this.loader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // System broadcasts reach a not-exported receiver too; the flag exists from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            loader.getContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            loader.getContext().registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logDebug(intent.getAction());
        // Reloads unconditionally; the intent's contents are only logged.
        loader.onContentChanged();
    }

    public void unregister() {
        // A second call throws IllegalArgumentException, as the receiver is no longer registered.
        loader.getContext().unregisterReceiver(this);
    }
}
