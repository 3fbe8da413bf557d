/*
 * Stand-in for the Google Mobile Ads SDK class of the same name: the ad service is not served
 * here and nothing goes to the network. Every load ends in "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A plain, empty banner view. loadAd posts AdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL) to the
 * main looper, so a listener set right after loadAd still receives it; destroy cancels a pending
 * report.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noFillReport = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * These setters just overwrite here; the SDK throws IllegalStateException when the ad size or
     * ad unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * As in the SDK, the size and the ad unit id must be set first.
     */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        handler.post(noFillReport);
    }

    public void destroy() {
        handler.removeCallbacks(noFillReport);
        adListener = null;
    }
}
