/*
 * Supplies the weight table that PermissionChecker sums to score a package: each PermissionEntry
 * pairs a permission name with a weight from 1 to 9. Each new instance rebuilds the list in its
 * constructor, and PermissionChecker makes a new one for every check, so changes made through
 * getPermissions reach only that instance. The order of the list does not change the sum.
 */
package com.quavofen.libsids;

import android.annotation.SuppressLint;

import java.util.ArrayList;

public class PermissionWeights {
	/**
	 * Turns off Lint's InlinedApi check for the body of this method only.
	 */
	@SuppressLint("InlinedApi")
	private void initPermissions() {
		// The list is assigned fresh here, so a second call would rebuild the table rather than
		// append duplicates to it.
		permissions = new ArrayList<PermissionEntry>();

		// Entries run alphabetically by the last segment of the name, with the com.android
		// voicemail, launcher and alarm permissions placed among the android.permission ones;
		// computeScore adds a weight once per matching entry, so a duplicated name would be
		// counted twice.
		permissions.add(new PermissionEntry("android.permission.ACCESS_CHECKIN_PROPERTIES", 5));
		permissions.add(new PermissionEntry("android.permission.ACCESS_COARSE_LOCATION", 4));
		permissions.add(new PermissionEntry("android.permission.ACCESS_FINE_LOCATION", 9));
		permissions.add(new PermissionEntry("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", 4));
		// A package holding ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE and INTERNET scores 3 + 2 + 4
		// = 9 from them, while canUseNetwork sets just the one Network flag.
		permissions.add(new PermissionEntry("android.permission.ACCESS_NETWORK_STATE", 3));
		permissions.add(new PermissionEntry("android.permission.ACCESS_WIFI_STATE", 2));
		// No category method checks ACCOUNT_MANAGER, so holding it raises the score without
		// enabling any category; many entries here, such as BATTERY_STATS and the BIND_
		// permissions, behave the same way.
		permissions.add(new PermissionEntry("android.permission.ACCOUNT_MANAGER", 8));
		permissions.add(new PermissionEntry("com.android.voicemail.permission.ADD_VOICEMAIL", 2));
		permissions.add(new PermissionEntry("android.permission.BATTERY_STATS", 5));
		// The BIND_ entries through BIND_WALLPAPER all weigh 5 except this one at 9, which ties
		// with ACCESS_FINE_LOCATION and PERSISTENT_ACTIVITY for the largest weight in the table.
		permissions.add(new PermissionEntry("android.permission.BIND_ACCESSIBILITY_SERVICE", 9));
		permissions.add(new PermissionEntry("android.permission.BIND_APPWIDGET", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_CARRIER_MESSAGING_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_DEVICE_ADMIN", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_DREAM_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_INPUT_METHOD", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_NFC_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_PRINT_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_REMOTEVIEWS", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_TEXT_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_TV_INPUT", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_VOICE_INTERACTION", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_VPN_SERVICE", 5));
		permissions.add(new PermissionEntry("android.permission.BIND_WALLPAPER", 5));
		// BLUETOOTH and BLUETOOTH_ADMIN feed the Bluetooth category, and holding both adds 12
		// while setting the flag once; canUseBluetooth does not check BLUETOOTH_PRIVILEGED, so it
		// only adds to the score.
		permissions.add(new PermissionEntry("android.permission.BLUETOOTH", 6));
		permissions.add(new PermissionEntry("android.permission.BLUETOOTH_ADMIN", 6));
		permissions.add(new PermissionEntry("android.permission.BLUETOOTH_PRIVILEGED", 6));
		permissions.add(new PermissionEntry("android.permission.BODY_SENSORS", 4));
		permissions.add(new PermissionEntry("android.permission.BROADCAST_PACKAGE_REMOVED", 2));
		permissions.add(new PermissionEntry("android.permission.BROADCAST_SMS", 3));
		permissions.add(new PermissionEntry("android.permission.BROADCAST_STICKY", 3));
		permissions.add(new PermissionEntry("android.permission.BROADCAST_WAP_PUSH", 3));
		// CALL_PHONE (7) and SEND_SMS (8) further down are the two permissions behind the Coin
		// category; a package holding both gains 15.
		permissions.add(new PermissionEntry("android.permission.CALL_PHONE", 7));
		permissions.add(new PermissionEntry("android.permission.CALL_PRIVILEGED", 8));
		permissions.add(new PermissionEntry("android.permission.CAMERA", 5));
		permissions.add(new PermissionEntry("android.permission.CAPTURE_AUDIO_OUTPUT", 5));
		permissions.add(new PermissionEntry("android.permission.CHANGE_COMPONENT_ENABLED_STATE", 6));
		permissions.add(new PermissionEntry("android.permission.CHANGE_CONFIGURATION", 7));
		permissions.add(new PermissionEntry("android.permission.CHANGE_NETWORK_STATE", 7));
		// This counts toward the Battery category through canUseHardwareControls, along with
		// TRANSMIT_IR, VIBRATE and WAKE_LOCK; holding all four adds 7 + 3 + 2 + 2 = 14.
		permissions.add(new PermissionEntry("android.permission.CHANGE_WIFI_MULTICAST_STATE", 7));
		permissions.add(new PermissionEntry("android.permission.CHANGE_WIFI_STATE", 7));
		permissions.add(new PermissionEntry("android.permission.CLEAR_APP_CACHE", 6));
		permissions.add(new PermissionEntry("android.permission.CONTROL_LOCATION_UPDATES", 7));
		permissions.add(new PermissionEntry("android.permission.DELETE_CACHE_FILES", 5));
		permissions.add(new PermissionEntry("android.permission.DELETE_PACKAGES", 8));
		permissions.add(new PermissionEntry("android.permission.DIAGNOSTIC", 4));
		permissions.add(new PermissionEntry("android.permission.DISABLE_KEYGUARD", 3));
		permissions.add(new PermissionEntry("android.permission.DUMP", 2));
		permissions.add(new PermissionEntry("android.permission.EXPAND_STATUS_BAR", 2));
		permissions.add(new PermissionEntry("android.permission.FACTORY_TEST", 8));
		permissions.add(new PermissionEntry("android.permission.GET_ACCOUNTS", 7));
		permissions.add(new PermissionEntry("android.permission.GET_PACKAGE_SIZE", 2));
		// GET_TASKS, KILL_BACKGROUND_PROCESSES, PERSISTENT_ACTIVITY, RECEIVE_BOOT_COMPLETED,
		// REORDER_TASKS and RESTART_PACKAGES make up the AppInfo category, together worth 2 + 2 +
		// 9 + 4 + 5 + 5 = 27.
		permissions.add(new PermissionEntry("android.permission.GET_TASKS", 2));
		permissions.add(new PermissionEntry("android.permission.GLOBAL_SEARCH", 2));
		permissions.add(new PermissionEntry("android.permission.INSTALL_LOCATION_PROVIDER", 4));
		permissions.add(new PermissionEntry("android.permission.INSTALL_PACKAGES", 3));
		permissions.add(new PermissionEntry("com.android.launcher.permission.INSTALL_SHORTCUT", 3));
		permissions.add(new PermissionEntry("android.permission.INTERNET", 4));
		permissions.add(new PermissionEntry("android.permission.KILL_BACKGROUND_PROCESSES", 2));
		// Weight 1 is the smallest in the table, shared only with SET_WALLPAPER_HINTS and
		// UNINSTALL_SHORTCUT.
		permissions.add(new PermissionEntry("android.permission.LOCATION_HARDWARE", 1));
		permissions.add(new PermissionEntry("android.permission.MANAGE_DOCUMENTS", 2));
		permissions.add(new PermissionEntry("android.permission.MASTER_CLEAR", 3));
		permissions.add(new PermissionEntry("android.permission.MEDIA_CONTENT_CONTROL", 2));
		permissions.add(new PermissionEntry("android.permission.MODIFY_AUDIO_SETTINGS", 2));
		permissions.add(new PermissionEntry("android.permission.MODIFY_PHONE_STATE", 2));
		permissions.add(new PermissionEntry("android.permission.MOUNT_FORMAT_FILESYSTEMS", 8));
		permissions.add(new PermissionEntry("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", 7));
		permissions.add(new PermissionEntry("android.permission.NFC", 6));
		permissions.add(new PermissionEntry("android.permission.PERSISTENT_ACTIVITY", 9));
		permissions.add(new PermissionEntry("android.permission.PROCESS_OUTGOING_CALLS", 7));
		permissions.add(new PermissionEntry("android.permission.READ_CALENDAR", 6));
		// READ_CALL_LOG and READ_CONTACTS (8 each) with WRITE_CALL_LOG and WRITE_CONTACTS (6 each)
		// make up the SocialInfo category, worth up to 28.
		permissions.add(new PermissionEntry("android.permission.READ_CALL_LOG", 8));
		permissions.add(new PermissionEntry("android.permission.READ_CONTACTS", 8));
		permissions.add(new PermissionEntry("android.permission.READ_EXTERNAL_STORAGE", 4));
		permissions.add(new PermissionEntry("android.permission.READ_INPUT_STATE", 8));
		permissions.add(new PermissionEntry("android.permission.READ_LOGS", 6));
		permissions.add(new PermissionEntry("android.permission.READ_PHONE_STATE", 6));
		// READ_SMS with RECEIVE_MMS, RECEIVE_SMS and RECEIVE_WAP_PUSH make up the Messages
		// category, worth at most 6 + 4 + 4 + 4 = 18.
		permissions.add(new PermissionEntry("android.permission.READ_SMS", 6));
		permissions.add(new PermissionEntry("android.permission.READ_SYNC_SETTINGS", 6));
		permissions.add(new PermissionEntry("android.permission.READ_SYNC_STATS", 6));
		permissions.add(new PermissionEntry("com.android.voicemail.permission.READ_VOICEMAIL", 6));
		permissions.add(new PermissionEntry("android.permission.REBOOT", 8));
		permissions.add(new PermissionEntry("android.permission.RECEIVE_BOOT_COMPLETED", 4));
		permissions.add(new PermissionEntry("android.permission.RECEIVE_MMS", 4));
		permissions.add(new PermissionEntry("android.permission.RECEIVE_SMS", 4));
		permissions.add(new PermissionEntry("android.permission.RECEIVE_WAP_PUSH", 4));
		permissions.add(new PermissionEntry("android.permission.RECORD_AUDIO", 5));
		permissions.add(new PermissionEntry("android.permission.REORDER_TASKS", 5));
		permissions.add(new PermissionEntry("android.permission.RESTART_PACKAGES", 5));
		permissions.add(new PermissionEntry("android.permission.SEND_RESPOND_VIA_MESSAGE", 6));
		permissions.add(new PermissionEntry("android.permission.SEND_SMS", 8));
		permissions.add(new PermissionEntry("com.android.alarm.permission.SET_ALARM", 3));
		permissions.add(new PermissionEntry("android.permission.SET_ALWAYS_FINISH", 2));
		permissions.add(new PermissionEntry("android.permission.SET_ANIMATION_SCALE", 3));
		permissions.add(new PermissionEntry("android.permission.SET_DEBUG_APP", 2));
		permissions.add(new PermissionEntry("android.permission.SET_PREFERRED_APPLICATIONS", 2));
		permissions.add(new PermissionEntry("android.permission.SET_PROCESS_LIMIT", 2));
		// SET_TIME and SET_TIME_ZONE both weigh 4, but only SET_TIME_ZONE enables the SystemClock
		// category.
		permissions.add(new PermissionEntry("android.permission.SET_TIME", 4));
		permissions.add(new PermissionEntry("android.permission.SET_TIME_ZONE", 4));
		permissions.add(new PermissionEntry("android.permission.SET_WALLPAPER", 2));
		permissions.add(new PermissionEntry("android.permission.SET_WALLPAPER_HINTS", 1));
		permissions.add(new PermissionEntry("android.permission.SIGNAL_PERSISTENT_PROCESSES", 4));
		permissions.add(new PermissionEntry("android.permission.STATUS_BAR", 2));
		permissions.add(new PermissionEntry("android.permission.SYSTEM_ALERT_WINDOW", 2));
		permissions.add(new PermissionEntry("android.permission.TRANSMIT_IR", 3));
		permissions.add(new PermissionEntry("com.android.launcher.permission.UNINSTALL_SHORTCUT", 1));
		permissions.add(new PermissionEntry("android.permission.UPDATE_DEVICE_STATS", 4));
		permissions.add(new PermissionEntry("android.permission.USE_SIP", 4));
		permissions.add(new PermissionEntry("android.permission.VIBRATE", 2));
		permissions.add(new PermissionEntry("android.permission.WAKE_LOCK", 2));
		// The WRITE_ entries through WRITE_VOICEMAIL all weigh 6. No user dictionary permission is
		// listed, and the two user dictionary checks return false without looking, so UserDictRead
		// and UserDictWrite are never enabled.
		permissions.add(new PermissionEntry("android.permission.WRITE_APN_SETTINGS", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_CALENDAR", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_CALL_LOG", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_CONTACTS", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_EXTERNAL_STORAGE", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_GSERVICES", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_SECURE_SETTINGS", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_SETTINGS", 6));
		permissions.add(new PermissionEntry("android.permission.WRITE_SYNC_SETTINGS", 6));
		permissions.add(new PermissionEntry("com.android.voicemail.permission.WRITE_VOICEMAIL", 6));
	}

	/**
	 * Building the table in the constructor means getPermissions never returns null.
	 */
	public PermissionWeights() {
		initPermissions();
	}
	
	private ArrayList<PermissionEntry> permissions;	
	
	/**
	 * Returns this instance's own list rather than a copy; a caller's edits stay with this
	 * instance, since each PermissionChecker builds a new PermissionWeights.
	 */
	public ArrayList<PermissionEntry> getPermissions() {
		return this.permissions;
	}
}
