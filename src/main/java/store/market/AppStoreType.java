/*
 * Names the two stores a build can target; callers switch on these constants.
 */
package store.market;

/**
 * The app store an account belongs to; AppUtils builds the store links for each.
 */
public enum AppStoreType {
    GooglePlay,
    AmazonAppStore
}
