/*
 * Static Android helpers covering unit and color conversion, date and time formatting, screen and
 * orientation queries, app store links and intents, version lookup, and debug logging. The log
 * methods share the static debugEnabled flag and prefix each message with frames taken from
 * getCallerTrace, which reads the current thread's stack. The store helpers go through
 * buildStoreUri and getAmazonBaseUrl, which choose a Play or Amazon address from the store type
 * and the default locale.
 */
package com.quavofen.mylib.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import store.market.AppStoreType;

public class AppUtils {
    /**
     * Gates every log method: while false, each returns an empty string and logs nothing. It
     * starts as true.
     */
    private static boolean debugEnabled = true;
    /**
     * Only read by isVerboseEnabled; no method here changes what it does based on this flag.
     */
    private static boolean verboseEnabled = false;


    static {
        new DecimalFormat("0.000");
        new DecimalFormat("0.00");
        new DecimalFormat("0.0");
    }

    /**
     * Scales by the display density of r, so at density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(float dp, android.content.res.Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static String formatDate(Context ctx, Calendar cal) {
        return formatCalendar(ctx, cal, false, false, -1);
    }

    /**
     * cal is read outside formatDateTime's try block, so a null cal throws to the caller instead
     * of producing the placeholder result.
     */
    public static String formatCalendar(Context ctx, Calendar cal, boolean dateOnly, boolean textRes, int resId) {
        Date date = cal.getTime();
        return formatDateTime(ctx, date, dateOnly, textRes, resId);
    }

    public static String formatDateTime(Context ctx, Date date, boolean dateOnly, boolean textRes, int resId) {
        // A placeholder stays in the result for any part not set before an exception, so a string
        // is always returned.
        String strDate = "--/--/--";
        DateFormat dateFormat = null;
        DateFormat timeFormat = null;
        String strTime = "xx:xx";

        try {
            dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
            timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
            strDate = dateFormat.format(date);
            // textRes takes precedence over dateOnly: the time slot shows the string resource, or
            // postponed when resId is zero or less. With dateOnly alone the slot keeps xx:xx, so
            // the result always has two parts.
            if (textRes) {
                if (resId > 0) {
                    strTime = ctx.getResources().getString(resId);
                } else {
                    strTime = "postponed";
                }
            } else if (!dateOnly) {
                strTime = timeFormat.format(date);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Collects the name of every null input, joined without separators, to show which one
            // led to the failure.
            String errorInfo = "";
            if (ctx == null) {
                errorInfo += "ctx=null";
            }
            if (date == null) {
                errorInfo += "date=null";
            }
            if (dateFormat == null) {
                errorInfo += "dateFormat=null";
            }
            if (timeFormat == null) {
                errorInfo += "timeFormat=null";
            }
            Log.e("formatCalen", errorInfo);
        }

        return strDate + " " + strTime;
    }

    public static String buildStoreUri(String packageName, AppStoreType storeType) {
        String uri = "market://details?id=" + packageName;
        if (storeType == AppStoreType.AmazonAppStore) {
            String baseUrl = getAmazonBaseUrl();
            uri = baseUrl + "/gp/mas/dl/android?p=" + packageName;
        }
        return uri;
    }

    // Joins "Class.method" of up to length stack frames, starting at startIndex
    // (0 is this method itself)
    public static String getCallerTrace(int startIndex, int length) {
        // Frame 0 of a new Throwable is this method, so logDebug passing startIndex 2 lands on
        // logDebug's caller.
        Throwable th = new Throwable();
        StackTraceElement[] elemArr = th.getStackTrace();
        // When startIndex is past the end of the stack, the result is unknown. A length of zero or
        // less gives an empty string.
        if (elemArr.length > startIndex) {
            String result = "";
            for (int i = 0; i < length; ++i) {
                StackTraceElement elem = elemArr[startIndex];
                String className = elem.getClassName();
                // Keeps only the text after the last dot, so com.a.Foo becomes Foo; nested classes
                // keep their $ suffix.
                String[] segments = className.split("\\.");
                String shortClassName = null;
                if (segments.length > 0) {
                    shortClassName = segments[segments.length - 1];
                }
                String methodName = elem.getMethodName();
                if (i > 0) {
                    result += ": ";
                }
                if (shortClassName != null) {
                    result += shortClassName + "." + methodName;
                } else {
                    result += className + "." + methodName;
                }
                ++startIndex;
                // Stops once the frames run out, so fewer than length entries can be joined.
                if (startIndex < 0 || startIndex >= elemArr.length) {
                    break;
                }
            }
            return result;
        }

        return "unknown";
    }

    @SuppressLint("NewApi")
    public static int getColorCompat(Context context, int id) {
        // A null context, or a pre-M context with no resources, returns the fixed fallback number
        // instead of a resource color.
        if (context == null) {
            return 888888;
        }
        int color;

        final int version = Build.VERSION.SDK_INT;
        // From API 23 (M), Context.getColor resolves the color with the context's theme; older
        // levels use Resources.getColor.
        if (version >= Build.VERSION_CODES.M) {
            color = context.getColor(id);
        } else {
            android.content.res.Resources res = context.getResources();
            if (res != null) {
                color = res.getColor(id);
            } else {
                color = 888888;
            }
        }

        return color;
    }

    /**
     * Alpha is dropped and the result is opaque. For example, rgb(10, 20, 30) becomes rgb(245,
     * 235, 225).
     */
    public static int invertColor(int color) {
        int red = 255 - Color.red(color);
        int green = 255 - Color.green(color);
        int blue = 255 - Color.blue(color);
        return Color.rgb(red, green, blue);
    }

    public static Rect getScreenBounds(Context ctx) {
        WindowManager windowMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        Rect bounds = null;
        // Below API 30 (R) the size comes from the default display's metrics with origin 0,0; from
        // R onward it comes from the current window metrics.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            final Display display = windowMgr.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            bounds = new Rect(0, 0, outMetrics.widthPixels, outMetrics.heightPixels);
        } else {
            bounds = windowMgr.getCurrentWindowMetrics().getBounds();
        }

        return bounds;
    }

    public static String getStringResource(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * ctx is not used. The link depends only on the store type and, for Amazon, on whether the
     * default locale equals Locale.JAPAN.
     */
    public static String getStoreLink(Context ctx, AppStoreType storeType) {
        String shortLink = "http://links.example/store";
        Locale locale = Locale.getDefault();
        if (storeType == AppStoreType.AmazonAppStore) {
            if (locale.equals(Locale.JAPAN)) {
                shortLink = "http://links.example/amazon-jp";
            } else {
                shortLink = "http://links.example/amazon";
            }
        }

        return shortLink;
    }

    /**
     * Locale.JAPAN is ja_JP, so only that exact locale matches; plain ja, or ja with another
     * country, gets the .com address.
     */
    public static String getAmazonBaseUrl() {
        String baseUrl = "http://www.amazon.com";
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.JAPAN)) {
            baseUrl = "http://www.amazon.co.jp";
        }
        return baseUrl;
    }

    /**
     * Returns -1 when the package can't be found. From P, the long version code is cast to int,
     * which keeps only its low 32 bits.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = -1;
        String packageName = ctx.getPackageName();
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) PackageInfoCompat.getLongVersionCode(pinfo);
            } else {
                versionCode = pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void openInStore(Context ctx, String packageName, AppStoreType storeType) {
        // Null and empty names both stop here, with a log line and no intent started.
        if (TextUtils.isEmpty(packageName) == true) {
            logDebug("packageName=null");
            return;
        }
        try {
            String uri = buildStoreUri(packageName, storeType);
            logDebug("uri=" + uri);
            ctx.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri)));
        }
        catch (Exception e) {
            String uri2 = "http://play.google.com/store/apps/details?id=" + packageName;
            logDebug("uri2=" + uri2);
            ctx.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri2)));
        }
    }

    public static void openDeveloperPage(Context ctx, AppStoreType storeType) {
        try {
            String uri = "http://play.google.com/store/search?q=pub:example-publisher";
            if (storeType == AppStoreType.AmazonAppStore) {
                String baseUrl = getAmazonBaseUrl();
                uri = baseUrl + "/gp/mas/dl/android?p=com.example.sampleapp&showAll=1";
            }
            logDebug("uri=" + uri);
            ctx.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri)));
        }
        catch (Exception e) {
            // The fallback always uses the Play search address, whatever the store type.
            String uri2 = "http://play.google.com/store/search?q=pub:example-publisher";
            logDebug("uri2=" + uri2);
            ctx.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri2)));
        }
    }

    public static boolean isLandscape(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Only ORIENTATION_LANDSCAPE counts, so portrait and undefined both give false.
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public static String logCaller() {
        if (isDebugEnabled() == false) {
            return "";
        }
        // Index 2 skips getCallerTrace and this method, so the line names the caller of logCaller.
        String logStr = AppUtils.getCallerTrace(2, 1);
        Log.d("DebugSA", logStr);
        return logStr;
    }

    /**
     * Returns the text it logged, or an empty string when debugging is off.
     */
    public static String logDebug(String msg) {
        if (isDebugEnabled() == false) {
            return "";
        }
        String logStr = AppUtils.getCallerTrace(2, 1) + " " + msg;
        Log.d("DebugSA", logStr);
        return logStr;
    }

    public static String logDebugWithTag(String tag, String msg) {
        // Logs a trace of three frames, starting at the caller: called here, not through
        // logDebugWithDepth, so index 2 is the caller and not this method.
        if (isDebugEnabled() == false) {
            return "";
        }
        String logStr = AppUtils.getCallerTrace(2, 3) + " " + msg;
        Log.d(tag, logStr);
        return logStr;
    }

    /**
     * depth sets how many frames, counting up from the caller, are joined with ': '.
     */
    public static String logDebugWithDepth(String tag, String msg, int depth) {
        if (isDebugEnabled() == false) {
            return "";
        }
        String logStr = AppUtils.getCallerTrace(2, depth) + " " + msg;
        Log.d(tag, logStr);
        return logStr;
    }

    /**
     * Uses the same trace prefix as logDebug but logs at error level under the tag DebugSA.
     */
    public static String logError(String msg) {
        if (isDebugEnabled() == false) {
            return "";
        }
        String logStr = AppUtils.getCallerTrace(2, 1) + " " + msg;
        Log.e("DebugSA", logStr);
        return logStr;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setVerboseEnabled(boolean verbose) {
        AppUtils.verboseEnabled = verbose;
    }

    @SuppressLint("NewApi")
    public static void setTextAppearanceCompat(Context context, TextView targetView, int resId) {
        int version = Build.VERSION.SDK_INT;
        // From M the overload without a context is used; older levels need the form that takes a
        // context.
        if (version >= Build.VERSION_CODES.M) {
            targetView.setTextAppearance(resId);
        } else {
            targetView.setTextAppearance(context, resId);
        }
    }
}
