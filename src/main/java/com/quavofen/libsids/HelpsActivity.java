/*
 * Builds the help screen as a list of preference entries: feedback by e-mail, a review page in the
 * store, update information, and an About entry that shows the version and counts taps. On small
 * screens or API levels below 11, the activity inflates the entries itself in onPostCreate.
 * Otherwise it loads headers, and GeneralPreferenceFragment inflates the same entries. Both paths
 * use the static helpers, which read the static activity and appInfo fields that onCreate assigns.
 * Each clickable entry gets one shared listener, which chooses an action from the preference key.
 */
package com.quavofen.libsids;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import java.util.List;

import app.about.FeedbackEmail;

public class HelpsActivity extends BasePreferenceActivity {

    /**
     * Static so that the static helpers and the nested fragment can start activities and format
     * strings; onCreate points it at the latest instance.
     */
    private static Activity activity;
    /**
     * Number of About taps since the last five-second pause; clickResetTask sets it back to zero.
     */
    private static int clickCount;
    private static Handler handler = new Handler();
    private static FeedbackEmail appInfo;

    /**
     * One listener shared by every bound preference, so the summary rules for all entries live
     * here; returning true lets the new value be stored.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String prefKey = preference.getKey();
            String stringValue = value.toString();

            // List and ringtone preferences keep whatever summary they already have.
            if (preference instanceof ListPreference || preference instanceof RingtonePreference) {
                // Do nothing.
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                if (prefKey.equals("help_feedback")) {
                    // The feedback entry ignores the stored value and shows a formatted line that
                    // includes the support address from appInfo.
                    String devEmail = appInfo.getSupportEmail();
                    stringValue = activity.getString(StringRes.helpFeedbackSummary, devEmail);
                }

                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Posted with a delay after each About tap; it only runs if no further tap cancels it first.
     */
    private static final Runnable clickResetTask = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    static void sendFeedback() {
        launchFeedback();
    }

    static void rateApp() {
        openStorePage();
    }

    private static void launchFeedback() {
        appInfo.sendEmail();
    }

    private static void openStorePage() {
        com.quavofen.mylib.android.AppUtils.openInStore(activity, Common.getAppName(), Common.getStoreType());
    }

    /**
     * Each tap cancels the pending reset, counts, and reposts the reset five seconds later, so
     * taps count only while each one comes within five seconds of the previous one. For example,
     * seven taps one second apart reach 7 and open TestActivity. The count is not cleared on
     * launch, so an eighth tap inside the window opens it again.
     */
    private static void countAboutTap() {
        handler.removeCallbacks(clickResetTask);
        clickCount++;

        if (clickCount >= 7) {
            if (activity != null) {
                Intent intent = new Intent(activity, TestActivity.class);
                activity.startActivity(intent);
            }
        }

        handler.postDelayed(clickResetTask, 5 * 1000);
    }

    private static void showUpdateInfo() {
        Intent intent = new Intent(activity, UpdateInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Calls the listener once right away with the stored string, or "" if none is stored, so the
     * summary is filled before the user changes anything.
     */
    private static void bindPreferenceSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        preferenceChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * Joins the app name and version name from appInfo with " Version " between them.
     */
    private static CharSequence getVersionSummary() {
        return appInfo.getAppName() + " Version " + appInfo.getVersionName();
    }

    /**
     * Single pane means API below 11, or a screen smaller than the large size class.
     */
    private static boolean isSinglePane(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isLargeScreen(context);
    }

    /**
     * Keeps only the size bits of screenLayout; large and extra-large both pass because the size
     * constants rise with size.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
                    ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Unknown keys do nothing but are still reported as handled; the About branch feeds the tap
     * counter.
     */
    private static void bindClickListener(PreferenceScreen screen) {
        Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String prefKey = preference.getKey();
                if (prefKey.equals("help_feedback")) {
                    sendFeedback();
                } else if (prefKey.equals("help_review")) {
                    rateApp();
                } else if (prefKey.equals("help_updateinfo")) {
                    showUpdateInfo();
                } else if (prefKey.equals("help_about")) {
                    countAboutTap();
                }
                return true;
            }
        };
        screen.setOnPreferenceClickListener(listener);
    }

    private void setupPreferences() {
        // In multi-pane mode the headers and GeneralPreferenceFragment supply the entries, so
        // adding them here too would show them twice.
        if (!isSinglePane(this)) {
            // Preferences shown as multiple panes.
            return;
        }

        addPreferences();
    }

    /**
     * Each key looked up here must exist in the help resource and be a PreferenceScreen, because
     * the results are cast and used without null checks.
     */
    private void addPreferences() {
        addPreferencesFromResource(XmlIds.helpPreferences);

        // Review goes to store.
        PreferenceScreen store = (PreferenceScreen) findPreference("help_review");
        bindClickListener(store);

        // Feedback goes to e-mail client.
        PreferenceScreen feedback = (PreferenceScreen) findPreference("help_feedback");
        bindPreferenceSummary(findPreference("help_feedback"));
        bindClickListener(feedback);

        // Update information.
        PreferenceScreen updateInfo = (PreferenceScreen) findPreference("help_updateinfo");
        bindClickListener(updateInfo);

        // About shows the version; repeated taps open the test screen.
        PreferenceScreen about = (PreferenceScreen) findPreference("help_about");
        about.setSummary(getVersionSummary());
        bindClickListener(about);
    }

    @Override
    public void applyTheme() {
        setTheme(ThemeUtils.getThemeStyle(this));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the help fragment may be created from a header; any other fragment name is refused.
        if (fragmentName.equals(GeneralPreferenceFragment.class.getName())) {
            return true;
        }

        return false;
    }

    /**
     * Populates the help headers for multi-pane preference layouts on tablets
     * using an xml formatted header resource.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // In single-pane mode target is left empty, and the entries come from setupPreferences
        // instead.
        if (!isSinglePane(this)) {
            loadHeadersFromResource(XmlIds.helpHeaders, target);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code that runs during the base setup already sees
        // this instance.
        activity = this;

        super.onCreate(savedInstanceState);

        try {
            // Building the e-mail helper needs this app's package info; if the lookup throws, the
            // trace is printed and appInfo keeps its previous value.
            appInfo = new FeedbackEmail(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the screen is large enough to show the headers in multiple panes.
     *
     * @return {@code true} for tablet-like behaviour {@code false} for
     *         phone-like behaviour.
     */
    @Override
    public boolean onIsMultiPane() {
        // True exactly when isSinglePane is false, meaning API 11 or newer on a large or
        // extra-large screen.
        return isLargeScreen(this) && !isSinglePane(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the base create has finished, so the preference hierarchy exists before
        // entries are added to it.
        setupPreferences();
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Does the same work as addPreferences, but inside the fragment. The static listeners
            // it binds depend on HelpsActivity.onCreate having already set activity and appInfo.
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(XmlIds.helpPreferences);

            // Review goes to store.
            PreferenceScreen store = (PreferenceScreen) findPreference("help_review");
            bindClickListener(store);

            // Feedback goes to e-mail client.
            PreferenceScreen feedback = (PreferenceScreen) findPreference("help_feedback");
            bindPreferenceSummary(findPreference("help_feedback"));
            bindClickListener(feedback);

            // Update information.
            PreferenceScreen updateInfo = (PreferenceScreen) findPreference("help_updateinfo");
            bindClickListener(updateInfo);

            // About shows the version; repeated taps open the test screen.
            PreferenceScreen about = (PreferenceScreen) findPreference("help_about");
            about.setSummary(getVersionSummary());
            bindClickListener(about);
        }
    }
}
