/*
 * The theme that BaseAd.createAdView and createAdViewWithSize draw a banner in.
 */
package ads;

/**
 * Color theme of an ad; one constant for each app theme of the same name.
 */
public enum AdConfig {
    Dark,
    Light,
    Pink,
    Blue,
    Green,
    Brown,
    Gold,
    Silver
}
