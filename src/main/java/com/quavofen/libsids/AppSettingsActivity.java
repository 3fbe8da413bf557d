/*
 * Shows the app's settings as one combined list on single-pane screens, or as headers with three
 * fragments on large multi-pane screens. Both paths load the same three preference XML resources
 * and attach the shared static themeListener. That listener recreates the activity when the
 * background switch differs from the current transparency, and it broadcasts refresh or invalidate
 * actions for the list-related keys. The theme list uses summaryListener, which keeps its summary
 * current and recreates the activity when another theme is picked. onCreate sets the static
 * currentActivity and themeListener first, and the fragments and static listeners read them. In
 * Uninstall list mode the two store selectors are disabled instead of listened to.
 */
package com.quavofen.libsids;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.MenuItem;

import com.quavofen.libsids.Common.ListType;
import com.quavofen.mylib.android.AppUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public class AppSettingsActivity
    extends BasePreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener, BroadcastActions {
  /**
   * This is the private "preferences" file, not the default shared preferences that bindSummary
   * reads. Changes to it reach onSharedPreferenceChanged, which only logs.
   */
  private SharedPreferences preferences;

  /**
   * Holds the most recently created instance. The static listeners and the broadcasts act through
   * it, so they target whichever settings activity was created last.
   */
  private static Activity currentActivity;
  /**
   * Fragments attach this listener; set before super.onCreate, so fragments restored there attach
   * this instance's listener.
   */
  private static ThemeChangeListener themeListener;

  /**
   * Broadcasts DATA_INVALIDATE; the five item selection keys use it.
   */
  private void broadcastInvalidate() {
    Intent intent = new Intent(BroadcastActions.DATA_INVALIDATE);
    currentActivity.sendBroadcast(intent);
  }

  /**
   * Handles the background, system-app and item selection changes. Only the background key uses
   * the captured activity; the other keys send broadcasts through currentActivity.
   */
  class ThemeChangeListener
      implements Preference.OnPreferenceChangeListener {
    private Activity activity;

    ThemeChangeListener(Activity activity) {
      this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      String key = preference.getKey();
      AppUtils.logDebug(key);

      // The switch value is a boolean. The activity is recreated only when it differs from the
      // transparency that the current theme state reports; for example, switching on while already
      // transparent does nothing.
      if (key.equals("prefKeyThemeBackground")) {
        boolean selected = (boolean) value;

        boolean transparent =
            ThemeUtils.getThemeState(activity).isTransparent();

        if (transparent != selected) {
          AppStartupHelper.recreateActivity(activity);
        }
      }

      else
          if (key.equals("prefKeyShowSysApp")) {
        // The system-app switch sends DATA_REFRESH, while the item selection keys below send
        // DATA_INVALIDATE instead.
        Intent intent = new Intent(BroadcastActions.DATA_REFRESH);
        currentActivity.sendBroadcast(intent);
      }

      else if (key.equals("prefItemSelectHandle")) {
        broadcastInvalidate();
      }

      else if (key
          .equals("prefItemSelectAppInfo")) {
        broadcastInvalidate();
      }

      else if (key
          .equals("prefItemSelectAppUninstall")) {
        broadcastInvalidate();
      }

      else if (key
          .equals("prefItemSelectAppStore")) {
        broadcastInvalidate();
      }

      else if (key.equals(
          "prefItemSelectAmazonAppStore")) {
        broadcastInvalidate();
      }

      // Returning true lets the new value be stored for every key, including keys not matched
      // above.
      return true;
    }
  }

  /**
   * Theme list values are strings holding a Theme ordinal; for example, "2" parses to 2 and maps
   * through Theme.fromOrdinal before it is compared with the current theme.
   */
  private static void restartIfThemeChanged(Preference preference, Object value) {
    if (preference.getKey().equals("theme")) {

      int themeValue = Integer.parseInt((String) value);
      ThemeUtils.Theme selectedTheme = ThemeUtils.Theme.fromOrdinal(themeValue);
      ThemeUtils.Theme currentTheme = ThemeUtils.getThemeState(currentActivity).getTheme();

      // Recreation happens only on an actual change, so picking the current theme again does
      // nothing.
      if (selectedTheme != currentTheme) {
        AppStartupHelper.recreateActivity(currentActivity);
      }
    }
  }

  /**
   * A preference value change listener that updates the preference's summary
   * to reflect its new value.
   */
  private static Preference.OnPreferenceChangeListener summaryListener =
      new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
      String stringValue = value.toString();

      if (preference instanceof ListPreference) {
        // For list preferences, look up the correct display value in
        // the preference's 'entries' list.
        ListPreference listPreference = (ListPreference) preference;
        // findIndexOfValue returns -1 for a value not in the list, which sets a null summary
        // instead of indexing out of range.
        int index = listPreference.findIndexOfValue(stringValue);

        // Set the summary to reflect the new value.
        String desc = index < 0 ? null : listPreference.getEntries()[index].toString();
        preference.setSummary(desc);

      } else if (!(preference instanceof RingtonePreference)) {
        // For all-else, set the summary to the value's
        // simple string representation.
        preference.setSummary(stringValue);
      }

      // Runs for every preference bound here, but acts only when the key is "theme".
      restartIfThemeChanged(preference, value);
      return true;
    }
      };

  /**
   * Binds a preference's summary to its value. More specifically, when the
   * preference's value is changed, its summary (line of text below the
   * preference title) is updated to reflect the value. The summary is also
   * immediately updated upon calling this method. The exact display format is
   * dependent on the type of preference.
   *
   * @see #summaryListener
   */
  private static void bindSummary(Preference preference) {
    // A preference missing from the loaded XML is skipped instead of bound.
    if (preference == null) {
      return;
    }

    // Set the listener to watch for value changes.
    preference.setOnPreferenceChangeListener(summaryListener);

    // Trigger the listener immediately with the preference's
    // current value.
    String key = preference.getKey();
    // Reads the default shared preferences and falls back to "" when the key is unset.
    String value =
        PreferenceManager
            .getDefaultSharedPreferences(preference.getContext())
            .getString(key, "");

    summaryListener.onPreferenceChange(preference, value);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    AppUtils.logCaller();
    // Only logs the caller and reports the click as handled.
    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only logs the caller.
    AppUtils.logCaller();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // currentActivity is also set before super.onCreate, because restored fragments' listeners and
    // the broadcasts go through it.
    currentActivity = this;
    themeListener = new ThemeChangeListener(this);
    AppUtils.logCaller();

    super.onCreate(savedInstanceState);
    // A transparent list background and cache colour hint let the themed window background show
    // through, including while scrolling.
    getListView().setBackgroundColor(Color.TRANSPARENT);
    getListView().setCacheColorHint(Color.TRANSPARENT);

    preferences = getSharedPreferences("preferences", MODE_PRIVATE);
    preferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onIsMultiPane() {
    // isSinglePane is true on every non-large screen, so this reduces to a large screen on
    // Honeycomb or later.
    return isLargeScreen(this) && !isSinglePane(this);
  }

  private static boolean isSinglePane(Context context) {
    // Single pane applies before Honeycomb or on any screen smaller than large.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
        || !isLargeScreen(context);
  }

  private static boolean isLargeScreen(Context context) {
    // Masks out the size bits of screenLayout. Because the size constants increase, both large and
    // xlarge pass.
    return
        (context.getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    // Headers are loaded only in multi-pane mode; in single pane, addPreferenceScreens fills the
    // list directly instead.
    if (!isSinglePane(this)) {
      loadHeadersFromResource(XmlIds.HEADERS, target);
    }
  }

  @Override
  protected boolean isValidFragment(String fragmentName) {
    // Only these three fragment classes may be launched from headers; any other name is rejected.
    if (fragmentName.equals(ThemePreferenceFragment.class.getName())) {
      return true;
    }
    if (fragmentName.equals(GeneralPreferenceFragment.class.getName())) {
      return true;
    }
    if (fragmentName.
        equals(SelectItemPreferenceFragment.class.getName())) {
      return true;
    }

    return false;
  }

  private void setupPreferencesIfNeeded() {
    // In multi-pane mode the fragments build the preferences, so this path returns early and adds
    // nothing twice.
    if (!isSinglePane(this)) {
      return;
    }

    addPreferenceScreens();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The single-pane list is built here, after onCreate has set up the list view and the static
    // listeners.
    setupPreferencesIfNeeded();
  }

  /**
   * Stacks the three XML resources in order. Each new category is appended after the block before
   * it, so it heads the items loaded next. The same listeners the fragments use are attached.
   */
  private void addPreferenceScreens() {
    addPreferencesFromResource(XmlIds.PREF_THEME);

    bindSummary(findPreference("theme"));

    Preference pref = findPreference(
        "prefKeyThemeBackground");
    pref.setOnPreferenceChangeListener(themeListener);

    PreferenceCategory category = new PreferenceCategory(this);
    category.setTitle(StringRes.CATEGORY_APPEARANCE);
    getPreferenceScreen().addPreference(category);

    addPreferencesFromResource(XmlIds.PREF_GENERAL);

    pref = findPreference("prefKeyShowSysApp");
    pref.setOnPreferenceChangeListener(themeListener);

    category = new PreferenceCategory(this);
    category.setTitle(StringRes.CATEGORY_GENERAL);
    getPreferenceScreen().addPreference(category);

    addPreferencesFromResource(XmlIds.PREF_SELECT_ITEM);

    Preference prefHandle =
        findPreference("prefItemSelectHandle");
    Preference prefAppInfo =
        findPreference("prefItemSelectAppInfo");
    Preference prefAppUninstall =
        findPreference(
            "prefItemSelectAppUninstall");
    Preference prefAppStore =
        findPreference("prefItemSelectAppStore");
    Preference prefAmazonApp =
        findPreference(
            "prefItemSelectAmazonAppStore");

    prefHandle.setOnPreferenceChangeListener(themeListener);
    prefAppInfo.setOnPreferenceChangeListener(themeListener);
    prefAppUninstall.setOnPreferenceChangeListener(themeListener);

    // In Uninstall mode the store selectors are disabled and get no listener; otherwise they
    // trigger invalidate broadcasts like the other item selectors.
    ListType listType = Common.getListType();

    if (listType == ListType.Uninstall) {
      prefAppStore.setEnabled(false);
      prefAmazonApp.setEnabled(false);
    }
    else {
      prefAppStore.setOnPreferenceChangeListener(themeListener);
      prefAmazonApp.setOnPreferenceChangeListener(themeListener);
    }
  }

  /**
   * Multi-pane counterpart of the theme block in addPreferenceScreens, wired to the static
   * themeListener set in onCreate.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class ThemePreferenceFragment
      extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addPreferencesFromResource(XmlIds.PREF_THEME);

      bindSummary(findPreference("theme"));

      Preference pref = findPreference(
          "prefKeyThemeBackground");

      pref.setOnPreferenceChangeListener(themeListener);
    }
  }

  /**
   * Multi-pane counterpart of the item selection block, with the same Uninstall-mode rule for the
   * two store selectors.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class SelectItemPreferenceFragment
      extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addPreferencesFromResource(XmlIds.PREF_SELECT_ITEM);

      Preference prefHandle =
          findPreference("prefItemSelectHandle");
      Preference prefAppInfo =
          findPreference("prefItemSelectAppInfo");
      Preference prefAppUninstall =
          findPreference(
              "prefItemSelectAppUninstall");
      Preference prefAppStore =
          findPreference("prefItemSelectAppStore");
      Preference prefAmazonApp =
          findPreference(
              "prefItemSelectAmazonAppStore");

      prefHandle.setOnPreferenceChangeListener(themeListener);
      prefAppInfo.setOnPreferenceChangeListener(themeListener);
      prefAppUninstall.setOnPreferenceChangeListener(themeListener);

      ListType listType = Common.getListType();

      if (listType == ListType.Uninstall) {
        prefAppStore.setEnabled(false);
        prefAmazonApp.setEnabled(false);
      }
      else {
        prefAppStore.setOnPreferenceChangeListener(themeListener);
        prefAmazonApp.setOnPreferenceChangeListener(themeListener);
      }
    }
  }

  /**
   * Fragment showing the general preferences.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class GeneralPreferenceFragment
      extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addPreferencesFromResource(XmlIds.PREF_GENERAL);

      Preference pref = findPreference(
          "prefKeyShowSysApp");

      // Only the system-app switch gets a listener here; a change to it sends the DATA_REFRESH
      // broadcast.
      pref.setOnPreferenceChangeListener(themeListener);
    }
  }

  @Override
  public void onBackPressed() {
    // Back navigates up to the declared parent activity in the same task, instead of the default
    // finish.
    androidx.core.app.NavUtils.navigateUpFromSameTask(this);
  }

  @Override
  public void applyTheme() {
    // Sets the style that ThemeUtils derives from the current theme state.
    int style =
        ThemeUtils.getThemeStyle(this);

    setTheme(style);
  }

  @Override
  protected void onApplyThemeResource(Resources.Theme theme,
                                      int resid,
                                      boolean first) {
    // Passing force as true makes the style's attributes replace any already set on the theme, on
    // the first application too.
    theme.applyStyle(resid, true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The action bar home button goes through onBackPressed, so it also navigates up.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
