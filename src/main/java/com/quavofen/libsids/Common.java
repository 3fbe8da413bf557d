/*
 * Holds app-wide configuration in static fields that any class reads through static getters. The
 * constructor copies the build settings into those statics; onCreate then records the application
 * context, seeds store and list preferences, and builds the RunningAppTracker and AdLog from the
 * stored settings. Getters return null or field defaults until those steps have run, so callers
 * must come after onCreate. The app-list helpers all delegate to the single shared tracker.
 */
package com.quavofen.libsids;

import android.app.Application;
import android.content.Context;

import com.quavofen.libsids.loader.AppEntry;
import com.quavofen.libsids.loader.RunningAppTracker;

import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;
import com.quavofen.mylib.android.event.StatusListener;
import store.market.AppStoreType;
import app.kit.ads.core.AdLog;
import ads.AdUnit;

import java.util.List;

public class Common extends Application {

    /**
     * Set by the constructor and handed to AdLog in onCreate.
     */
    static AdLog.AdLogSink listSource;

    private static RunningAppTracker appLoader;
    private static ListType listType;
    private static Context appContext;
    private static AppStoreType storeType;
    private static boolean confirmOnExit;
    private static StatusListener statusListener;
    private static AdLog adLog;
    private static AdLog.AdLogLevel adNetwork;

    private static String appName, contactInfo, privacyUrl;
    private static boolean enableFilter, paidEnabled, debugEnabled;

    private static boolean showSystemApps;
    /**
     * These defaults hold only until the constructor runs, which overwrites both.
     */
    private static AdUnit adUnitBanner = AdUnit.sid1Unit01, adUnitBannerSecondary = AdUnit.sid1Unit02;


    private static void setAppContext(Context ctx) { appContext = ctx; }

    /**
     * Defaults are chosen from store and list type, then each preference is read with that default
     * and written back so the first-run value is saved. Example: AmazonAppStore with Risk gives
     * quick mode false, app store false and Amazon true; any store with Uninstall gives quick true
     * and both stores false, since the list switch runs second and overrides the store switch.
     */
    private void loadPreferences() {
        boolean quick_list   = true;
        boolean use_appstore = true;
        boolean use_amazon   = false;
        // Switching on a null enum throws NullPointerException, so the constructor's storeType and
        // listType must be non-null.
        switch (getStoreType()) {
            case AmazonAppStore:
                use_appstore = false;
                use_amazon   = true;
                break;
            default:
                break;
        }

        switch (getListType()) {
            case Uninstall:
                use_appstore = false;
                quick_list   = true;
                use_amazon   = false;
                break;

            case Risk:
            case RiskPaid:
                quick_list   = false;
                break;

            default:
                break;
        }

        // System-app visibility defaults to true and is only mirrored into the static field, not
        // written back.
        setShowSystemApps(SharedPrefs
                .getBoolean(getAppContext(), "prefKeyShowSysApp", true));
        boolean quickMode = SharedPrefs
                .getBoolean(getAppContext(), "prefKeyQuickMode", quick_list);
        SharedPrefs.putBoolean(getAppContext(), "prefKeyQuickMode", quickMode);
        boolean appStore = SharedPrefs
                .getBoolean(getAppContext(), "prefItemSelectAppStore", use_appstore);
        SharedPrefs.putBoolean(getAppContext(), "prefItemSelectAppStore", appStore);
        boolean amazonStore = SharedPrefs
                .getBoolean(getAppContext(), "prefItemSelectAmazonAppStore", use_amazon);
        SharedPrefs.putBoolean(getAppContext(), "prefItemSelectAmazonAppStore", amazonStore);
    }

    public static void configureDebug(boolean mode) {
        // Intentionally does nothing.
    }

    @Override
    public void onCreate() {
        AppUtils.logDebug("Start...");
        // Set before loadPreferences, which reads and writes preferences through getAppContext.
        setAppContext(getApplicationContext());
        super.onCreate();

        loadPreferences();

        // Created after preferences load; the tracker helpers below throw NullPointerException if
        // called before this.
        appLoader = new RunningAppTracker();
        // AdLog is built from the values the constructor stored, so those must be in place before
        // onCreate.
        adLog = new AdLog(listSource, paidEnabled, debugEnabled);
        adLog.setLevel(adNetwork);
        adLog.setFilterEnabled(enableFilter);
        AppUtils.logDebug("done.");
    }

    /**
     * Adding, clearing, loading, filtering and refreshing all route through the single tracker
     * created in onCreate.
     */
    public static void addAppEntry(AppEntry entry) {
        getAppLoader().addEntry(entry);
    }

    public static void refreshEntries() {
        getAppLoader().clearLists();
    }

    public static AdLog getAdLog() { return adLog; }

    public static AdUnit getAdUnitBanner() {
        return adUnitBanner;
    }

    public static AdUnit getAdUnitBannerSecondary() {
        return adUnitBannerSecondary;
    }

    public static List<AppEntry> getAppEntries() {
        return getAppLoader().getFilteredApps();
    }

    public static RunningAppTracker getAppLoader() {
        return appLoader;
    }

    public static ListType getListType() {
        return listType;
    }

    /**
     * Read from string resources through the saved context, unlike getAppName, which returns the
     * name passed to the constructor.
     */
    public static String getAppTitle() {
        return getAppContext().getResources().getString(StringRes.appLabel);
    }

    public static String getAppName() {
        return  appName;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppStoreType getStoreType() {
        return storeType;
    }

    public static String getContactInfo() {
        return contactInfo;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static StatusListener getStatusListener() {
        return statusListener;
    }

    public static boolean isConfirmOnExit() {
        return confirmOnExit;
    }

    public static boolean isShowSystemApps() {
        return showSystemApps;
    }

    public static void loadAppEntries(List<AppEntry> apps) {
        getAppLoader().setApps(apps);
    }

    public static void setStatusListener(StatusListener statusListener) {
        Common.statusListener = statusListener;
    }

    public static void setShowSystemApps(boolean showSystemApps) {
        Common.showSystemApps = showSystemApps;
    }

    public static void reloadApps() { getAppLoader().startRefresh(); }

    /**
     * Writes every setting into static fields through this, so the most recently constructed
     * instance sets what all readers see. The debug and verbose logging switches are applied to
     * AppUtils at once, before onCreate.
     */
    public Common(
            String appName, ListType listType, AppStoreType storeType,
            AdLog.AdLogLevel adNetwork, AdLog.AdLogSink listSource, boolean enableFilter,
            boolean paidEnabled, boolean debugEnabled, boolean confirmOnExit,
            boolean debugLog, boolean verboseLog,
            AdUnit adUnitBanner, AdUnit adUnitBannerSecondary, AdUnit adUnitInterstitial,
            String contactInfo, String privacyUrl) {

        AppUtils.logCaller();
        this.appName = appName;
        this.contactInfo = contactInfo;
        this.privacyUrl = privacyUrl;
        this.listType = listType;
        this.listSource = listSource;
        this.storeType = storeType;
        this.adNetwork = adNetwork;
        this.enableFilter = enableFilter;
        this.paidEnabled = paidEnabled;
        this.debugEnabled = debugEnabled;
        this.confirmOnExit = confirmOnExit;
        this.adUnitBanner = adUnitBanner;
        this.adUnitBannerSecondary = adUnitBannerSecondary;
        configureDebug(true);
        AppUtils.setDebugEnabled(debugLog);
        AppUtils.setVerboseEnabled(verboseLog);
    }

    /**
     * Each list kind comes in a free and a paid variant. The paid flag decides whether
     * BaseActivity.finish can ask for confirmation, and only Uninstall, Risk and RiskPaid change
     * the defaults in loadPreferences.
     */
    public enum ListType {
        List(false),
        ListPaid(true),
        Risk(false),
        RiskPaid(true),
        Uninstall(false),
        UninstallPaid(true);

        private boolean paid;

        ListType(boolean paid) {
            this.paid = paid;
        }

        public boolean isPaid() {
            return paid;
        }
    }
}
