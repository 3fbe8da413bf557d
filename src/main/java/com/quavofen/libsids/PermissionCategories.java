/*
 * Turns one package's granted permissions into a yes/no flag for each Category and a numeric
 * score. scanPermissions creates a PermissionChecker, stores each category's answer in a boolean
 * array indexed by the enum ordinal, and keeps the checker's score; the other methods only read
 * that state. Until scanPermissions runs, every category reads as disabled and the score is 0.
 */
package com.quavofen.libsids;

import android.content.Context;
import android.view.View;

public class PermissionCategories {
	public enum Category {
		Coin, Accounts, Battery, AppInfo, AudioSettings, Bluetooth, Camera, Display, Location, Messages, Microphone, Network, PersonalInfo, Phone, ScreenLock, SocialInfo, StatusBar, Storage, Sync, SystemClock, SystemTools, UserDictRead, UserDictWrite, WallPaper;

		/**
		 * This sizes enabledCategories, so a new constant grows the array on its own, but it still
		 * needs its own setCategoryEnabled call in scanPermissions or it stays false.
		 */
		public static final int COUNT = Category.values().length;
	}

	public int scanPermissions(Context context, String packageName) {
		PermissionChecker checker = new PermissionChecker(context, packageName);

		setCategoryEnabled(Category.Coin,
				checker.canSendSmsOrCall());
		setCategoryEnabled(Category.Accounts,
				checker.canAccessAccounts());
		setCategoryEnabled(Category.Battery,
				checker.canUseHardwareControls());
		setCategoryEnabled(Category.AppInfo,
				checker.canAccessAppTasks());
		setCategoryEnabled(Category.AudioSettings,
				checker.canAdjustAudio());
		setCategoryEnabled(Category.Bluetooth,
				checker.canUseBluetooth());
		setCategoryEnabled(Category.Camera,
				checker.canUseCamera());
		setCategoryEnabled(Category.Display,
				checker.canDrawOverlay());
		setCategoryEnabled(Category.Location,
				checker.canAccessLocation());
		setCategoryEnabled(Category.Messages,
				checker.canReceiveMessages());
		setCategoryEnabled(Category.Microphone,
				checker.canRecordAudio());
		setCategoryEnabled(Category.Network,
				checker.canUseNetwork());
		setCategoryEnabled(Category.PersonalInfo,
				checker.canUseSensorsOrCalendar());
		setCategoryEnabled(Category.Phone,
				checker.canUsePhoneState());
		setCategoryEnabled(Category.ScreenLock,
				checker.canDisableKeyguard());
		setCategoryEnabled(Category.SocialInfo,
				checker.canAccessContacts());
		setCategoryEnabled(Category.StatusBar,
				checker.canExpandStatusBar());
		setCategoryEnabled(Category.Storage,
				checker.canAccessStorage());
		setCategoryEnabled(Category.Sync,
				checker.canSyncAccounts());
		setCategoryEnabled(Category.SystemClock,
				checker.canSetTimeZone());
		setCategoryEnabled(Category.SystemTools,
				checker.canUseSystemTools());
		setCategoryEnabled(Category.UserDictRead,
				checker.canReadUserDictionary());
		setCategoryEnabled(Category.UserDictWrite,
				checker.canWriteUserDictionary());
		setCategoryEnabled(Category.WallPaper,
				checker.canSetWallpaper());
		
		// The score is the checker's weighted sum, not a count of flags: a package holding both
		// location permissions sets one flag but adds 4 + 9 = 13.
		return (score = checker.getScore());
	}
	    
	public int getCategoryVisibility(Category category) {
		// Lets a layout hide the row of a category the package does not reach; unlike INVISIBLE,
		// GONE also gives up the row's space.
		return (isCategoryEnabled(category) ? View.VISIBLE : View.GONE);
	}
	
	private void setCategoryEnabled(Category category, boolean enabled) {
		enabledCategories[category.ordinal()] = enabled;
	}

	public boolean isCategoryEnabled(Category category) {
		return enabledCategories[category.ordinal()];
	}

	public int getScore() {
		return score;
	}

	/**
	 * Both fields are overwritten on each scanPermissions call, so one instance can be reused for
	 * another package.
	 */
	private boolean[] enabledCategories = new boolean[Category.COUNT];
	private int score;
}
