/*
 * Holds the list of app entries plus a subset without system apps, and updates their
 * running-process and running-service state on background threads. ProcessScanThread only marks
 * matching entries active. RefreshThread resets every entry from one snapshot, rebuilds the
 * non-system list and broadcasts APP_DETAIL_UPDATED. The busy flag lets only one RefreshThread run
 * at a time, and the methods that change both lists hold the tracker's lock. An entry matches a
 * running process or service only when the process name equals its package name, and the checked
 * and flagged marks let claimNextChecked hand out each checked entry once during a batch
 * uninstall.
 */
package com.quavofen.libsids.loader;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavofen.libsids.BroadcastActions;
import com.quavofen.libsids.Common;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Keeps the list of app entries and refreshes their running process and
 * service state on background threads.
 */
public class RunningAppTracker {
	/**
	 * Replaced by setApps, which also empties visibleApps; RefreshThread iterates a copy of it.
	 */
	private List<AppEntry> apps;
	/**
	 * Holds only non-system entries; addEntry and RefreshThread keep it in step with apps, while
	 * setApps starts it empty.
	 */
	private List<AppEntry> visibleApps;
	private WorkState state;
	/**
	 * volatile because RefreshThread clears it on its own thread while startRefresh reads it on
	 * the caller's thread.
	 */
	private volatile boolean busy;
	
	public RunningAppTracker() {
		setApps(new ArrayList<AppEntry>());
		
		visibleApps = new ArrayList<AppEntry>();
		
		busy = false;
		state = WorkState.Idle;
	}
	
	/**
	 * This thread only ever sets the active flags to true, so an app that stopped stays marked
	 * active until a RefreshThread resets it.
	 */
	class ProcessScanThread extends Thread {
		public void run() {
			Context context = Common.getAppContext();
			scanAppProcesses(context);
			scanServices(context);
		}
	}
	
	/**
	 * A process named like "pkg:remote" does not equal the package name "pkg" and marks nothing;
	 * entries with an empty label are skipped as well.
	 */
	private void scanAppProcesses(Context context) {
		List<RunningAppProcessInfo> processes = getRunningProcesses(context);
		for (int i = 0; i < processes.size(); i++) {
			RunningAppProcessInfo info = processes.get(i);
			String processName = info.processName;
			String status = " " + processName;
			// The importance text is used only in the debug log. Importance is one level, not flags.
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND ? " IMPORTANCE_BACKGROUND" : "");
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_EMPTY ? " IMPORTANCE_EMPTY" : "");
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? " IMPORTANCE_FOREGROUND" : "");
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_GONE ? " IMPORTANCE_GONE" : "");
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE ? " IMPORTANCE_PERCEPTIBLE" : "");
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE ? " IMPORTANCE_SERVICE" : "");
			status += (info.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE ? " IMPORTANCE_VISIBLE" : "");

			AppEntry app = findEntry(processName);
			if (app != null && !TextUtils.isEmpty(app.getLabel())) {
				AppUtils.logDebug("1: " + app.getLabel() + " " + status);
				app.setProcessActive(true);
			} else {
				AppUtils.logDebug("0: " + status);
			}
		}
	}
    
	/**
	 * The flag texts only feed the debug log; matching compares info.process against package
	 * names, as for processes.
	 */
	private void scanServices(Context context) {
		List<ActivityManager.RunningServiceInfo> services = getRunningServices(context);
		for (int i = 0; i < services.size(); i++) {
			ActivityManager.RunningServiceInfo info = services.get(i);
			String processName = info.process;
			String status = " " + processName;
			status += (" crashCount:" + info.crashCount);
			status += ((info.flags & ActivityManager.RunningServiceInfo.FLAG_FOREGROUND) == ActivityManager.RunningServiceInfo.FLAG_FOREGROUND ? " FOREGROUND" : "");
			status += ((info.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS ? " PERSISTENT" : "");
			status += ((info.flags & ActivityManager.RunningServiceInfo.FLAG_STARTED) == ActivityManager.RunningServiceInfo.FLAG_STARTED ? " STARTED" : "");
			status += ((info.flags & ActivityManager.RunningServiceInfo.FLAG_SYSTEM_PROCESS) == ActivityManager.RunningServiceInfo.FLAG_SYSTEM_PROCESS ? " SYSTEM_PROCESS" : "");

			AppEntry app = findEntry(processName);
			if (app != null && !TextUtils.isEmpty(app.getLabel())) {
				AppUtils.logDebug("1: " + app.getLabel() + " " + status);
				app.setServiceActive(true);
			} else {
				AppUtils.logDebug("0: " + status);
			}
		}
	}

	private List<AppEntry> getVisibleApps() {
		return visibleApps;
	}

	/**
	 * Takes one snapshot of processes and services, then refreshes every entry against it and
	 * rebuilds visibleApps. APP_DETAIL_UPDATED goes out after the loop, and busy is cleared, also
	 * when the refresh fails, so startRefresh accepts the next request.
	 */
	class RefreshThread extends Thread {
		public void run() {
			AppUtils.logDebug("start..");
			try {
				Context context = Common.getAppContext();
				// Both lists are read once, before the loop, so every entry is judged against the
				// same moment.
				List<RunningAppProcessInfo> processes = getRunningProcesses(context);
				List<RunningServiceInfo> services = getRunningServices(context);
				
				// Reset, and refresh each app from a copy taken at the same time: the main thread
				// may sort the shared list meanwhile, and addEntry adds to both lists under the lock
				List<AppEntry> copy;
				synchronized (RunningAppTracker.this) {
					// A new list replaces the old one instead of clearing it, so a caller still
					// holding the previous list from getFilteredApps keeps seeing its old
					// contents.
					setVisibleApps(new ArrayList<AppEntry>());
					copy = new ArrayList<AppEntry>(getAllApps());
				}
				for (AppEntry app : copy) {
					// refresh sets both states outright, which clears stale ones, and it also
					// rescans permissions and rebuilds the details of each entry.
					app.refresh(context, isProcessRunning(processes, app), isServiceRunning(services, app));
					
					// Fill
					if (!app.isSystemApp()) {
						synchronized (RunningAppTracker.this) {
							getVisibleApps().add(app);
						}
					}
				}
				
				// send entire refresh info
				Intent intent = new Intent(BroadcastActions.APP_DETAIL_UPDATED);
				context.sendBroadcast(intent);
			} catch (ConcurrentModificationException e) {
			} finally {
				busy = false;
			}
			AppUtils.logDebug("done.");
		}
	}

	/**
	 * Linear scan under the lock; the first entry whose package name equals the process name wins,
	 * and null is returned when none does.
	 */
	private synchronized AppEntry findEntry(String processName) {
		List<AppEntry> apps = getAllApps();
		for (AppEntry entry : apps) {
			final String pkg = entry.getPackageName();
			if (processName.equals(pkg)) {
				return entry;
			}
		}
		return null;
	}
	
	private List<RunningAppProcessInfo> getRunningProcesses(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningAppProcesses();
	}

	private List<RunningServiceInfo> getRunningServices(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		return activityManager.getRunningServices(Integer.MAX_VALUE);
	}

	public void startProcessScan() {
		Thread thread = new ProcessScanThread();
		thread.start();
	}

	/**
	 * The busy check sits inside the lock, so a call during a running refresh returns at once and
	 * is not queued; busy is set before the thread starts.
	 */
	public synchronized void startRefresh() {
		if (busy) return;
		AppUtils.logDebug("start..");
		busy = true;
		Thread thread = new RefreshThread();
		thread.start();
	}
	
    private boolean isProcessRunning(List<RunningAppProcessInfo> processes, AppEntry entry) {
    	if (entry == null) return false;
    	final String target = entry.getPackageName();
    	for (int i = 0; i < processes.size(); i++) {
			final RunningAppProcessInfo p = processes.get(i);
			final String processName = p.processName;
			if (target.equals(processName)) {
				return true;
			}
		}
    	return false;
	}

    private boolean isServiceRunning(List<RunningServiceInfo> services, AppEntry entry) {
    	if (entry == null) return false;
    	for (int i = 0; i < services.size(); i++) {
			RunningServiceInfo service = services.get(i);
			String processName = service.process;
			final String target = entry.getPackageName();
			if (target.equals(processName)) {
				return true;
			}
		}
    	return false;
	}

	private void setVisibleApps(List<AppEntry> theVisibleApps) {
		this.visibleApps = theVisibleApps;
	}

	/**
	 * Only the checked mark is cleared; flagged stays set, so entries already claimed are not
	 * handed out again even if they are checked later.
	 */
	public void resetChecked() {
		for (AppEntry appEntry : apps) {
			appEntry.setChecked(false);
		}
	}

	/**
	 * Adds to visibleApps only non-system entries, keeping it the non-system subset of apps.
	 */
	public synchronized void addEntry(AppEntry appEntry) {
		apps.add(appEntry);
		if (!appEntry.isSystemApp()) {
			visibleApps.add(appEntry);
		}
	}

	/**
	 * Clears in place, so every holder of these list references sees them empty.
	 */
	public synchronized void clearLists() {
		if (getAllApps() != null) {
			getAllApps().clear();
		}
		if (getVisibleApps() != null) {
			getVisibleApps().clear();
		}
	}

	/**
	 * Reads the preference on each call and returns the live list rather than a copy.
	 */
	public List<AppEntry> getFilteredApps() {
		boolean showSysApp = SharedPrefs.getBoolean(Common.getAppContext(), "prefKeyShowSysApp", true);
		if (showSysApp) {
			return getAllApps();
		} else {
			return getVisibleApps();
		}
	}
	
	public List<AppEntry> getAllApps() {
		return apps;
	}

	/**
	 * Returns the first entry that is checked and not yet flagged, and flags it; with A and B
	 * checked, successive calls return A, then B, then null.
	 */
	public AppEntry claimNextChecked() {
		for (AppEntry entry : apps) {
			if (entry.isChecked()) {
				if (!entry.isFlagged()) {
					entry.setFlagged(true);
					return entry;
				}
			}
		}
		
		return null;
	}

	public WorkState getState() {
		return state;
	}

	public boolean hasChecked() {
		for (AppEntry appEntry : apps) {
			if (appEntry.isChecked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The new list is stored as given, and visibleApps starts empty; it fills again only through
	 * addEntry or a refresh.
	 */
	public synchronized void setApps(List<AppEntry> apps) {
		if (apps == null) {
			AppUtils.logDebug("null is set.");
		}
		this.apps = apps;
		setVisibleApps(new ArrayList<AppEntry>());
	}

	public void setState(WorkState state) {
		this.state = state;
	}

	/**
	 * Ends a batch uninstall and reloads the list, which removals during the batch did not.
	 */
	public void finishBatch() {
		// The state is back to Idle before the broadcast goes out, so receivers already see Idle.
		setState(WorkState.Idle);
		Common.getAppContext().sendBroadcast(new Intent(BroadcastActions.DATA_REFRESH));
	}

	public enum WorkState {
		Idle,
		BatchUninstalling
	}
}
