/*
 * Wraps Activity.overridePendingTransition so that its deprecation warning is suppressed in this
 * one place.
 */
package com.quavofen.libsids;

import android.app.Activity;

/**
 * Activity transition helpers.
 */
public class TransitionUtils {

	/**
	 * Sets the animations of the next activity start or finish of this activity.
	 */
	@SuppressWarnings("deprecation")
	public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
		// Takes effect only when called right after startActivity or finish; passing 0 for either
		// animation means no animation for it.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
