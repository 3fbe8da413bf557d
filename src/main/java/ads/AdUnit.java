/*
 * Each constant carries the ad unit id string that it is requested with; callers pass the constant
 * to BaseAd.createAdView, and the id string is read through getAdUnitId.
 */
package ads;

/**
 * Ad units; getAdUnitId() gives the id sent with the ad request. The app's own unit ids are not
 * part of the sources, so they are placeholders of the same form. testBanner is Google's public
 * test banner unit, requested instead of the caller's unit in test-ad mode.
 */
public enum AdUnit {
    sid1Unit01("ca-app-pub-0000000000000000/1000000001"),
    sid1Unit02("ca-app-pub-0000000000000000/1000000002"),
    sid1Inter01("ca-app-pub-0000000000000000/1000000003"),
    sid3Unit01("ca-app-pub-0000000000000000/3000000001"),
    sid3Unit02("ca-app-pub-0000000000000000/3000000002"),
    sid3Inter01("ca-app-pub-0000000000000000/3000000003"),
    testBanner("ca-app-pub-3940256099942544/6300978111");

    /**
     * Set once per constant by the constructor and never changed, as nothing else writes it.
     */
    private String adUnitId;

    AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
