package com.quavofen.libsids.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.quavofen.libsids.BaseActivity;
import com.quavofen.libsids.BroadcastActions;
import com.quavofen.libsids.Common;
import com.quavofen.libsids.StringRes;
import com.quavofen.libsids.observer.InstalledAppsObserver;
import com.quavofen.libsids.observer.SystemLocaleObserver;
import com.quavofen.mylib.android.AppUtils;
import com.quavofen.mylib.android.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom Loader that loads all of the installed applications.
 */
public class AppListLoader extends AsyncTaskLoader<List<AppEntry>> {
    /**
     * Used to read preferences and send broadcasts from the worker thread. It is also the context
     * passed to refresh. The application context, so a loader kept across a configuration change
     * holds no destroyed activity.
     */
    private Context appContext;
    private final PackageManager packageManager;
    
    private ProtectedAppList protectedApps;
    
    private InstalledAppsObserver appsObserver;
    private SystemLocaleObserver localeObserver;

	/**
	 * Declaration order is the contract. fromOrdinal indexes values(), and both label arrays list
	 * constants in that order, so a spinner position maps straight back to a constant. Reordering
	 * or inserting constants shifts every stored position.
	 */
	public enum SortOption {
    	AlphaA(StringRes.sort_alpha_a),
    	AlphaZ(StringRes.sort_alpha_z),
    	DurationLong(StringRes.sort_duration_long),
    	DurationShort(StringRes.sort_duration_short),
    	SizeBig(StringRes.sort_size_big),
    	SizeSmall(StringRes.sort_size_small),
    	RiskHigh(StringRes.sort_risk_high),
    	RiskLow(StringRes.sort_risk_low),
    	ActiveProc(StringRes.sort_active_proc),
    	ActiveService(StringRes.sort_active_service),
    	;
    	private int resId;
    	
    	SortOption(int id) {
			resId = id;
		}
    	
    	/**
    	 * An ordinal outside 0..9 throws ArrayIndexOutOfBoundsException.
    	 */
    	public static SortOption fromOrdinal(int ordinal) {
    		return SortOption.values()[ordinal];
    	}
    	
    	/**
    	 * Only the first six options, positions 0 to 5.
    	 */
    	public static String[] getBasicLabels() {
        	Context theContext = Common.getAppContext();
        	Resources res = theContext.getResources();
	        return new String[] {
	        		res.getString(AlphaA.resId),
	        		res.getString(AlphaZ.resId),
					res.getString(DurationLong.resId), 
					res.getString(DurationShort.resId), 
					res.getString(SizeBig.resId),
					res.getString(SizeSmall.resId),
    		};
    	}
    	
    	public static String[] getAllLabels() {
    	    	Context theContext = Common.getAppContext();
    	    	Resources res = theContext.getResources();
    	        return new String[] {
    	        		res.getString(AlphaA.resId),
    	        		res.getString(AlphaZ.resId),
    					res.getString(DurationLong.resId), 
    					res.getString(DurationShort.resId), 
    					res.getString(SizeBig.resId),
    					res.getString(SizeSmall.resId),
    					res.getString(RiskHigh.resId), 
    					res.getString(RiskLow.resId), 
    					res.getString(ActiveProc.resId), 
    					res.getString(ActiveService.resId),
    		};
    	}

		public String getLabel() {
			Context theContext = Common.getAppContext();
			Resources res = theContext.getResources();
			return res.getString(resId);
		}
    }

    /**
     * A custom Loader that loads all of the installed applications.
     */
    public AppListLoader(BaseActivity activity) {
        super(activity);
        
        setAppContext(getContext());

        // Retrieve the package manager for later use; note we don't
        // use 'context' directly but instead the save global application
        // context returned by getContext().
        packageManager = getContext().getPackageManager();
        protectedApps = new ProtectedAppList();
    }
    
    /**
     * Collects each entry's label. The list is empty when Common has no entries.
     */
    public List<String> getLabels() {
        List<String> labels = new ArrayList<String>();
        
        // Empty
        if (getCurrentData() == null) return labels;
        
        // Fill
        for (AppEntry entry : getCurrentData()) {
            labels.add(entry.getLabel());
        }
        
        // Return
        return labels;
    }

    @Override
    public void forceLoad() {
    	AppUtils.logCaller();
    	super.forceLoad();
    }
    
    /* Runs on a worker thread */
    @Override
    public List<AppEntry> loadInBackground() {
    	// The default is true, so system apps are listed until the preference says otherwise.
    	boolean showSystemApp = SharedPrefs.getBoolean(getAppContext(), "prefKeyShowSysApp", true);
    	AppUtils.logDebug("Start.. sysApp=" + showSystemApp);
    	Common.refreshEntries();
    	
    	List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
    	// Null = empty!
    	if (apps == null) apps = new ArrayList<ApplicationInfo>();

    	final Context theContext = getContext();

    	final List<AppEntry> entries = new ArrayList<AppEntry>(apps.size());
    	final int maxApps = apps.size();
    	for (int i = 0; i < maxApps; i++) {
			ApplicationInfo appInfo = apps.get(i);
			// create skips permissions and details. Null means the APK path is gone, and the app
			// is left out entirely.
			AppEntry appEntry = AppEntry.create(theContext, appInfo);
			
			if (appEntry != null) {
				final boolean sysApp = appEntry.isSystemApp();
				final String label = appEntry.getLabel();
				boolean addItem = true;
				if (showSystemApp == false && sysApp) {
					addItem = false;
				}
				
				if (!protectedApps.isProtected(label)) {
					addItem = false;
				}
	            
	            // Read per app, so toggling the preference mid-load affects only the remaining
	            // apps. In quick mode, entries are added and broadcast without refresh, so
	            // receivers get empty details. Otherwise refresh fills permissions and details
	            // first.
	            boolean quickMode = SharedPrefs.getBoolean(getAppContext(), "prefKeyQuickMode", true);
	            if (addItem) {
	            	if (! quickMode) appEntry.refresh(getAppContext(), false, false);
	            	
	            	entries.add(appEntry);
	            	
	            	// Each entry reaches Common as it is built, before the whole list is
	            	// delivered.
	            	Common.addAppEntry(appEntry);
	            	
	            	// Quick mode then stream added item
	            	if (quickMode) {
	            		Intent intent = new Intent(BroadcastActions.INSERT_APP_INFO);
	            		// The parcel carries only label, package name, details, flags and install
	            		// days.
	            		intent.putExtra("parcelObject", appEntry);
	                    getAppContext().sendBroadcast(intent);
	            	}
	            }
	            
    			// Sent only for non-null entries. Using i + 1 keeps the ratio correct after
    			// skipped ones.
    			sendProgressRatio(i + 1, maxApps);
	            AppUtils.logDebug(label + " Sys=" + sysApp + " add=" + addItem);
			}
            
            // The partial list built so far is still returned.
            if (isReset()) {
                // An async query came in while loading data.  Don't bother
                // computing sizes, just give back the indeterminate results.
                break;
            }
    	}
    	// Progress goes back to 0 after a full pass and after a reset break.
    	resetProgress();
    	AppUtils.logDebug("done. size=" + entries.size());
    	return entries;
    }
    
	private void resetProgress() {
		sendProgress(0);
	}
	
	private void sendProgressRatio(int val, int denom) {
		// Integer percent, e.g. 37 of 200 gives 18, and the last app gives 100. denom is at least
		// 1 when called from the loop.
		int progress = (val * 100) / denom;
		sendProgress(progress);
	}
	
	private void sendProgress(int progress) {
        Intent intent = new Intent(BroadcastActions.PROGRESS_VAL);
        intent.putExtra("keyIntentProgressVal", progress);
        getAppContext().sendBroadcast(intent);
	}

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<AppEntry> apps) {
    	AppUtils.logDebug("Start...");
        // handleReset runs first, so a reset loader neither stores nor delivers the result.
        if (handleReset(apps)) {
            // An async query came in while the Loader was stopped.  We
            // don't need the result.
        	AppUtils.logDebug("Reset and released.");
            return;
        }
        
        // Remember old data
        List<AppEntry> oldApps = getCurrentData();
        
        // Store values at this point.
        storeInCommon(apps);

        // oldApps was read before storeInCommon because getCurrentData reads Common. Read
        // afterwards, it would return the new list and the comparison below would always match.
        if (isStarted()) {
        	AppUtils.logDebug("isStarted");
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(apps);
        }
        
        // At this point we can release the resources associated with oldApps
        // if needed; now that the new result is delivered we know that it is
        // no longer in use.
        if (oldApps != null && oldApps != apps) {
        	AppUtils.logDebug("data changed");
            releaseData(oldApps);
        }
        // apps is non-null on this class's own paths: loadInBackground never returns null, and
        // onStartLoading passes only non-null data.
        AppUtils.logDebug("done. size=" + apps.size());
    }

	/**
	 * Current data lives in Common rather than in the loader, so it outlives this loader instance.
	 */
	private List<AppEntry> getCurrentData() {
		return Common.getAppEntries();
	}

	private boolean handleReset(List<AppEntry> apps) {
		// The Loader has been reset; ignore the result and invalidate the data.
        if (isReset()) {
        	AppUtils.logDebug("isReset");
            if (apps == null) return false;
            releaseData(apps); // Release old data
            return true;
        }
		return false;
	}

	private PackageManager getPackageManager() {
		return packageManager;
	}

	private Context getAppContext() {
		return appContext;
	}

	private void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	private void storeInCommon(List<AppEntry> list) {
		Common.loadAppEntries(list);
	}

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
    	AppUtils.logCaller();
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<AppEntry> apps) {
    	AppUtils.logCaller();
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseData(apps);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
    	// The observers are dropped here, so the next onStartLoading creates fresh ones.
    	AppUtils.logDebug("start..");
    	
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'apps'
        // if needed.
        if (getCurrentData() != null) {
            releaseData(getCurrentData());
        }

        // Stop monitoring for changes.
        if (appsObserver != null) {
            appsObserver.unregister();
            appsObserver = null;
        }
        
        // Stop monitoring for changes.
        if (localeObserver != null) {
        	localeObserver.unregister();
        	localeObserver = null;
        }
        
        super.onReset();
        AppUtils.logDebug("done.");
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseData(List<AppEntry> apps) {
        // For a simple List<> there is nothing to do.
    }

	@Override
	protected void onStartLoading() {
		AppUtils.logCaller();
		boolean showSysApp = SharedPrefs.getBoolean(getAppContext(), "prefKeyShowSysApp", true);
		
		if (getCurrentData() != null) {
			if(getCurrentData().size() == 0) {
				AppUtils.logDebug("Size=zero");
				forceLoad();
			} else if (showSysApp != Common.isShowSystemApps()) {
				AppUtils.logDebug("Option changed");
				forceLoad();
			} else {
	            // Deliver any previously loaded data immediately.
	            AppUtils.logDebug("Delivering previously loaded data to the client...");
				deliverResult(getCurrentData());
			}
		}
		Common.setShowSystemApps(showSysApp);
		
        // Start watching for changes in the app data.
        if (appsObserver == null) {
        	appsObserver = new InstalledAppsObserver(this);
        }
        if (localeObserver == null) {
            localeObserver = new SystemLocaleObserver(this);
        }
        
        // Has something interesting in the configuration changed since we
        // last loaded?
        boolean contentChanged = takeContentChanged();

        // Do a forceLoad if the packages changed or the config changed.
        if (contentChanged) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
        	AppUtils.logDebug("A content change has been detected... so force load!");
            // takeContentChanged clears the flag, so one change triggers one reload. A load may
            // already have been forced above in the same call.
            forceLoad();
        } else if (getCurrentData() == null) {
            // If the current data is null... then we should make it
            // non-null! :)
        	AppUtils.logDebug("The current data is null... so force load!");
            forceLoad();
        }
    }

    // Helper/utility function
    
    class ProtectedAppList {
    	private ArrayList<String> protectedNames;
    	
        private ProtectedAppList() {
            super();
            populateList();
        }
        
        // Every label is currently accepted.
        public boolean isProtected(String targetName) {
        	return true;
        }
        private void populateList() {
            protectedNames = new ArrayList<String>();
            protectedNames.add("Angry Birds");
            protectedNames.add("Android System");
            protectedNames.add("Answer Unexpected");
            protectedNames.add("Calculator");
            protectedNames.add("Chrome");
            protectedNames.add("EcoFx");
            protectedNames.add("EyeMove");
            protectedNames.add("ES File");
            protectedNames.add("Gallery");
            protectedNames.add("GMail");
            protectedNames.add("Google");
        }
    }
}
