/*
 * Stand-in for the Google Mobile Ads SDK class of the same name: the ad service is not served
 * here and nothing goes to the network. Only the members the app calls.
 */
package com.google.android.gms.ads;

/**
 * A banner size in dp. SMART_BANNER is full width (-1) with automatic height (-2).
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * No getters read these in this stub, unlike the SDK's getWidth and getHeight.
     */
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
