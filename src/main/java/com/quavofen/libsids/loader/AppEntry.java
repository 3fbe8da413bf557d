/*
 * Builds and carries one installed app's data for the app list: label, package name, icon, sizes,
 * install age, flags, running state and permission categories. createDetailed reads everything
 * from the ApplicationInfo and the PackageManager. Only when getDetails is set does it also scan
 * permissions and build the multi-line details text; create skips that step. refresh later takes
 * new running states, rescans permissions and rebuilds the details. Only label, package name,
 * details, flags and install days cross a Parcel, so an unparceled entry keeps the default icon,
 * app info, paths and sizes.
 */
package com.quavofen.libsids.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavofen.libsids.PermissionCategories;
import com.quavofen.mylib.android.AppUtils;

import datetime.DateValue;

import java.io.File;

public class AppEntry implements Parcelable {
	private String label = "";
	private String packageName = "";
	/**
	 * Public, and also replaced by readFromParcel; both the constructor and readFromParcel leave
	 * it as a fresh, unscanned instance.
	 */
	public PermissionCategories mPermissionCategories;
	private String details = "";
    /**
     * Both sizes stay -1 until createDetailed measures them, so an entry from the no-argument
     * constructor or from a Parcel reports a total size of -2.
     */
    private long mSourceSize = -1;
    private long mDataSize = -1;
    private Drawable icon;
    private boolean processActive;
    private boolean serviceActive;
    private ApplicationInfo appInfo;
    /**
     * flagged marks a checked entry that RunningAppTracker.claimNextChecked has already handed
     * out; checked is the user's selection.
     */
    private boolean flagged;
    private boolean checked;
    /**
     * Copy of ApplicationInfo.flags, read through hasFlag; refresh overwrites it from the stored
     * ApplicationInfo.
     */
    private int flags;
    private String sourceDir;
    /**
     * Result of toDays on the first install time; 0 when that time is unknown.
     */
    private int installDays;
    private DateValue lastUpdate;
    private String dataDir;
    
	/**
	 * mPermissionCategories is always allocated here, so getRiskScore and refresh can use it without
	 * a null check.
	 */
	public AppEntry() {
		mPermissionCategories = new PermissionCategories();
	}
    
	/**
	 * The light path: there is no permission scan, and details stay empty.
	 */
	public static AppEntry create(Context theContext, ApplicationInfo appInfo) {
		return createDetailed(theContext, appInfo, false);
	}
	
    public static AppEntry createDetailed(
    		Context theContext, ApplicationInfo appInfo, boolean getDetails) {
    	
		String sourceDir = appInfo.sourceDir;
		String dataDir = appInfo.dataDir;
    	
    	// A missing APK file yields null, so callers must check the result, as AppListLoader does.
    	File file = new File(sourceDir);
    	if (file.exists() == false) return null;

    	PackageManager packageManager = theContext.getPackageManager();
    	
        final AppEntry entry = new AppEntry();
        
        // Running state starts false here; RunningAppTracker sets it later from process and
        // service lists.
        entry.setProcessActive(false);
        entry.setServiceActive(false);
        
        entry.setAppInfo(appInfo);
        final String packageName = appInfo.packageName;
        entry.packageName = packageName;
        // When loadLabel gives null or empty text, the package name stands in as the label, so
        // sorting and display get a readable name.
        final CharSequence label = appInfo.loadLabel(packageManager);
        if (TextUtils.isEmpty(label)) entry.setLabel(packageName);
        else entry.setLabel(label.toString());
        
        entry.icon = loadScaledIcon(theContext, appInfo);

        entry.setFlags(appInfo.flags);
        entry.setSourceDir(sourceDir);
        entry.setDataDir(dataDir);
        
        // Each date needs its own getPackageInfo query; a package that is not found gives 0
        // install days and the current time as last update.
        entry.installDays = getInstallDays(theContext, packageName);
        entry.lastUpdate = getLastUpdateTime(theContext, packageName);

        entry.mSourceSize = getFileSize(sourceDir);
        entry.mDataSize = getFileSize(dataDir);
        
        // Only this detailed path scans permissions, so getRiskScore on an entry from create reads
        // an unscanned PermissionCategories.
        if (getDetails) {
        	entry.mPermissionCategories.scanPermissions(theContext, packageName);
            entry.setDetails(buildDetails(theContext, entry));
        }
        
        return entry;
    }
    
	/**
	 * A null date gives 0. Otherwise the result is whatever DateValue.daysBetween returns for now
	 * against the date, with no clamping, unlike formatDaysAgo.
	 */
	private static int toDays(DateValue date) {
		int interval = 0;
		if (date != null) {
			interval = DateValue.daysBetween(DateValue.now(), date);
		}
		return interval;
	}

    /**
     * Each line is "key=value" followed by a newline, and a Service block is added only when the
     * package declares services. The method queries the PackageManager again for the version, the
     * install and update dates and the services. It reads the running states from the entry, so
     * those states must be set before it runs, as refresh does. Flags print as upper-case hex,
     * e.g. 129 as "Flag=0x81".
     */
    private static String buildDetails(Context context, AppEntry app) {
		String packageName = app.getPackageName();
		String version = getVersionInfo(context, packageName);
		
		DateValue installDate = getFirstInstallTime(context, packageName);
		
		String installedDays = formatDaysAgo(installDate);
		String installTimeFirst = getFirstInstallDate(context, packageName);
		String installTimeLast = getLastUpdateDate(context, packageName);
		String services = getServiceNames(context, packageName);

		StringBuilder builder = new StringBuilder();
		builder.append("packageName=" + packageName + "\n");
		builder.append(version + "\n");
		builder.append("Installed=" + installedDays + "\n");
		builder.append("InstalledFirst=" + installTimeFirst + "\n");
		builder.append("InstalledLast=" + installTimeLast + "\n");
		builder.append("sourceDir=" + app.getSourceDir() + "\n");
		builder.append("sourceDirSize=" + app.mSourceSize + "[bytes]" + "\n");
		builder.append("dataDir=" + app.getDataDir() + "\n");
		builder.append("dataDirSize=" + app.mDataSize + "[bytes]" + "\n");
		builder.append("processActive=" + app.isProcessActive() + "\n");
		builder.append("serviceActive=" + app.isServiceActive() + "\n");
		builder.append("Flag=" + String.format("0x%X", app.getFlags()) + "\n");
		if (!TextUtils.isEmpty(services)) {
			builder.append("Service:" + "\n");
			builder.append(services + "\n");
		}

		return builder.toString();
	}

	public String getLabel() {
        return label;
    }
	public String getPackageName() {
		return packageName;
	}
	
	public PermissionCategories getPermissionCategories() {
		return mPermissionCategories;
	}
	
	/**
	 * Only logs when the text contains a fixed marker; the returned value is unchanged.
	 */
	public String getDetails() {
		if (details.contains("GoogleCamera")) AppUtils.logDebug("GoogleCamera");
		return details;
	}
	
	/**
	 * The score comes from whatever permissions were last scanned; before any scan it is the score
	 * of a fresh PermissionCategories.
	 */
	public int getRiskScore() {
		return mPermissionCategories.getScore();
	}
    
    /**
     * Sum of the APK length and the length reported for the data directory; with the -1 defaults
     * an unmeasured entry gives -2.
     */
    public long getTotalSize() {
    	return mSourceSize + mDataSize;
    }
        
	public String getSourceDir() {
		return sourceDir;
	}
    
    public boolean isActive() {
    	if (isProcessActive()) return true;
    	if (isServiceActive()) return true;
    	return false;
    }
    
	public boolean isProcessActive() {
		return processActive;
	}
	public boolean isServiceActive() {
		return serviceActive;
	}
    
    /**
     * True for both a null and an empty label.
     */
    public boolean isLabelEmpty() {
    	if ((getLabel() == null) || (getLabel().length() <= 0)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * Tests FLAG_SYSTEM on the cached flags rather than on appInfo, so it reflects the last
	 * setFlags.
	 */
	public boolean isSystemApp() {
        return hasFlag(ApplicationInfo.FLAG_SYSTEM);
	}

	public boolean isChecked() {
		return checked;
	}
	
	public void setProcessActive(boolean arg) {
		processActive = arg;
	}

	public void setServiceActive(boolean arg) {
		serviceActive = arg;
	}

	public void setDataDir(String sdir) {
		this.dataDir = sdir;
	}

	public void setFlagged(boolean arg) {
		this.flagged = arg;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public void setPackageName(String pkg) {
		this.packageName = pkg;
	}
	
	/**
	 * details.contains makes a null argument throw, so details stays non-null and writeToParcel
	 * always writes a real string for it.
	 */
	public void setDetails(String details) {
		if (details.contains("GoogleCamera")) AppUtils.logDebug("GoogleCamera");
		this.details = details;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}
	
	/**
	 * Running states are stored first because buildDetails prints them. An entry without
	 * ApplicationInfo, such as one read from a Parcel, stops after that and keeps its old flags,
	 * permissions and details. Otherwise a change in the system flag is only logged, and then the
	 * flags, the permission scan and the details are renewed on every call.
	 */
	public void refresh(Context context, boolean processActive, boolean serviceActive) {
		setProcessActive(processActive);
		setServiceActive(serviceActive);
		
		ApplicationInfo info = getAppInfo();
		if (info == null) return;
		
		final boolean systemApp = isSystemApp();
		final boolean newSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
		if (systemApp != newSystemApp) {
			AppUtils.logDebug("SysFlagChanged " + systemApp + "->" + newSystemApp);
		}

		setFlags(info.flags);
		mPermissionCategories.scanPermissions(context, packageName);
		setDetails(buildDetails(context, this));
	}
	
	/**
	 * True only when every bit of the mask is set; for a single-bit mask such as FLAG_SYSTEM this
	 * is a plain bit test.
	 */
	private boolean hasFlag(int flag) {
        return (getFlags() & flag) == flag;
    }

    /**
     * The read order must match writeToParcel exactly: label, package name, details, flags,
     * install days. Changing one side without the other shifts every later value. All other fields
     * keep their defaults.
     */
    private void readFromParcel(Parcel in) {
        this.mPermissionCategories = new PermissionCategories();

        String label = in.readString();
        String packageName = in.readString();
        String details = in.readString();
        int flags = in.readInt();
        int installDays = in.readInt();

        setLabel(label);
        setPackageName(packageName);
        setDetails(details); 
        setFlags(flags);
        setInstallDays(installDays);
    }
    
    /**
     * @param context Context
     * @param d Drawable image
     * @param maxPx maximum size
     * @return scaled image
     */
    private static Drawable scaleIcon(Context context, Drawable d, int maxPx) {
        // Try
        try {
            // Check
            if (d.getIntrinsicHeight() <= maxPx && d.getIntrinsicWidth() <= maxPx) {
                // Good as is
                return d;
            }
            
            // To bitmap
            BitmapDrawable bd = (BitmapDrawable)d;
            // A drawable that is not a BitmapDrawable fails the cast above, lands in the catch and
            // is returned unscaled; an icon within the limit on both sides is returned before any
            // cast.
            Bitmap bitmap = bd.getBitmap();
            
            // Use bitmap
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxPx, maxPx, false);
            // Both sides are forced to maxPx without filtering, so a 144x96 icon becomes a
            // stretched 72x72 bitmap. The limit is used as a pixel count with no density
            // conversion.
            return new BitmapDrawable(context.getResources(), scaledBitmap);
            
        } catch (Exception e) {
        }
        // Return original version
        return d;
    }

	private void setFlags(int flags) {
		this.flags = flags;
	}

	private static int getInstallDays(Context context, String packageName) {
		return toDays(getFirstInstallTime(context, packageName));
	}

	private void setAppInfo(ApplicationInfo app) {
		this.appInfo = app;
	}

	private void setInstallDays(int installDays) {
		this.installDays = installDays;
	}

	/**
	 * Returns null when the package is not found or the recorded time is not positive.
	 */
	private static DateValue getFirstInstallTime(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		DateValue date = null;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			long time = packageInfo.firstInstallTime;
			if (time > 0) {
				date = DateValue.fromMillis(time);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return date;
	}

	private static String getFirstInstallDate(Context context, String packageName) {
		DateValue date = getFirstInstallTime(context, packageName);
		String dateText = "";
		if (date != null) {
			dateText = date.format();
		}
		return dateText;
	}

	/**
	 * Unlike the first install time, this falls back to the current time, so an unknown package
	 * looks as if it was just updated.
	 */
	private static DateValue getLastUpdateTime(Context context, String packageName) {
		DateValue date = DateValue.now();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			long time = packageInfo.lastUpdateTime;
			if (time > 0) {
				date = DateValue.fromMillis(time);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return date;
	}
	private static String getLastUpdateDate(Context context, String packageName) {
		DateValue date = getLastUpdateTime(context, packageName);
		String dateText = "";
		if (date != null) {
			dateText = date.format();
		}
		return dateText;
	}

	/**
	 * File.length gives 0 for a missing path, and any exception also leaves 0.
	 */
	private static long getFileSize(String path) {
        long size = 0;
        try {
            File file = new File(path);
            size = file.length();
        } catch (final Exception e) {
        }
        return size;
	}
	
	/**
	 * The limit of 72 goes to scaleIcon as raw pixels.
	 */
	private static Drawable loadScaledIcon(Context context, ApplicationInfo app) {
		Drawable icon = loadIcon(context, app);
		final int maxPx = 72;
		return scaleIcon(context, icon, maxPx);
	}
	
	private static Drawable loadIcon(Context context, ApplicationInfo app) {
		PackageManager packageManager = context.getPackageManager();
		return app.loadIcon(packageManager);
	}
	
	/**
	 * Negative differences clamp to 0, and both 0 and 1 take the singular: 0 gives "0 day", 1
	 * gives "1 day", 5 gives "5 days". A null date gives "".
	 */
	private static String formatDaysAgo(DateValue date) {
        String message = "";
        if(date!=null) {
            int diff = DateValue.daysBetween(DateValue.now(), date);
            if (diff <= 0) diff = 0; 
            if(diff==0 || diff==1)
                message = diff + " day";
            else
                message = diff + " days";
        }
        return message;
    }
	
    private ApplicationInfo getAppInfo() {
    	return appInfo;
    }

    public Drawable getIcon() {
    	return icon;
    }
    
    private int getFlags() {
    	return flags;
    }

    
	public String getDataDir() {
		return dataDir;
	}

	@Override
	public String toString() {
		return getLabel();
	}
	
	/**
	 * Names are joined by newlines with none trailing; two services give "a.S1\na.S2". No services
	 * or an unknown package give "".
	 */
	private static String getServiceNames(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		String names = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			ServiceInfo[] serviceInfo = packageInfo.services;
			if (serviceInfo != null && serviceInfo.length > 0) {
				for (int i = 0; i < serviceInfo.length; i++) {
					if (i != 0) {
						names += "\n";
					}
					names += serviceInfo[i].name;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return names;
	}

	/**
	 * Produces text such as "version name=1.2 code=12", or "" for an unknown package; a null
	 * versionName prints as "null".
	 */
	private static String getVersionInfo(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		String version = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			version += "version name="	+ packageInfo.versionName;
			version += " code=" + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

    /**
     * Android rebuilds entries from a Parcel through CREATOR, which goes through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AppEntry> CREATOR
	= new Parcelable.Creator<AppEntry>() {
        @Override
        public AppEntry createFromParcel(Parcel in) {
            return new AppEntry(in);
        }
        
        @Override
        public AppEntry[] newArray(int size) {
            return new AppEntry[size];
        }
    };
    
    private AppEntry(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		// 0 because nothing written holds a file descriptor.
		return 0;
	}

	/**
	 * Only these five values travel; the icon, ApplicationInfo, paths, sizes, running state and
	 * permission categories do not.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLabel());
        dest.writeString(getPackageName());
        dest.writeString(getDetails());
        dest.writeInt(getFlags());
        dest.writeInt(getInstallDays());
	}

	public int getInstallDays() {
		return installDays;
	}

	public DateValue getLastUpdate() {
		return lastUpdate;
	}
}
