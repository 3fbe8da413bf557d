/*
 * Base of one ad network's banners: it holds the activity, a log level, a load flag and an
 * AdCallback, and subclasses create and load views through createAdView or createAdViewWithSize.
 * Once destroy has run, getActivity and getCallback return null, and getDefaultHeight throws
 * NullPointerException because it reads the activity's resources.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.kit.ads.core.AdLog;

/**
 * One ad network's banners for an activity. destroy() drops the activity and the callback, so an
 * ad created afterwards is not loaded.
 */
public abstract class BaseAd {
    /**
     * Banner height in dp that getDefaultHeight converts to pixels.
     */
    private static final int DEFAULT_HEIGHT_DP = 50;

    private Activity activity;
    /**
     * Only read by toString.
     */
    private AdLog.AdLogLevel level;
    /**
     * Fixed at construction, since there is no setter.
     */
    private boolean loadEnabled;
    /**
     * Null until setCallback is called and again after destroy, so callers of getCallback must
     * check for null.
     */
    private AdCallback callback;

    protected BaseAd(Activity activity, AdLog.AdLogLevel level, boolean loadEnabled) {
        this.activity = activity;
        this.level = level;
        this.loadEnabled = loadEnabled;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * False when no ad is to be loaded, as on a paid list.
     */
    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    /**
     * True in test-ad mode (the AdLog's debug flag), where the test unit is requested.
     */
    public boolean isTestAdMode() {
        return AdLog.isDebugEnabled();
    }

    /**
     * For example, 50 dp is 100 px at density 2.0. The activity must be non-null.
     */
    public int getDefaultHeight() {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return Math.round(DEFAULT_HEIGHT_DP * density);
    }

    public AdCallback getCallback() {
        return callback;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void destroy() {
        activity = null;
        callback = null;
    }

    /**
     * Creates a banner for adUnit in the theme's colors and starts loading it. A non-null parent
     * gets the view added; null is returned when nothing is created.
     */
    public abstract View createAdView(AdUnit adUnit, ViewGroup parent, AdConfig theme);

    public abstract View createAdViewWithSize(AdUnit adUnit, ViewGroup parent, AdConfig theme, AdSize2 adSize2);

    @Override
    public String toString() {
        // For example "Level=Admob LoadEnabled=true"; a null level prints as null.
        return "Level=" + level + " LoadEnabled=" + isLoadEnabled();
    }

    /**
     * Smart fits the screen width; Small is the fixed standard banner.
     */
    public enum AdSize2 {
        Smart,
        Small
    }
}
