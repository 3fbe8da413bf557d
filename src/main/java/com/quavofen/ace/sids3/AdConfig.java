package com.quavofen.ace.sids3;

import market.store.StoreType;

import shared.ads.config.log.AdLog;
import ads.AdUnit;

import com.quavofen.libsids.Common;

/**
 * Values passed to TheApp's constructor; interface fields are implicitly public static final.
 */
public interface AdConfig {
    Common.ListType uninstallMode = Common.ListType.Uninstall;
    AdLog.AdLogLevel adNetwork = AdLog.AdLogLevel.Admob;
    StoreType storeType = StoreType.GooglePlay;
    AdLog.ListSource listSource = AdLog.ListSource.MyAppList;
    AdUnit adUnitBanner = AdUnit.sid3Unit01;
    AdUnit adUnitBannerSecondary = AdUnit.sid3Unit02;
    AdUnit adUnitInterstitial = AdUnit.sid3Inter01;
}
