/*
 * Configures the shared Common application base for this app. The constructor hands it a package
 * name, the AdConfig constants, six boolean flags, three ad units, a second package name and a
 * recent-search key. onCreate only adds a debug log.
 */
package com.quavofen.ace.sids3;

import com.quavofen.libsids.Common;
import com.quavofen.mylib.android.AppUtils;

public class TheApp
    extends Common
    implements AdConfig {

    public TheApp() {
        super(
                "com.quavofen.ace.sids3",
                AdConfig.uninstallMode,
                AdConfig.storeType,
                AdConfig.adNetwork,
                AdConfig.listSource,
                true,
                false,
                false,
                true,
                false,
                false,
                AdConfig.adUnitBanner,
                AdConfig.adUnitBannerSecondary,
                AdConfig.adUnitInterstitial,
                "com.quavofen.ace.sids3s",
                "sids3.recentsearch");
    }

    @Override
    public void onCreate() {
        // The base setup runs first, so the log marks its completion.
        super.onCreate();

        AppUtils.logDebug("done.");
    }
}
