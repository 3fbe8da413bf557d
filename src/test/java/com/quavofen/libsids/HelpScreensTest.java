/*
 * Robolectric tests for the help screens. They cover the help list's feedback mail, store review
 * and update-info items, and the hidden test screen reached by seven quick About taps. They also
 * check the instructions text per list type, the update-info do-not-show box and the test screen's
 * debug box. useListType, also called from AppSettingsActivityTest, sets the list type by building
 * a Common whose result is discarded, so only what its constructor does counts.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavofen.mylib.android.AppUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    static void useListType(Common.ListType type) {
        // The paid flag follows the type through isPaid, so paid and free types stay consistent;
        // every other argument is fixed.
        new Common("com.quavofen.ace.sids3", type, store.market.AppStoreType.GooglePlay,
                app.kit.ads.core.AdLog.AdLogLevel.Admob, app.kit.ads.core.AdLog.AdLogSink.MyAppList, true,
                type.isPaid(), false, true, false, false, ads.AdUnit.sid3Unit01, ads.AdUnit.sid3Unit02,
                ads.AdUnit.sid3Inter01, "", "");
    }

    private static HelpsActivity openHelp() {
        HelpsActivity a = Robolectric.buildActivity(HelpsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Returns the activity the tap started, or null. */
    private static Intent tap(Activity a, PreferenceScreen screen, String key) {
        screen.findPreference(key).performClick(screen);
        // The intent is removed as it is read, so each tap sees only what its own click started,
        // or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void helpItemsSendFeedbackReviewAndUpdateInfo() {
        HelpsActivity a = openHelp();
        PreferenceScreen s = a.getPreferenceScreen();
        assertEquals("Send an e-mail to feedback@mail.example", s.findPreference("help_feedback").getSummary());
        assertEquals("Installed Apps Version 1.0", s.findPreference("help_about").getSummary());
        Intent mail = tap(a, s, "help_feedback");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Matched exactly, including the double space between the app name and Version.
        assertEquals("About Installed Apps  Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Disp:Width="));
        Intent review = tap(a, s, "help_review");
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review item opens the store page by market URI for the app's package.
        assertEquals("market://details?id=com.quavofen.ace.sids3", review.getDataString());
        assertEquals(UpdateInfoActivity.class.getName(),
                tap(a, s, "help_updateinfo").getComponent().getClassName());
    }

    @Test
    public void sevenQuickAboutTapsOpenTestScreen() {
        HelpsActivity a = openHelp();
        // Six taps 4.9 s apart, a 5 s pause, six more: neither run reaches seven.
        for (int i = 0; i < 12; i++) {
            assertNull(tap(a, a.getPreferenceScreen(), "help_about"));
            // Waits 4.9 s after each tap except the sixth, which is followed by 5 s; that gap ends
            // the first run, so the second run holds six taps and the tap below is its seventh.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 5 ? 5000 : 4900));
        }
        Intent test = tap(a, a.getPreferenceScreen(), "help_about");
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // Advances the clock another 5 s so work the seventh tap scheduled within that time runs
        // during this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenHelpHeaderShowsSameItems() {
        HelpsActivity a = openHelp();
        // On xlarge the help items sit under a single header, and the newest fragment holds the
        // same items as the small-screen list.
        assertEquals(1, a.getHeaders().size());
        List<android.app.Fragment> fs = a.getFragmentManager().getFragments();
        PreferenceScreen s = ((PreferenceFragment) fs.get(fs.size() - 1)).getPreferenceScreen();
        assertEquals("Send an e-mail to feedback@mail.example", s.findPreference("help_feedback").getSummary());
        assertEquals("Installed Apps Version 1.0", s.findPreference("help_about").getSummary());
        assertEquals(Intent.ACTION_SEND, tap(a, s, "help_feedback").getAction());
    }

    @Test
    public void instructionsTextAndExtrasByListType() {
        // Each case gives a list type, the expected instructions string and the visibility of the
        // four extra views. Uninstall and RiskPaid share the paid-or-uninstall text, and only the
        // Risk types show the extras.
        Object[][] cases = {{Common.ListType.Uninstall, StringRes.instructionsPaidOrUninstall, View.GONE},
                {Common.ListType.List, StringRes.instructionsDefault, View.GONE},
                {Common.ListType.RiskPaid, StringRes.instructionsPaidOrUninstall, View.VISIBLE},
                {Common.ListType.Risk, StringRes.instructionsDefault, View.VISIBLE}};
        for (Object[] c : cases) {
            useListType((Common.ListType) c[0]);
            Activity a = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
            assertTrue(text(a, ViewIds.instructionsAbout).matches("Installed Apps\\s+Lists the apps [^<]*"));
            // The list type's name is the failure message, so a failing case can be identified.
            assertEquals(c[0].toString(), a.getString((int) c[1]), text(a, ViewIds.instructionsText));
            for (int id : new int[] {ViewIds.instructionsExtra1, ViewIds.instructionsExtra2,
                    ViewIds.instructionsExtra3, ViewIds.instructionsExtra4}) {
                assertEquals(c[0].toString(), c[2], a.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void updateInfoBoxStartsFromStoredValueAndStoresChanges() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeded true so the box must start checked.
        prefs.edit().putBoolean("pref_update_info_do_not_show", true).commit();
        Activity a = Robolectric.buildActivity(UpdateInfoActivity.class).setup().get();
        assertTrue(text(a, ViewIds.updateInfoText).matches("Update information\\s+Batch uninstall[^<]*"));
        CheckBox box = a.findViewById(ViewIds.updateInfoDoNotShow);
        assertTrue(box.isChecked());
        box.performClick();
        // Each default passed to getBoolean is the opposite of the expected value, so the check
        // fails if the click wrote nothing.
        assertFalse(prefs.getBoolean("pref_update_info_do_not_show", true));
        box.performClick();
        assertTrue(prefs.getBoolean("pref_update_info_do_not_show", false));
    }

    @Test
    public void testScreenBoxSwitchesDebugLogging() {
        // Debug is switched on before the activity is built so the box starts checked, and
        // switched off again on the last line.
        AppUtils.setDebugEnabled(true);
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The box lives in a TestFragment placed at R.id.testFragment.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.testFragment) instanceof TestFragment);
        CheckBox box = a.findViewById(ViewIds.testDebugCheckBox);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(AppUtils.isDebugEnabled());
        box.performClick();
        assertTrue(AppUtils.isDebugEnabled());
        AppUtils.setDebugEnabled(false);
    }
}
