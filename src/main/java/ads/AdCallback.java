/*
 * Receiver of one ad's life-cycle events; BaseAd holds one through setCallback, and destroy drops
 * it.
 */
package ads;

/**
 * Ad events forwarded by an ad network's listener. errorCode is the network's own failure code.
 */
public interface AdCallback {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();
}
