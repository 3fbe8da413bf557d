/*
 * Holds this app's fixed ad and store settings as implicitly public static final interface
 * constants, which TheApp passes to the Common constructor: list mode, store, log level, list
 * source and three ad units.
 */
package com.quavofen.ace.sids3;

import store.market.AppStoreType;

import app.kit.ads.core.AdLog;
import ads.AdUnit;

import com.quavofen.libsids.Common;

public interface AdConfig {
    Common.ListType uninstallMode = Common.ListType.Uninstall;
    AdLog.AdLogLevel adNetwork = AdLog.AdLogLevel.Admob;
    AppStoreType storeType = AppStoreType.GooglePlay;
    AdLog.AdLogSink listSource = AdLog.AdLogSink.MyAppList;
    AdUnit adUnitBanner = AdUnit.sid3Unit01;
    AdUnit adUnitBannerSecondary = AdUnit.sid3Unit02;
    AdUnit adUnitInterstitial = AdUnit.sid3Inter01;
}
