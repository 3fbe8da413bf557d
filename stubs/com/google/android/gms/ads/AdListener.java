/*
 * Stand-in for the Google Mobile Ads SDK class of the same name: the ad service is not served
 * here and nothing goes to the network. Only the members the app calls.
 */
package com.google.android.gms.ads;

/**
 * Ad events of an AdView (the older API, where a failure is an AdRequest.ERROR_CODE_* int).
 */
public abstract class AdListener {
    /**
     * Abstract here; in the SDK each callback has an empty body.
     */
    public abstract void onAdClosed();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdLeftApplication();

    public abstract void onAdLoaded();

    public abstract void onAdOpened();
}
