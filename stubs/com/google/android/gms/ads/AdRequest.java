/*
 * Stand-in for the Google Mobile Ads SDK class of the same name: the ad service is not served
 * here and nothing goes to the network. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad request, built with Builder. The ERROR_CODE_* values are what AdListener.onAdFailedToLoad
 * receives.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Kept but never read in this stub; the SDK exposes them through getNetworkExtrasBundle.
     */
    private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        this.networkExtras = new HashMap<>(builder.networkExtras);
    }

    public static final class Builder {
        private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras = new HashMap<>();

        /**
         * A later bundle for the same adapter class replaces the earlier one.
         */
        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
