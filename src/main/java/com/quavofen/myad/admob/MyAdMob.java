/*
 * Builds and loads an AdMob banner view for an Activity, then forwards the banner's lifecycle
 * events to a callback stored on the BaseAd superclass. loadBannerView does the main work: it
 * picks the ad size, swaps in a test unit when in test mode, optionally attaches the view to a
 * parent, and loads a request. When a theme is given, the request carries a bundle of color
 * strings keyed by ColorKey. The view is kept in the adView field until destroy tears it down, and
 * AdEventListener reads the callback each time an event arrives.
 */
package com.quavofen.myad.admob;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import ads.AdCallback;
import ads.AdConfig;
import ads.AdUnit;
import ads.BaseAd;

import app.kit.ads.core.AdLog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.quavofen.mylib.android.AppUtils;

public class MyAdMob extends BaseAd {
    /**
     * Holds the view from the latest loadBannerView call and is overwritten on each new load;
     * destroy releases it and sets it back to null.
     */
    private AdView adView;

    public MyAdMob(Activity activity, boolean loadEnabled) {
        super(activity, AdLog.AdLogLevel.Admob, loadEnabled);
    }

    /**
     * With a null theme the request carries no extras. Otherwise the bundle from buildThemeBundle
     * is attached as network extras keyed by the MyMediationAdapter class.
     */
    private AdRequest buildAdRequest(AdConfig theme) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (theme != null) {
            requestBuilder.addNetworkExtrasBundle(MyMediationAdapter.class, buildThemeBundle(theme));
        }
        return requestBuilder.build();
    }

    /**
     * Writes the same six ColorKey entries for every theme, as hex strings with no leading '#';
     * background, top background and border always share one value. theme must not be null,
     * because a switch on a null enum throws NullPointerException, so buildAdRequest checks it
     * before calling.
     */
    private Bundle buildThemeBundle(AdConfig theme) {
        Bundle bundle = new Bundle();
        switch (theme) {
            case Dark: {
                bundle.putString(ColorKey.Bg.getValue(), "000000");
                bundle.putString(ColorKey.BgTop.getValue(), "000000");
                bundle.putString(ColorKey.Border.getValue(), "000000");
                bundle.putString(ColorKey.Link.getValue(), "FFFFFF");
                bundle.putString(ColorKey.Text.getValue(), "FFFFFF");
                bundle.putString(ColorKey.Url.getValue(), "FFFFFF");
                break;
            }
            case Pink: {
                bundle.putString(ColorKey.Bg.getValue(), "ef9eb5");
                bundle.putString(ColorKey.BgTop.getValue(), "ef9eb5");
                bundle.putString(ColorKey.Border.getValue(), "ef9eb5");
                bundle.putString(ColorKey.Link.getValue(), "000080");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
            case Blue: {
                bundle.putString(ColorKey.Bg.getValue(), "6FC8D8");
                bundle.putString(ColorKey.BgTop.getValue(), "6FC8D8");
                bundle.putString(ColorKey.Border.getValue(), "6FC8D8");
                bundle.putString(ColorKey.Link.getValue(), "000080");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
            case Green: {
                bundle.putString(ColorKey.Bg.getValue(), "098016");
                bundle.putString(ColorKey.BgTop.getValue(), "098016");
                bundle.putString(ColorKey.Border.getValue(), "098016");
                bundle.putString(ColorKey.Link.getValue(), "000080");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
            case Brown: {
                bundle.putString(ColorKey.Bg.getValue(), "8b4513");
                bundle.putString(ColorKey.BgTop.getValue(), "8b4513");
                bundle.putString(ColorKey.Border.getValue(), "8b4513");
                bundle.putString(ColorKey.Link.getValue(), "000080");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
            case Gold: {
                bundle.putString(ColorKey.Bg.getValue(), "b8860b");
                bundle.putString(ColorKey.BgTop.getValue(), "b8860b");
                bundle.putString(ColorKey.Border.getValue(), "b8860b");
                bundle.putString(ColorKey.Link.getValue(), "000080");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
            case Silver: {
                bundle.putString(ColorKey.Bg.getValue(), "a9a9a9");
                bundle.putString(ColorKey.BgTop.getValue(), "a9a9a9");
                bundle.putString(ColorKey.Border.getValue(), "a9a9a9");
                bundle.putString(ColorKey.Link.getValue(), "000080");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
            // Any AdConfig value not named above ends up here.
            default: {
                bundle.putString(ColorKey.Bg.getValue(), "f2f2f2");
                bundle.putString(ColorKey.BgTop.getValue(), "f2f2f2");
                bundle.putString(ColorKey.Border.getValue(), "f2f2f2");
                bundle.putString(ColorKey.Link.getValue(), "000000");
                bundle.putString(ColorKey.Text.getValue(), "000000");
                bundle.putString(ColorKey.Url.getValue(), "000000");
                break;
            }
        }
        return bundle;
    }

    @Override
    public AdView createAdView(AdUnit adUnit, ViewGroup parent, AdConfig theme) {
        // Views made without a size use the Smart size.
        return createAdViewWithSize(adUnit, parent, theme, AdSize2.Smart);
    }

    @Override
    public AdView createAdViewWithSize(AdUnit adUnit, ViewGroup parent, AdConfig theme, AdSize2 adSize2) {
        // Passes a null callback, so setCallback replaces any callback left by an earlier load.
        return loadBannerView(adUnit, parent, theme, adSize2, null);
    }

    public AdView loadBannerView(AdUnit adUnit, ViewGroup parent, AdConfig theme, AdSize2 adSize2, AdCallback callbackListener) {
        // Only Small maps to BANNER; every other AdSize2 value keeps SMART_BANNER.
        AdSize adSize = AdSize.SMART_BANNER;
        switch (adSize2) {
            case Small: {
                adSize = AdSize.BANNER;
                break;
            }
        }

        // Returns null without creating a view when loading is disabled. Callers must also handle
        // the null returned when the activity is missing.
        if (!isLoadEnabled()) {
            return null;
        }

        try {
            if (getActivity() == null) {
                AppUtils.logError("Activity=null");
                return null;
            }
            adView = new AdView(getActivity());

            // Test mode replaces whatever unit was passed with AdUnit.testBanner.
            if (isTestAdMode()) {
                adUnit = AdUnit.testBanner;
            }
            adView.setAdUnitId(adUnit.getAdUnitId());
            adView.setAdSize(adSize);
            int minHeight = getDefaultHeight();
            adView.setMinimumHeight(minHeight);
            // With a null parent the view is still built and loaded but is not attached, so the
            // caller must add it.
            if (parent != null) {
                parent.addView(adView);
            }

            AdRequest adRequest = buildAdRequest(theme);

            adView.loadAd(adRequest);
            adView.setAdListener(new AdEventListener());
            // The callback is stored on the base class, where AdEventListener reads it through
            // getCallback for each event.
            setCallback(callbackListener);
            AdLog.log("Ad requested");
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logError("Exception");
        }

        return adView;
    }

    @Override
    public void destroy() {
        // Resets the shared ad log, then destroys the view and drops the reference before the base
        // class cleanup runs. With no view loaded, the null check skips the view steps.
        AdLog.reset();
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        adView = null;
        super.destroy();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Maps each theme color slot to the string key used in the extras bundle.
     */
    public enum ColorKey {
        Bg("color_bg"),
        BgTop("color_bg_top"),
        Border("color_border"),
        Link("color_link"),
        Text("color_text"),
        Url("color_url");

        private String value;

        ColorKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Declared as an inner class, not a static one, so it reads the enclosing ad's callback
     * through getCallback when each event fires. Every event is logged first and then forwarded
     * only if a callback is set.
     */
    public class AdEventListener extends AdListener {
        @Override
        public void onAdClosed() {
            AdLog.log("onAdClosed");
            if (getCallback() != null) {
                getCallback().onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The reason text is only logged, while the callback receives the raw error code.
            // Codes other than the four listed are logged as Unknown.
            String errorReason = "";
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                    errorReason = "Internal error";
                    break;
                }
                case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                    errorReason = "Invalid request";
                    break;
                }
                case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                    errorReason = "Network Error";
                    break;
                }
                case AdRequest.ERROR_CODE_NO_FILL: {
                    errorReason = "No fill";
                    break;
                }
                default: {
                    errorReason = "Unknown";
                    break;
                }
            }
            AdLog.log(errorReason);
            if (getCallback() != null) {
                getCallback().onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            AdLog.log("onAdLeftApplication");
            if (getCallback() != null) {
                getCallback().onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            AdLog.log("onAdLoaded");
            if (getCallback() != null) {
                getCallback().onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            AdLog.log("onAdOpened");
            if (getCallback() != null) {
                getCallback().onAdOpened();
            }
        }
    }

    /**
     * Used only as the class key for the theme extras bundle; its lifecycle methods do nothing.
     */
    class MyMediationAdapter implements MediationAdapter {
        @Override
        public void onDestroy() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }
    }
}
