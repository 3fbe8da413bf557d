/*
 * Makes one network's BaseAd for an activity and writes ad events to the Android log. The
 * constructor sets the static tag and test-ad flag, setLevel must come before createAd, and
 * setFilterEnabled together with reset decides whether a repeated message is dropped.
 */
package app.kit.ads.core;

import android.app.Activity;
import android.util.Log;

import ads.BaseAd;

import com.quavofen.myad.admob.MyAdMob;

/**
 * Makes the ads of the configured network and logs ad events. The log state is static, so the
 * last AdLog constructed sets the tag, debug flag and filter for the whole process.
 */
public class AdLog {
    private static String tag = "AdLog";
    private static boolean debugEnabled;
    private static boolean filterEnabled;
    private static String lastMessage;

    private AdLogSink sink;
    private boolean paid;
    private AdLogLevel level;

    /**
     * A paid app gets ads that never load; debug turns on test-ad mode.
     */
    public AdLog(AdLogSink sink, boolean paid, boolean debug) {
        this.sink = sink;
        this.paid = paid;
        // Uses the sink's enum name, so MyAppList gives the tag "AdLog/MyAppList".
        AdLog.tag = "AdLog/" + sink;
        AdLog.debugEnabled = debug;
    }

    public void setLevel(AdLogLevel level) {
        this.level = level;
    }

    /**
     * With the filter on, a message equal to the previous one is dropped until reset().
     */
    public void setFilterEnabled(boolean enabled) {
        AdLog.filterEnabled = enabled;
    }

    /**
     * The level must be set first; a level without a network throws IllegalStateException.
     */
    public BaseAd createAd(Activity activity) {
        // The level is null until setLevel is called, so createAd before that reaches the throw
        // with "null" in the message.
        if (level == AdLogLevel.Admob) {
            return new MyAdMob(activity, !paid);
        }
        throw new IllegalStateException("No ad network for level " + level + " (" + sink + ")");
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String msg) {
        // msg must be non-null while the filter is on, because equals is called on it.
        if (filterEnabled && msg.equals(lastMessage)) {
            return;
        }
        // Recorded even with the filter off, so turning the filter on later compares against the
        // last message written.
        lastMessage = msg;
        Log.d(tag, msg);
    }

    /**
     * Forgets the previous message, so the next one is logged even if it repeats.
     */
    public static void reset() {
        lastMessage = null;
    }

    /**
     * The ad network whose ads createAd makes.
     */
    public enum AdLogLevel {
        Admob
    }

    /**
     * The list the ad events are logged for; it names the log tag.
     */
    public enum AdLogSink {
        MyAppList
    }
}
