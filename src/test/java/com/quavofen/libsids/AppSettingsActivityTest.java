/*
 * Robolectric tests that drive the settings screen as a user would and check the results. They
 * seed the default preferences, open AppSettingsActivity, then tap preferences or pick dialog
 * items. The checks cover the theme resource, whether the activity finished and restarted itself,
 * which broadcast went out, and how MainActivity's list reacts. Every helper idles the main looper
 * after acting, so work posted by the activity runs before the asserts. Two tests use the xlarge
 * qualifier to reach the header layout, and one swaps in UpShadow to catch up-navigation intents.
 */
package com.quavofen.libsids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.ListView;

import com.quavofen.ace.sids3.MainActivity;
import com.quavofen.ace.sids3.TestApps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {
    /**
     * Order matters: index i pairs with the view id at the same index in
     * rowItemSwitchesRedrawList, and the whole array is the key list of the third settings header.
     */
    private static final String[] ITEM_KEYS = {"prefItemSelectHandle", "prefItemSelectAppInfo",
            "prefItemSelectAppUninstall", "prefItemSelectAppStore", "prefItemSelectAmazonAppStore"};
    /**
     * The app's default preferences; tests write them before opening the activity and read back
     * what its listeners stored.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static AppSettingsActivity open(Intent intent) {
        AppSettingsActivity a = Robolectric.buildActivity(AppSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static AppSettingsActivity openFromMenu(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(ViewIds.menuSettings));
        // getNextStartedActivity removes and returns the intent MainActivity started for the
        // settings item, so the screen opens with exactly that intent.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the preference; returns the action of the first broadcast the tap sent, if any. */
    private static String tap(PreferenceActivity a, String key) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Counting before the click marks where this tap's broadcasts begin: with 2 broadcasts
        // already recorded, n is 2 and the tap's first one is at index 2, so an earlier broadcast
        // is never returned.
        int n = sent.size();
        a.findPreference(key).performClick(a.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return sent.size() > n ? sent.get(n).getAction() : null;
    }

    private static void pickTheme(AppSettingsActivity a, int index) {
        tap(a, "theme");
        // Clicks the entry at index in the dialog the tap opened; the idle then runs whatever the
        // pick posted to the main looper.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensInStoredThemeAndRecreatesOnlyOnChange() {
        // Theme "3" with the background switch off must open as bgBlueOpaque with the summary
        // Blue.
        prefs.edit().putString("theme", "3").putBoolean("prefKeyThemeBackground", false).commit();
        AppSettingsActivity a = open(null);
        assertEquals(ThemeBackgroundIds.bgBlueOpaque, (int) shadowOf(a).callGetThemeResId());
        assertEquals("Blue", a.findPreference("theme").getSummary());
        // TheApp is the Uninstall type: its two store switches are disabled.
        assertFalse(a.findPreference("prefItemSelectAppStore").isEnabled());
        assertFalse(a.findPreference("prefItemSelectAmazonAppStore").isEnabled());

        // Index 3 re-picks the stored value, so nothing happens; index 2 stores "2", and the
        // activity finishes and starts a fresh AppSettingsActivity instead of changing theme in
        // place.
        pickTheme(a, 3);
        assertFalse(a.isFinishing());
        pickTheme(a, 2);
        assertTrue(a.isFinishing());
        assertEquals("2", prefs.getString("theme", null));
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = open(null);
        assertEquals(ThemeBackgroundIds.bgPinkOpaque, (int) shadowOf(a).callGetThemeResId());
        Preference bg = a.findPreference("prefKeyThemeBackground");
        // Reporting false while false is already stored leaves the activity running; the tap below
        // flips the switch to true, which restarts it, and the next launch uses bgPinkTransparent.
        bg.getOnPreferenceChangeListener().onPreferenceChange(bg, false);
        assertFalse(a.isFinishing());
        tap(a, "prefKeyThemeBackground");
        assertTrue(a.isFinishing());
        assertEquals(ThemeBackgroundIds.bgPinkTransparent, (int) shadowOf(open(null)).callGetThemeResId());
    }

    @Test
    public void showSystemAppsReloadsList() {
        // Only System Tool depends on the show-system-apps switch; Notes stays listed, as the
        // waits below check.
        TestApps.install("com.example.notes", "Notes", false);
        TestApps.install("com.example.systool", "System Tool", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.waitFor(() -> TestApps.rowLabels(main).contains("System Tool"));
        AppSettingsActivity a = openFromMenu(main);
        // The first tap turns system apps off and must broadcast DATA_REFRESH, after which
        // MainActivity reloads without System Tool; the second tap brings it back.
        assertEquals(BroadcastActions.DATA_REFRESH, tap(a, "prefKeyShowSysApp"));
        TestApps.waitFor(() -> !TestApps.rowLabels(main).contains("System Tool")
                && TestApps.rowLabels(main).contains("Notes"));
        tap(a, "prefKeyShowSysApp");
        TestApps.waitFor(() -> TestApps.rowLabels(main).contains("System Tool"));
    }

    @Test
    public void rowItemSwitchesRedrawList() {
        // Fixes the list type to List before MainActivity is built; rows are then read from its
        // android.R.id.list ListView.
        HelpScreensTest.useListType(Common.ListType.List);
        TestApps.install("com.example.notes", "Notes", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        TestApps.waitFor(() -> list.getChildCount() > 0);
        AppSettingsActivity a = openFromMenu(main);
        int[] ids = {ViewIds.app_icon, ViewIds.info_button, ViewIds.uninstall_button,
                ViewIds.play_store_button, ViewIds.amazon_store_button};
        for (int i = 0; i < ids.length; i++) {
            // Each switch is tapped twice, so its row view is checked both shown and hidden and
            // the switch ends where it began.
            for (int n = 0; n < 2; n++) {
                assertEquals(BroadcastActions.DATA_INVALIDATE, tap(a, ITEM_KEYS[i]));
                // Expected visibility comes from what the tap stored: true gives VISIBLE, false
                // gives GONE. Both locals are effectively final, so the lambda can capture them.
                int id = ids[i], shown = prefs.getBoolean(ITEM_KEYS[i], false) ? View.VISIBLE : View.GONE;
                TestApps.waitFor(() -> list.getChildCount() > 0
                        && list.getChildAt(0).findViewById(id).getVisibility() == shown);
            }
        }
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenShowsHeadersWithTheThreeFragments() {
        // The xlarge qualifier puts PreferenceActivity in its header layout, where each settings
        // group is a fragment.
        AppSettingsActivity a = open(null);
        List<PreferenceActivity.Header> headers = a.getHeaders();
        String[][] keys = {{"theme", "prefKeyThemeBackground"}, {"prefKeyShowSysApp"}, ITEM_KEYS};
        assertEquals(3, headers.size());
        for (int i = 0; i < 3; i++) {
            a.onHeaderClick(headers.get(i), i);
            // Runs the header's fragment transaction now, so the newest fragment in the manager is
            // the one just shown.
            a.getFragmentManager().executePendingTransactions();
            List<android.app.Fragment> fs = a.getFragmentManager().getFragments();
            PreferenceFragment f = (PreferenceFragment) fs.get(fs.size() - 1);
            assertEquals(headers.get(i).fragment, f.getClass().getName());
            for (String key : keys[i]) {
                Preference p = f.findPreference(key);
                // Every enabled preference must have a change listener; a disabled one passes only
                // if its key contains Store, that is, the two store switches.
                assertTrue(key, p.isEnabled() ? p.getOnPreferenceChangeListener() != null : key.contains("Store"));
            }
        }
        assertFalse(a.isValidFragment(PreferenceFragment.class.getName()));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void recreatedLargeScreenRestartsItselfOnBackgroundChange() {
        prefs.edit().putBoolean("prefKeyThemeBackground", true).commit();
        ActivityController<AppSettingsActivity> c = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as after a configuration change, so the fragment at index
        // 0 is the restored one; its background listener must still be able to finish the
        // activity.
        AppSettingsActivity a = c.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
        Preference bg = f.findPreference("prefKeyThemeBackground");
        bg.getOnPreferenceChangeListener().onPreferenceChange(bg, false);
        assertTrue(a.isFinishing());
    }

    /** Robolectric's navigateUpTo does nothing: this records the intent NavUtils passes. */
    @Implements(Activity.class)
    public static class UpShadow extends ShadowActivity {
        /**
         * Static so the test can read it after the activity calls navigateUpTo.
         */
        static Intent up;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            up = intent;
            return true;
        }
    }

    @Test
    @Config(shadows = UpShadow.class)
    public void upAndBackReturnToMainScreen() {
        AppSettingsActivity a = open(null);
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), UpShadow.up.getComponent().getClassName());
        // Cleared so the next assert proves onBackPressed sent its own up intent.
        UpShadow.up = null;
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), UpShadow.up.getComponent().getClassName());
    }
}
