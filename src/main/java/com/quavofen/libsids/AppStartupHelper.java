/*
 * Static startup checks built on shared preferences: first-run detection, whether to show update
 * information, a list-mode readiness check, and restarting an activity with fade transitions.
 * isFirstRun and shouldShowUpdateInfo read the same "pref_app_version_code" key, and only
 * shouldShowUpdateInfo writes it. Call isFirstRun first: once shouldShowUpdateInfo has stored a
 * version, isFirstRun returns false.
 */
package com.quavofen.libsids;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;

/**
 * Helper to handle application startup procedure.
 */
public class AppStartupHelper
implements BroadcastActions
{

    /**
     * Whether the application is first-run, i.e. no version code has been stored yet.
     */
	static public boolean isFirstRun(Context context){
		// The default of -1 marks a missing key, so any stored value of 0 or more means the app
		// has run before.
		final int lastVerCode = SharedPrefs.getInt(context, "pref_app_version_code", -1);
		if (lastVerCode <= -1){
			return true;
		}
		return false;
	}

	/**
	 * Whether to show update info.
	 */
	static public boolean shouldShowUpdateInfo(Context context) {
		final String KEY_APP_VERSION_CODE = "pref_app_version_code";
		final int BASE_VERSION_CODE = 4;
		// Versions at or below 4 never show the notice and write nothing. For example, with
		// version 6 current and 5 stored, it stores 6, clears the do-not-show flag and returns
		// true. A later call with 6 stored returns the opposite of that flag. A missing stored
		// value counts as 4.
		final int currVerCode = AppUtils.getVersionCode(context);
		if (currVerCode <= BASE_VERSION_CODE){
			return false;
		} else {
			final String KEY_UPDATE_INFO_DO_NOT_SHOW = 
					"pref_update_info_do_not_show";
			final int lastVerCode = SharedPrefs.getInt(context, KEY_APP_VERSION_CODE, BASE_VERSION_CODE);
			if ( currVerCode > lastVerCode ){
				SharedPrefs.putInt(context, KEY_APP_VERSION_CODE, currVerCode);
				SharedPrefs.putBoolean(context, KEY_UPDATE_INFO_DO_NOT_SHOW, false);
			} else {
				boolean updateInfoDoNotShow = 
						SharedPrefs.getBoolean(context, KEY_UPDATE_INFO_DO_NOT_SHOW, false);
				if (updateInfoDoNotShow){
					return false;
				}
			}
		}
		return true;
	}
	

    /**
     * Whether the current list mode is ready to go.
     */
	static public boolean isModeReady(Context context){
		final Common.ListType listType = Common.getListType();
		switch (listType) {
		case List:
		case ListPaid:
		case Uninstall:
		case UninstallPaid:
			return true;
		default:
			break;
		}
		return true;
	}


    /**
     * Recreate the Activity with animation.
     */
	@SuppressWarnings("deprecation")
	static public void recreateActivity(Activity activity){
		// Applies the fade transition both before and after finish(), then restarts with the same
		// intent. Below API 5, window animations are set to 0 instead.
		if (activity == null) return;
		AppUtils.logCaller();
		final int apiLevel = Build.VERSION.SDK_INT;
		if ( apiLevel >= Build.VERSION_CODES.ECLAIR ) {
			// API 5+
			TransitionUtils.overrideTransition(
					activity, android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			activity.getWindow().setWindowAnimations(0);
		}
		activity.finish();
		if ( apiLevel >= Build.VERSION_CODES.ECLAIR ) {
			// API 5+
			TransitionUtils.overrideTransition(
					activity, android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			activity.getWindow().setWindowAnimations(0);
		}
		activity.startActivity(activity.getIntent());
	}

}
