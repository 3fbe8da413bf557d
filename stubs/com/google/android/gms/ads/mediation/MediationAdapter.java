/*
 * Stand-in for the Google Mobile Ads SDK interface of the same name: the ad service is not served
 * here and nothing goes to the network. Only the members the app calls.
 */
package com.google.android.gms.ads.mediation;

/**
 * A mediation network adapter; its class keys that network's extras bundle in an AdRequest.
 */
public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}
