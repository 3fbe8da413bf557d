/*
 * Robolectric tests for what the buttons on a list row, the long presses, the floating buttons and
 * the banner of MainActivity do, checked through the activities they start, the broadcasts they
 * send and the loader's state. Each test calls start() first. It installs two launchable apps,
 * builds the activity, waits for their rows and drains the intents already started, so next() only
 * returns what the test itself causes. row() and button() find a row by the package stored as the
 * tag of its launch button, and they inflate fresh views on each call. @Config swaps the
 * application class to change the list type, and finish() tears the activity down after every
 * test.
 */
package com.quavofen.ace.sids3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quavofen.libsids.BroadcastActions;
import com.quavofen.libsids.Common;
import com.quavofen.libsids.StringRes;
import com.quavofen.libsids.ViewIds;
import com.quavofen.libsids.loader.RunningAppTracker.WorkState;
import com.quavofen.mylib.android.SharedPrefs;

import ads.AdUnit;
import app.kit.ads.core.AdLog;
import store.market.AppStoreType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 to 10: row buttons, shortcut dialog, batch uninstall, FAB and banner. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    private static final String NOTES = "com.example.notes";
    private static final String CAMERA = "com.example.camera";
    /**
     * This is the package of the app under test; its own row must start nothing when its uninstall
     * button is clicked or its launch button is long-pressed.
     */
    private static final String SELF = "com.quavofen.ace.sids3";

    /**
     * Fixes every Common constructor argument except the list type, so the subclasses below differ
     * only in the ListType they pass.
     */
    public static class TypedApp extends Common {
        TypedApp(ListType type) {
            super(SELF, type, AppStoreType.GooglePlay, AdLog.AdLogLevel.Admob, AdLog.AdLogSink.MyAppList,
                    true, false, false, true, false, false, AdUnit.sid3Unit01, AdUnit.sid3Unit02,
                    AdUnit.sid3Inter01, "com.quavofen.ace.sids3s", "sids3.recentsearch");
        }
    }

    public static class ListApp extends TypedApp {
        public ListApp() { super(ListType.List); }
    }

    public static class PaidApp extends TypedApp {
        public PaidApp() { super(ListType.UninstallPaid); }
    }

    /**
     * Kept in a field so finish() can destroy the activity; a test that destroys it early sets the
     * field to null.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both apps get a MAIN/LAUNCHER activity named pkg + ".Main", so a launch click has an
        // explicit component to start, which the first test checks.
        for (String pkg : new String[] {NOTES, CAMERA}) {
            TestApps.install(pkg, pkg.equals(NOTES) ? "Notes" : "Camera", false);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            // The activity is registered before the filter is added, so the filter has an activity
            // to attach to.
            shadowOf(pm).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, filter);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Rows stream in from a background load, so this pumps the looper until both rows are
        // present rather than reading the list at once.
        TestApps.waitFor(() -> row(activity, CAMERA) != null && row(activity, SELF) != null);
        // getNextStartedActivity removes each intent it returns, so this empty loop empties the
        // queue and leaves only what the test's own clicks start.
        while (next() != null) { }
        return activity;
    }

    /** Ends the activity, so its loader stops before the next test's app state is made. */
    @After
    public void finish() {
        // Null when a test has already destroyed the controller itself and cleared the field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns the oldest started activity intent not yet read, or null when there is none.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each call inflates new row views through getView with a null convertView, so the views
     * reflect the settings as they are at the moment of the call; returns null when no launch
     * button carries pkg as its tag.
     */
    private static View row(Activity activity, String pkg) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (pkg.equals(v.findViewById(ViewIds.launch_button).getTag())) {
                return v;
            }
        }
        return null;
    }

    private static View button(Activity activity, String pkg, int id) {
        // Throws NullPointerException when the row is missing, so callers look rows up only after
        // start() has seen them.
        return row(activity, pkg).findViewById(id);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as a dialog dismissal or the delivery of
        // a broadcast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Consumes one started intent; when nothing was started, intent is null and the first
     * getAction call throws.
     */
    private static void assertStarted(String action, String uri) {
        Intent intent = next();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /**
     * Scans every broadcast recorded so far and keeps overwriting found, so the latest broadcast
     * with the action wins; null when there was none.
     */
    private static Intent broadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    @Test
    public void rowButtonsLaunchOpenSettingsAndUninstall() throws Exception {
        MainActivity a = start();
        button(a, NOTES, ViewIds.launch_button).performClick();
        assertEquals(new ComponentName(NOTES, NOTES + ".Main"), next().getComponent());
        button(a, NOTES, ViewIds.info_button).performClick();
        assertStarted("android.settings.APPLICATION_DETAILS_SETTINGS", "package:" + NOTES);
        button(a, NOTES, ViewIds.uninstall_button).performClick();
        assertStarted(Intent.ACTION_DELETE, "package:" + NOTES);
        // never this app
        button(a, SELF, ViewIds.uninstall_button).performClick();
        // Returning false means the own app's launch button does not handle the long press.
        assertFalse(button(a, SELF, ViewIds.launch_button).performLongClick());
        // Neither the uninstall click on the own row nor the long press started an activity.
        assertNull(next());
        // Uninstall mode hides Play even when its setting is on
        SharedPrefs.putBoolean(a, "prefItemSelectAppStore", true);
        // The setting is changed after the rows were built; button() inflates a new row, so the
        // check sees the new setting and uninstall mode still wins.
        assertEquals(View.GONE, button(a, NOTES, ViewIds.play_store_button).getVisibility());
    }

    @Test
    @Config(application = ListApp.class)
    public void storeButtonsOpenStorePagesAndFollowSettings() throws Exception {
        MainActivity a = start();
        // Both store settings are switched on before button() rebuilds the row, so both store
        // buttons are visible and clickable.
        SharedPrefs.putBoolean(a, "prefItemSelectAppStore", true);
        SharedPrefs.putBoolean(a, "prefItemSelectAmazonAppStore", true);
        button(a, NOTES, ViewIds.play_store_button).performClick();
        assertStarted(Intent.ACTION_VIEW, "market://details?id=" + NOTES);
        button(a, NOTES, ViewIds.amazon_store_button).performClick();
        // The second store button opens an http page with the package appended, not a market: URI.
        assertStarted(Intent.ACTION_VIEW, "http://www.amazon.com/gp/mas/dl/android?p=" + NOTES);
        SharedPrefs.putBoolean(a, "prefItemSelectAppStore", false);
        SharedPrefs.putBoolean(a, "prefItemSelectAmazonAppStore", false);
        assertEquals(View.GONE, button(a, NOTES, ViewIds.play_store_button).getVisibility());
        assertEquals(View.GONE, button(a, NOTES, ViewIds.amazon_store_button).getVisibility());
        // batch uninstall is for paid and Uninstall types only: the paid prompt instead
        assertTrue(button(a, NOTES, ViewIds.uninstall_button).performLongClick());
        // In the list type the long press is consumed (true) but only sends the paid-version
        // confirmation broadcast.
        assertNotNull(broadcast(BroadcastActions.CONFIRM_FUNCTION_FOR_PAID));
        // Nothing was checked, so the batch selection stays empty.
        assertFalse(Common.getAppLoader().hasChecked());
    }

    @Test
    public void longPressLaunchOnFreeTypeOffersPaidVersion() throws Exception {
        MainActivity a = start();
        assertTrue(button(a, NOTES, ViewIds.launch_button).performLongClick());
        // The long press shows a dialog titled with the app's label, and the test reads its views
        // directly.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Notes", ((TextView) d.findViewById(ViewIds.dialogTitle)).getText().toString());
        assertEquals(a.getString(StringRes.disabledButtonLabel),
                ((TextView) d.findViewById(ViewIds.primaryButtonText)).getText().toString());
        assertEquals(a.getString(StringRes.disabledMessage),
                ((TextView) d.findViewById(ViewIds.dialogMessage)).getText().toString());
        d.findViewById(ViewIds.secondaryButton).performClick();
        // The dismissal is posted to the looper, so it must run before isShowing can be asserted.
        idle();
        assertFalse(d.isShowing());
        assertNull(broadcast(BroadcastActions.INTRODUCE_PAID_VERSION));
        assertNull(next());
        // The test clicks through d rather than calling getLatestDialog again, so the same Dialog
        // instance has to be shown again by the second long press.
        button(a, NOTES, ViewIds.launch_button).performLongClick();
        d.findViewById(ViewIds.primaryButton).performClick();
        idle();
        assertFalse(d.isShowing());
        // The primary button opens the store page of the package the application was built with as
        // its last-but-one constructor argument.
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.quavofen.ace.sids3s");
    }

    @Test
    @Config(application = PaidApp.class)
    public void paidTypeInstallsShortcutAndHidesFabAndBanner() throws Exception {
        MainActivity a = start();
        // In the paid type the FAB and the ad container are hidden, and no ad view is ever added
        // to adLayout.
        assertEquals(View.GONE, a.findViewById(ViewIds.fab).getVisibility());
        assertEquals(View.GONE, a.findViewById(ViewIds.adContainer).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(ViewIds.adLayout)).getChildCount());
        button(a, NOTES, ViewIds.launch_button).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.primaryButton).performClick();
        idle();
        // The shortcut goes out as the launcher's install-shortcut broadcast, carrying a name, an
        // explicit launch intent and an icon as extras.
        Intent shortcut = broadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("Notes", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(NOTES, NOTES + ".Main"), launch.getComponent());
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        String created = a.getString(StringRes.shortcutCreatedText);
        // The confirmation text may appear after a delay, so the test polls the whole window for a
        // TextView showing it.
        TestApps.waitFor(() -> findText(a.getWindow().getDecorView(), created));
    }

    /**
     * Depth-first search over the view tree for a TextView whose whole text equals text exactly; a
     * partial match does not count.
     */
    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void removePackage(String pkg) {
        // The package leaves the package manager before the broadcast goes out, so any reload the
        // broadcast starts no longer finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)));
        // Delivers PACKAGE_REMOVED to the activity's receivers before the caller asserts anything.
        idle();
    }

    @Test
    public void batchUninstallRemovesCheckedAppsOneAfterAnother() throws Exception {
        MainActivity a = start();
        View buttons = a.findViewById(ViewIds.actionButtonsLayout);
        // The batch action buttons stay hidden until at least one row is checked.
        assertEquals(View.GONE, buttons.getVisibility());
        // A long press on the uninstall button checks the row for batch uninstall and reports the
        // press as handled.
        assertTrue(button(a, NOTES, ViewIds.uninstall_button).performLongClick());
        assertTrue(button(a, CAMERA, ViewIds.uninstall_button).performLongClick());
        assertEquals(View.VISIBLE, buttons.getVisibility());
        a.findViewById(ViewIds.fabUninstall).performClick();
        // The batch starts its first delete prompt through the looper.
        idle();
        // The order of the two prompts is not fixed, so the first package is read from the
        // intent's package: URI and the second one is derived from it.
        String first = next().getData().getSchemeSpecificPart();
        String second = first.equals(NOTES) ? CAMERA : NOTES;
        // Each removal must lead to the next prompt; the batch advances only on PACKAGE_REMOVED.
        removePackage(first);
        assertStarted(Intent.ACTION_DELETE, "package:" + second);
        removePackage(second);
        assertNull(next());
        // Once the last checked app is gone, the loader is idle, nothing is checked and the
        // buttons are hidden again.
        assertEquals(WorkState.Idle, Common.getAppLoader().getState());
        assertFalse(Common.getAppLoader().hasChecked());
        assertEquals(View.GONE, buttons.getVisibility());
        TestApps.waitFor(() -> row(a, NOTES) == null && row(a, CAMERA) == null);
    }

    @Test
    public void uncheckCancelAndBatchItemEndTheBatch() throws Exception {
        MainActivity a = start();
        View buttons = a.findViewById(ViewIds.actionButtonsLayout);
        button(a, NOTES, ViewIds.uninstall_button).performLongClick();
        // A second long press on the same row unchecks it, and with nothing checked the buttons
        // hide.
        button(a, NOTES, ViewIds.uninstall_button).performLongClick();
        assertFalse(Common.getAppLoader().hasChecked());
        assertEquals(View.GONE, buttons.getVisibility());
        button(a, NOTES, ViewIds.uninstall_button).performLongClick();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Cancel clears every check and hides the buttons, without starting any prompt.
        a.findViewById(ViewIds.fabCancel).performClick();
        assertFalse(Common.getAppLoader().hasChecked());
        assertEquals(View.GONE, buttons.getVisibility());
        button(a, NOTES, ViewIds.uninstall_button).performLongClick();
        button(a, CAMERA, ViewIds.uninstall_button).performLongClick();
        a.findViewById(ViewIds.fabUninstall).performClick();
        idle();
        String first = next().getData().getSchemeSpecificPart();
        // Picking the batch menu item while a batch runs ends it and returns the loader to Idle.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menuBatch));
        assertEquals(WorkState.Idle, Common.getAppLoader().getState());
        // a removal after the batch reloads the list and asks for nothing more
        removePackage(first);
        assertNull(next());
        TestApps.waitFor(() -> row(a, first) == null);
    }

    @Test
    public void fabAndMoreAppsOpenStorePagesAndMarginsGrowOnce() throws Exception {
        MainActivity a = start();
        View footer = a.findViewById(ViewIds.adContainer);
        View fab = a.findViewById(ViewIds.fab);
        View buttons = a.findViewById(ViewIds.actionButtonsLayout);
        // 16 dp converted to pixels: at density 1.0 this is 16, and at 1.5 it is 24.
        int base = Math.round(16 * a.getResources().getDisplayMetrics().density);
        assertTrue(footer.getHeight() > 0);
        // The bottom margins of the FAB and the action buttons are raised by the footer's height
        // on top of the base margin.
        assertEquals(base + footer.getHeight(), margin(fab));
        assertEquals(base + footer.getHeight(), margin(buttons));
        // A second layout pass of the footer must not add its height again: the margin stays base
        // + height, not base + 2 × height.
        footer.requestLayout();
        idle();
        assertEquals(base + footer.getHeight(), margin(fab));
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.quavofen.ace.sids3s");
        String publisher = "http://play.google.com/store/search?q=pub:example-publisher";
        // The more-apps icon and its text both open the same store search page.
        a.findViewById(ViewIds.moreAppsIcon).performClick();
        assertStarted(Intent.ACTION_VIEW, publisher);
        a.findViewById(ViewIds.moreAppsText).performClick();
        assertStarted(Intent.ACTION_VIEW, publisher);
    }

    @Test
    public void freeTypeShowsBannerDestroyedWithFragment() throws Exception {
        MainActivity a = start();
        ViewGroup adLayout = a.findViewById(ViewIds.adLayout);
        // The free type adds exactly one AdView, with the first ad unit's id, to adLayout.
        assertEquals(1, adLayout.getChildCount());
        AdView ad = (AdView) adLayout.getChildAt(0);
        assertEquals(AdUnit.sid3Unit01.getAdUnitId(), field(ad, "adUnitId"));
        // The listener is read by reflection: it is set while the fragment lives and cleared when
        // the activity is destroyed.
        assertNotNull(field(ad, "adListener"));
        controller.pause().stop().destroy();
        // Cleared so finish() does not tear the controller down a second time.
        controller = null;
        assertNull(field(ad, "adListener"));
    }

    private static int margin(View v) {
        // Assumes the view's layout params are MarginLayoutParams; any other kind throws
        // ClassCastException.
        return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the object's runtime class itself, so
        // a field inherited from a superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
