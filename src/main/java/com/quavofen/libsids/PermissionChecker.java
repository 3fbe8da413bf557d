package com.quavofen.libsids;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * This class answers per-category questions for one package. Every can* call queries
 * PackageManager again, while the score is computed only once.
 */
public class PermissionChecker {

	/**
	 * The score is computed here and never refreshed. Later changes to the package's grants show
	 * up in the can* methods but not in getScore.
	 */
	public PermissionChecker(Context context, String packageName) {
		this.packageName = packageName;
		this.packageManager = context.getPackageManager();
		computeScore();
	}
	
	private void setScore(int score) {
		this.score = score;
	}
	
	// Sums the weights of all listed permissions the package holds
	private int computeScore() {
		int totalScore = 0;
		ArrayList<PermissionEntry> entries = new PermissionWeights().getPermissions();
		for(PermissionEntry entry : entries) {
			// Example: a package holding INTERNET (4), ACCESS_NETWORK_STATE (3) and CAMERA (5)
			// scores 4 + 3 + 5 = 12.
			if(hasPermission(entry.getPermission())){
				totalScore += entry.getWeight();
			}
		}
		setScore(totalScore);
		return totalScore;
	}

	/**
	 * A missing PackageManager or any exception counts as not granted. A failed lookup therefore
	 * lowers the score and hides the category instead of failing the scan.
	 */
	private boolean hasPermission(String permission) {
		try {
			if (packageManager == null)
				return false;
			// Any result other than PERMISSION_GRANTED counts as denied.
			return (packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private String packageName;
	private PackageManager packageManager;
	private int score;

	public boolean canDrawOverlay() {
		// User dialogs and Overlays
		// Able to draw over other apps, grabbing taps, and
		// scrolls
		if (hasPermission("android.permission.SYSTEM_ALERT_WINDOW"))
			return true;

		return false;
	}

	public boolean canDisableKeyguard() {
		// Able to disable screen lock
		if (hasPermission("android.permission.DISABLE_KEYGUARD"))
			return true;

		return false;
	}

	public boolean canExpandStatusBar() {
		// Status bar controls
		// Expand or collapse the status bar
		if (hasPermission("android.permission.EXPAND_STATUS_BAR"))
			return true;

		return false;
	}

	/**
	 * Category checks return on the first granted permission. The order of checks only changes how
	 * many lookups run, not the result.
	 */
	public boolean canReceiveMessages() {
		// Read SMS, eavesdrop on incoming SMS, MMS and
		// WAP push messages
		if (hasPermission("android.permission.READ_SMS"))
			return true;
		if (hasPermission("android.permission.RECEIVE_MMS"))
			return true;
		if (hasPermission("android.permission.RECEIVE_SMS"))
			return true;
		if (hasPermission("android.permission.RECEIVE_WAP_PUSH"))
			return true;

		return false;
	}

	public boolean canSendSmsOrCall() {
		// Messaging and Phone bill
		// Send SMS messages or place phone calls, might cost
		// money
		if (hasPermission("android.permission.SEND_SMS"))
			return true;
		if (hasPermission("android.permission.CALL_PHONE"))
			return true;
		return false;
	}

	public boolean canUseCamera() {
		// Use the camera to take pictures or record video
		if (hasPermission("android.permission.CAMERA"))
			return true;

		return false;
	}

	/**
	 * This is also true when only CHANGE_WIFI_MULTICAST_STATE or TRANSMIT_IR is held.
	 */
	public boolean canUseHardwareControls() {
		// Hardware controls
		// Use the vibrator or keep the screen on
		if (hasPermission("android.permission.CHANGE_WIFI_MULTICAST_STATE"))
			return true;
		if (hasPermission("android.permission.TRANSMIT_IR"))
			return true;
		if (hasPermission("android.permission.VIBRATE"))
			return true;
		if (hasPermission("android.permission.WAKE_LOCK"))
			return true;

		return false;
	}

	public boolean canAccessAppTasks() {
		// Device and app history
		// Allow use of the get_tasks API to look at
		// application tasks in the current operating
		// system
		if (hasPermission("android.permission.GET_TASKS"))
			return true;
		if (hasPermission("android.permission.KILL_BACKGROUND_PROCESSES"))
			return true;
		if (hasPermission("android.permission.PERSISTENT_ACTIVITY"))
			return true;
		if (hasPermission("android.permission.RECEIVE_BOOT_COMPLETED"))
			return true;
		if (hasPermission("android.permission.REORDER_TASKS"))
			return true;
		if (hasPermission("android.permission.RESTART_PACKAGES"))
			return true;

		return false;
	}

	public boolean canAdjustAudio() {
		// Adjust audio settings
		// Turn microphone mute on and off and route audio
		// to external devices
		if (hasPermission("android.permission.MODIFY_AUDIO_SETTINGS"))
			return true;

		return false;
	}

	public boolean canRecordAudio() {
		// Record audio using the microphone
		if (hasPermission("android.permission.RECORD_AUDIO"))
			return true;

		return false;
	}

	public boolean canSetWallpaper() {
		// Wallpapers and Changing Wallpapers
		// Set the background image in the home screen, or
		// select a size hint for the wallpaper
		if (hasPermission("android.permission.SET_WALLPAPER"))
			return true;
		if (hasPermission("android.permission.SET_WALLPAPER_HINTS"))
			return true;

		return false;
	}

	public boolean canUseSystemTools() {
		// Location Provider commands
		// Let the application use location provider
		// specific command
		if (hasPermission("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"))
			return true;

		// Send sticky broadcasts
		if (hasPermission("android.permission.BROADCAST_STICKY"))
			return true;

		// Clear app caches, measure the space used by an app
		// and change system settings
		if (hasPermission("android.permission.CLEAR_APP_CACHE"))
			return true;
		if (hasPermission("android.permission.GET_PACKAGE_SIZE"))
			return true;
		if (hasPermission("android.permission.WRITE_SETTINGS"))
			return true;

		return false;
	}

	/**
	 * Holding ACCESS_NETWORK_STATE or ACCESS_WIFI_STATE alone is enough to return true, even
	 * without INTERNET.
	 */
	public boolean canUseNetwork() {
		// Network Communication
		// Full network access
		if (hasPermission("android.permission.ACCESS_NETWORK_STATE"))
			return true;
		if (hasPermission("android.permission.ACCESS_WIFI_STATE"))
			return true;
		if (hasPermission("android.permission.CHANGE_NETWORK_STATE"))
			return true;
		if (hasPermission("android.permission.CHANGE_WIFI_STATE"))
			return true;
		if (hasPermission("android.permission.INTERNET"))
			return true;

		// Send and receive data from other devices over
		// near-field communications (NFC)
		if (hasPermission("android.permission.NFC"))
			return true;

		return false;
	}

	public boolean canAccessLocation() {
		// Approximate or precise location
		if (hasPermission("android.permission.ACCESS_COARSE_LOCATION"))
			return true;
		if (hasPermission("android.permission.ACCESS_FINE_LOCATION"))
			return true;

		return false;
	}

	public boolean canUseSensorsOrCalendar() {
		// Access to sensor (heart rate) data
		// Access health and wellness measurements such as
		// heart rate
		if (hasPermission("android.permission.BODY_SENSORS"))
			return true;

		// Read or write calendar events
		if (hasPermission("android.permission.READ_CALENDAR"))
			return true;
		if (hasPermission("android.permission.WRITE_CALENDAR"))
			return true;

		return false;
	}

	public boolean canUsePhoneState() {
		// Phone status and calls
		// Read the phone state, process outgoing calls and
		// use SIP
		if (hasPermission("android.permission.PROCESS_OUTGOING_CALLS"))
			return true;
		if (hasPermission("android.permission.READ_PHONE_STATE"))
			return true;
		if (hasPermission("android.permission.USE_SIP"))
			return true;

		return false;
	}

	public boolean canAccessContacts() {
		// Read or modify contacts and the call log
		if (hasPermission("android.permission.READ_CALL_LOG"))
			return true;
		if (hasPermission("android.permission.READ_CONTACTS"))
			return true;
		if (hasPermission("android.permission.WRITE_CALL_LOG"))
			return true;
		if (hasPermission("android.permission.WRITE_CONTACTS"))
			return true;

		return false;
	}

	public boolean canSyncAccounts() {
		// Read or change sync settings and statistics
		if (hasPermission("android.permission.READ_SYNC_SETTINGS"))
			return true;
		if (hasPermission("android.permission.READ_SYNC_STATS"))
			return true;
		if (hasPermission("android.permission.WRITE_SYNC_SETTINGS"))
			return true;

		return false;
	}

	public boolean canSetTimeZone() {
		// Set time zone
		// Change the time zone of the device
		if (hasPermission("android.permission.SET_TIME_ZONE"))
			return true;

		return false;
	}

	public boolean canAccessStorage() {
		// Navigate storage and check its contents
		// Read or write the external storage
		if (hasPermission("android.permission.READ_EXTERNAL_STORAGE"))
			return true;
		if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
			return true;

		return false;
	}

	/**
	 * This always returns false, so the UserDictRead category is never shown.
	 */
	public boolean canReadUserDictionary() {
		// Reading the user dictionary is not checked
		return false;
	}

	/**
	 * This always returns false, so the UserDictWrite category is never shown.
	 */
	public boolean canWriteUserDictionary() {
		// Writing to the user dictionary is not checked
		return false;
	}

	/**
	 * This returns the value fixed in the constructor.
	 */
	public int getScore() {
		return this.score;
	}

	public boolean canAccessAccounts() {
		// Discover known accounts
		// Use the accounts known by the phone
		if (hasPermission("android.permission.GET_ACCOUNTS"))
			return true;

		return false;
	}

	public boolean canUseBluetooth() {
		// Pair with bluetooth devices
		// Activate the bluetooth adapter of the device,
		// discover the devices and pair with it
		if (hasPermission("android.permission.BLUETOOTH"))
			return true;
		if (hasPermission("android.permission.BLUETOOTH_ADMIN"))
			return true;

		return false;
	}

}
