/*
 * Robolectric tests that drive MainActivity through its options menu, its two share action
 * providers, its exit paths, its theme preferences and its checks at first run and after an
 * upgrade. Most tests use the default application. The nested Common subclasses are swapped in
 * with @Config to change the list type, the store and the flags. Before each test, a single
 * ACTION_SEND target is installed so that every share provider has exactly one entry to pick. The
 * helpers build and prepare the menu as the framework would and read started intents from the
 * activity's shadow, which removes each intent as it is read.
 */
package com.quavofen.ace.sids3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavofen.libmaterials.IdRes;
import com.quavofen.libsids.*;
import com.quavofen.mylib.android.SharedPrefs;

import ads.AdUnit;
import app.kit.ads.core.AdLog;
import store.market.AppStoreType;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Main menu, share items, leaving, theme and first-run handling of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuLeaveTest {
    /** A paid list type on the Amazon store, confirm-on-exit still on. */
    public static class PaidApp extends Common {
        /**
         * Same package as the default app. The list type UninstallPaid and the Amazon store are
         * what the paid tests detect, through the hidden free-only item and the Amazon store link.
         */
        public PaidApp() {
            super("com.quavofen.ace.sids3", ListType.UninstallPaid, AppStoreType.AmazonAppStore,
                    AdLog.AdLogLevel.Admob, AdLog.AdLogSink.MyAppList, true, true, false, true,
                    false, false, AdUnit.sid3Unit01, AdUnit.sid3Unit02, AdUnit.sid3Inter01, "", "");
        }
    }

    /** A free list type without confirm-on-exit. */
    public static class NoConfirmApp extends Common {
        /**
         * Besides the list type and the store, this differs from PaidApp only in the second and
         * fourth boolean flags. The test using it shows that finish then happens without a prompt.
         */
        public NoConfirmApp() {
            super("com.quavofen.ace.sids3", ListType.List, AppStoreType.GooglePlay,
                    AdLog.AdLogLevel.Admob, AdLog.AdLogSink.MyAppList, true, false, false, false,
                    false, false, AdUnit.sid3Unit01, AdUnit.sid3Unit02, AdUnit.sid3Inter01, "", "");
        }
    }

    /**
     * Registers one activity that answers ACTION_SEND, so the submenu that shareVia fills always
     * has a first item to pick.
     */
    @Before
    public void shareTarget() throws Exception {
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Send");
        TestApps.install("com.example.share", "Share", false);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // The activity must be known to the package manager before an intent filter can be
        // attached to it.
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The wildcard MIME type lets the same target receive both the text/plain share and the
        // image/png share.
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(target, filter);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The theme is stored as a string index, "0" to "7", as opensInEachOfTheSixteenThemes shows.
     * commit writes synchronously, so the next create or prepare already sees the values.
     */
    private static void prefs(String theme, boolean transparent) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("theme", theme)
                .putBoolean("prefKeyThemeBackground", transparent).commit();
    }

    /** The options menu as the framework builds and prepares it (activity and fragment parts). */
    private static Menu menu(Activity a) {
        Menu menu = new MenuBuilder(a);
        // Creation adds the items; the prepare step that follows sets their visibility and icons,
        // which the assertions read. So the order matters.
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Opens the item's share list and picks its one target; returns the intent started. */
    private static Intent shareVia(Activity a, Menu menu, int itemId) {
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(itemId));
        // The provider fills this fresh submenu with one entry per matching share target, which
        // here is only the target registered in shareTarget.
        SubMenu targets = new MenuBuilder(a).addSubMenu("share");
        provider.onPrepareSubMenu(targets);
        // Clicking the only entry starts the send intent straight at that target, so the next
        // started activity is the share intent itself, not a chooser.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        // getNextStartedActivity removes the intent it returns, so later calls see only intents
        // started after this one.
        return shadowOf(a).getNextStartedActivity();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent selected(Activity a, Menu menu, int itemId) {
        // The intent is read right after the click, so each selection is checked against only the
        // activity it started.
        a.onOptionsItemSelected(menu.findItem(itemId));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensScreensAndStorePage() {
        MainActivity a = start();
        Menu menu = menu(a);
        assertEquals(AppSettingsActivity.class.getName(), selected(a, menu, ViewIds.menuSettings).getComponent().getClassName());
        assertEquals(HelpsActivity.class.getName(), selected(a, menu, ViewIds.menuHelp).getComponent().getClassName());
        assertEquals(InstructionsActivity.class.getName(), selected(a, menu, ViewIds.menuInstructions).getComponent().getClassName());
        // The default application targets Google Play, so the market item opens a publisher search
        // on that store.
        assertEquals("http://play.google.com/store/search?q=pub:example-publisher",
                selected(a, menu, ViewIds.menuMarket).getDataString());
        assertTrue(menu.findItem(ViewIds.menuFreeOnly).isVisible());
        // With no theme preferences saved, the themed item uses the dark icon resource.
        assertEquals(ColorIds.menuIconDark, shadowOf(menu.findItem(ViewIds.menuThemedIcon).getIcon()).getCreatedFromResId());
        prefs("1", true);
        // Icons are set while the menu is prepared, so the same menu is prepared again to pick up
        // theme "1" with a transparent background.
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertEquals(ColorIds.menuIcon, shadowOf(menu.findItem(ViewIds.menuThemedIcon).getIcon()).getCreatedFromResId());
    }

    @Test
    @Config(application = PaidApp.class)
    public void paidTypeHidesFreeItemOpensItsStoreAndLeavesAtOnce() {
        MainActivity a = start();
        Menu menu = menu(a);
        // The paid list type hides the item that the default free type shows.
        assertFalse(menu.findItem(ViewIds.menuFreeOnly).isVisible());
        assertTrue(selected(a, menu, ViewIds.menuMarket).getDataString().startsWith("http://www.amazon.com/gp/mas/dl/android?p="));
        // With this application, finish takes effect at once and no exit dialog is created.
        a.finish();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mainMenuShareOffersTextWithoutChooser() {
        MainActivity a = start();
        Menu menu = menu(a);
        // Checks that startup itself started nothing, so the intent read below can only come from
        // the share pick.
        assertNull(shadowOf(a).getNextStartedActivity());
        Intent sent = shareVia(a, menu, ViewIds.shareButton);
        assertEquals("text/plain", sent.getType());
        // The subject is the fixed words, the current date in the device's short format, and a
        // space; only that prefix is checked.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(
                "My installed apps " + DateFormat.getDateFormat(a).format(new Date()) + " "));
        // The body ends with a separator line and a store link after a blank gap.
        assertEquals("Here is the list of my installed apps.\n\n\n---\nGet the app: http://links.example/store\n",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void listShareItemOffersPictureOfListAfterLoad() {
        TestApps.install("com.example.notes", "Notes", false);
        MainActivity a = start();
        TestApps.waitFor(() -> TestApps.rowLabels(a).contains("Notes"));
        // The loaded list asks for its picture three seconds after loading, so the main looper is
        // advanced by that much before the menu is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Idling the looper must not have started any activity; sharing happens only through the
        // provider.
        assertNull(shadowOf(a).getNextStartedActivity());
        Menu menu = menu(a);
        Intent sent = shareVia(a, menu, ViewIds.menuShare);
        assertEquals("image/png", sent.getType());
        assertEquals("My Apps " + SystemInfo.getInstance().getDeviceName(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Created By Installed Apps", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Installed Apps.png", picture.getLastPathSegment());
        // The picture is written under share/ in the cache directory and must not be empty.
        assertTrue(new File(a.getCacheDir(), "share/Installed Apps.png").length() > 0);
        // the main menu's share item still offers its text
        assertEquals("text/plain", shareVia(a, menu, ViewIds.shareButton).getType());
    }

    @Test
    public void leavingWithinThreeSecondsOfALoadDropsItsPictureRequest() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The loaded list asks for its picture 3 s later: wait for the load and its refresh.
        TestApps.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> BroadcastActions.APP_DETAIL_UPDATED.equals(i.getAction())) && TestApps.noRefreshRunning());
        TestApps.waitFor(() -> true);
        // Pauses, stops and destroys the activity well inside the three seconds.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric reports a zero next-task time when nothing is queued, so the pending picture
        // request must have been removed when the activity was left.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void leavingFreeTypeAsksWithAdUntilConfirmed() throws Exception {
        MainActivity a = start();
        // For the default free type, finish is intercepted and a confirmation dialog appears
        // instead.
        a.finish();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title shows the app name followed by the version name.
        TextView title = dialog.findViewById(IdRes.title);
        assertEquals("Installed Apps: 1.0", title.getText().toString());
        // The ad is the third child of the layout that holds the title, the same slot that
        // MessageDialog.setCustomView fills.
        AdView ad = (AdView) ((ViewGroup) title.getParent()).getChildAt(2);
        // The AdView's unit id and size are read by reflection from private fields.
        assertEquals(AdUnit.sid3Unit02.getAdUnitId(), field(ad, "adUnitId"));
        assertSame(AdSize.BANNER, field(ad, "adSize"));
        // The negative button closes the dialog and keeps the activity running.
        dialog.findViewById(IdRes.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        // A second finish shows a new dialog; its positive button lets the activity finish.
        a.finish();
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        assertTrue(a.isFinishing());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class. A field declared in a
        // superclass fails with NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    @Config(application = NoConfirmApp.class)
    public void freeTypeWithoutConfirmLeavesAtOnce() {
        MainActivity a = start();
        a.finish();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void paidPromptShowsExitDialogAndUninstallRequestAsksSystem() {
        MainActivity a = start();
        Common.getAppContext().sendBroadcast(new Intent(BroadcastActions.CONFIRM_FUNCTION_FOR_PAID));
        // The broadcast is delivered only when the main looper runs, so it is idled before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Close", ((TextView) dialog.findViewById(IdRes.positiveButton)).getText().toString());
        // An uninstall request carries the package name as an extra and turns into an
        // ACTION_DELETE intent with a package: URI for the system to handle.
        Common.getAppContext().sendBroadcast(new Intent(BroadcastActions.PACKAGE_UNINSTALL)
                .putExtra("keyIntentUninstallPackage", "com.example.notes"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.example.notes", started.getDataString());
    }

    @Test
    public void changedThemeOrBackgroundRecreatesOnResume() {
        // The true pass changes only the theme, from "0" to "2". The false pass changes only the
        // background, from transparent to opaque.
        for (boolean themeChange : new boolean[] {true, false}) {
            prefs("0", true);
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            c.pause();
            prefs(themeChange ? "2" : "0", themeChange);
            // On resume the changed preference is noticed, and the activity finishes and starts
            // itself again, with no exit dialog shown.
            c.resume();
            assertTrue(c.get().isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
            // A fresh start with the new preferences already in place does not recreate itself
            // again.
            assertFalse(start().isFinishing());
        }
    }

    @Test
    public void opensInEachOfTheSixteenThemes() {
        // The array index is the stored theme value. Eight colours times two backgrounds gives the
        // sixteen styles checked.
        String[] colours = {"Dark", "Light", "Pink", "Blue", "Green", "Brown", "Gold", "Silver"};
        for (int i = 0; i < colours.length; i++) {
            for (boolean transparent : new boolean[] {true, false}) {
                prefs(String.valueOf(i), transparent);
                MainActivity a = start();
                String style = "ListTheme." + colours[i] + (transparent ? ".Transparent" : ".Opaque");
                // callGetThemeResId returns the theme actually applied, whose resource entry name
                // must match, for example ListTheme.Pink.Opaque for "2" and false.
                assertEquals(style, a.getResources().getResourceEntryName(shadowOf(a).callGetThemeResId()));
            }
        }
    }

    @Test
    public void firstRunOnNarrowScreenTurnsStoreButtonsOff() {
        for (String qualifiers : new String[] {"w900dp-h600dp", "w480dp-h800dp"}) {
            // w900dp counts as wide and w480dp as narrow for the first-run check.
            RuntimeEnvironment.setQualifiers(qualifiers);
            SharedPrefs.putBoolean(app(), "prefItemSelectAppStore", true);
            SharedPrefs.putBoolean(app(), "prefItemSelectAmazonAppStore", true);
            MainActivity a = start();
            boolean wide = qualifiers.startsWith("w900");
            // The default is the opposite of the expected value, so a missing preference fails
            // too. On the narrow screen the expected value is false and the default true, so the
            // preference must have been written as false.
            assertEquals(wide, SharedPrefs.getBoolean(a, "prefItemSelectAppStore", !wide));
            assertEquals(wide, SharedPrefs.getBoolean(a, "prefItemSelectAmazonAppStore", !wide));
        }
    }

    @Test
    @Config(application = PaidApp.class)
    public void paidTypeShowsUpdateInfoAfterUpgradeUntilDoNotShow() {
        // The installed version code is 6 while the stored one is 5, so this start counts as the
        // first after an upgrade.
        shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo("com.quavofen.ace.sids3").setLongVersionCode(6);
        SharedPrefs.putInt(app(), "pref_app_version_code", 5);
        SharedPrefs.putBoolean(app(), "pref_update_info_do_not_show", true);
        MainActivity a = start();
        // The update screen opens on the first start after an upgrade, even though do-not-show was
        // already set before it.
        assertEquals(UpdateInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Once do-not-show is set after that start, the next start opens nothing.
        SharedPrefs.putBoolean(a, "pref_update_info_do_not_show", true);
        MainActivity again = start();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
