/*
 * Holds the broadcast action names, each being PREFIX (the app name from Common plus a dot)
 * followed by a fixed suffix.
 */
package com.quavofen.libsids;

/**
 * Fully qualified broadcast actions.
 */
public interface BroadcastActions {
	String PREFIX = Common.getAppName() + ".";
	/**
	 * Interface fields are set in declaration order, so PREFIX must stay above every constant that
	 * uses it, this helper-built one included; if it were moved below, PREFIX would still be null
	 * here and the action would start with "null".
	 */
	String INSERT_APP_INFO = buildInsertAppInfo();

	private static String buildInsertAppInfo() {
		return PREFIX + "BROADCAST_REQ_INSERT_APP_INFO";
	}

	String DATA_REFRESH = PREFIX + "BROADCAST_REQ_DATA_REFRESH";
	String DATA_INVALIDATE = PREFIX + "BROADCAST_REQ_DATA_INVALIDATE";

	// for sharing intent
	String SHARE_INTENT = PREFIX + "BROADCAST_REQ_SHARE_INTENT";

	String PROGRESS_VAL = PREFIX + "BROADCAST_PROGRESS_VAL";

	String APP_DETAIL_UPDATED = PREFIX + "broadcaseAppDetailUpdated";

	String CROUTON_MSG = PREFIX + "broadcastCroutonMsg";

	String BATCH_UNINSTALL_START = PREFIX + "broadcastReqBatchUninstallStart";
	String PACKAGE_UNINSTALL = PREFIX + "broadcastReqPackageUninstall";
	String PACKAGE_UNINSTALLED = PREFIX + "broadcastPackageUninstalled";

	String INTRODUCE_PAID_VERSION = PREFIX + "broadcastIntroducePaidVersion";
	String CONFIRM_FUNCTION_FOR_PAID = PREFIX
			+ "broadcastConfirmFunctionForPaid";
}
