/*
 * Robolectric tests for the main app list: rows streaming in with progress broadcasts, a full scan
 * through AppListLoader, the sort spinner, the index strip, search, reload triggers, expanded rows
 * and risk scoring. start() waits until the shown labels match exactly, then settle() waits for
 * the load's detail refresh by counting APP_DETAIL_UPDATED broadcasts and checking that no
 * RefreshThread is alive. The helpers read state from the broadcasts Robolectric records, from a
 * MenuBuilder filled by onCreatePanelMenu, and from the list adapter. Most tests wait through
 * TestApps.waitFor, because loading runs on background threads.
 */
package com.quavofen.libsids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.view.menu.MenuBuilder;

import ads.AdUnit;
import app.kit.ads.core.AdLog;
import com.quavofen.ace.sids3.MainActivity;
import com.quavofen.ace.sids3.TestApps;
import com.quavofen.libsids.loader.AppEntry;
import com.quavofen.libsids.loader.AppListLoader;
import com.quavofen.mylib.android.SharedPrefs;
import store.market.AppStoreType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

/** Jobs 2 to 6, the main list: on TheApp (Uninstall type) unless a test runs on RiskApp. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    public static class RiskApp extends Common {
        public RiskApp() {
            super("com.quavofen.ace.sids3", ListType.Risk, AppStoreType.GooglePlay, AdLog.AdLogLevel.Admob,
                    AdLog.AdLogSink.MyAppList, true, false, false, true, false, false,
                    AdUnit.sid3Unit01, AdUnit.sid3Unit02, AdUnit.sid3Inter01, "com.quavofen.ace.sids3s", "");
        }
    }

    private static final String CAMERA = "android.permission.CAMERA", NET = "android.permission.INTERNET";

    /**
     * The rows are given in the order expected on screen, without the app's own row, and must
     * match that list exactly.
     */
    private static MainActivity start(String... rows) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.waitFor(() -> shown(a).equals(Arrays.asList(rows)));
        // Rows stream in before the load is delivered: wait for it (search is ignored till then) and its refresh.
        settle(0);
        return a;
    }

    /** Waits for a load's refresh after updatesBefore refreshes: one more APP_DETAIL_UPDATED, none running. */
    private static void settle(int updatesBefore) {
        // With updatesBefore = 0 this waits for the first APP_DETAIL_UPDATED; the callers pass the
        // count taken before a reload, so only a newer broadcast satisfies it.
        TestApps.waitFor(() -> sent(BroadcastActions.APP_DETAIL_UPDATED, "").size() > updatesBefore && TestApps.noRefreshRunning());
        // One more idle runs whatever the finished refresh posted to the main looper.
        TestApps.waitFor(() -> true);
    }

    /** The rows' labels, this app's own row left out. */
    private static List<String> shown(Activity a) {
        List<String> labels = TestApps.rowLabels(a);
        // List.remove(Object) drops only the first row with the app's label.
        labels.remove(a.getString(StringRes.appLabel));
        return labels;
    }

    private static List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The value is stringified, so a missing extra or missing extras give the string
            // "null"; with the key "" only the number of broadcasts matters.
            if (action.equals(i.getAction())) values.add(String.valueOf(i.getExtras() == null ? null : i.getExtras().get(extra)));
        }
        return values;
    }

    private static Menu menu(Activity a) {
        // A new MenuBuilder on every call, so each call gets new action views wired by the
        // activity's menu code.
        Menu menu = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static Spinner sorter(Activity a) {
        return (Spinner) menu(a).findItem(ViewIds.menuSort).getActionView();
    }

    private static void pick(Spinner spinner, int position) {
        // Calls the listener directly, so the sort code runs at once without a layout pass; the
        // spinner's own selected position does not change.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void listsAppsStreamingRowsWhileTheProgressBarRuns() {
        TestApps.install("com.example.notes", "Notes", false);
        TestApps.install("com.android.clock", "Clock", true);
        // The APK file is deleted after install, so this package is left out of the rows start()
        // expects.
        new File(TestApps.install("com.example.gone", "Gone", false).applicationInfo.sourceDir).delete();
        MainActivity a = start("Clock", "Notes");
        assertTrue(sent(BroadcastActions.INSERT_APP_INFO, "parcelObject").containsAll(Arrays.asList("Notes", "Clock")));
        // Progress goes out in steps of 25 and ends with 0, which leaves the bar reset after the
        // load.
        assertEquals(Arrays.asList("25", "50", "75", "0"), sent(BroadcastActions.PROGRESS_VAL, "keyIntentProgressVal"));
        ProgressBar bar = a.findViewById(ViewIds.progressBar);
        assertEquals(0, bar.getProgress());
        // The bar follows any PROGRESS_VAL broadcast, whoever sends it; delivery is asynchronous,
        // hence the wait.
        a.sendBroadcast(new Intent(BroadcastActions.PROGRESS_VAL).putExtra("keyIntentProgressVal", 40));
        TestApps.waitFor(() -> bar.getProgress() == 40);
    }

    @Test
    public void quickModeOffScansFirstAndHiddenSystemAppsAreLeftOut() {
        TestApps.install("com.example.notes", "Notes", false, CAMERA, NET);
        TestApps.install("com.android.clock", "Clock", true);
        // create() only, so the test drives its own AppListLoader instead of the one the running
        // screen would use.
        Activity a = Robolectric.buildActivity(MainActivity.class).create().get();
        SharedPrefs.putBoolean(a, "prefKeyShowSysApp", false);
        // With quick mode off the whole scan finishes before the data is delivered, so no
        // INSERT_APP_INFO row is streamed.
        SharedPrefs.putBoolean(a, "prefKeyQuickMode", false);
        AppListLoader loader = new AppListLoader((BaseActivity) a);
        List<List<AppEntry>> result = new ArrayList<>();
        loader.registerListener(1, (l, data) -> result.add(data));
        loader.startLoading();
        TestApps.waitFor(() -> !result.isEmpty());
        // Index 1, because the first entry is the "Installed Apps" header; the system app Clock is
        // hidden by the setting.
        AppEntry notes = result.get(0).get(1);
        assertEquals("[Installed Apps, Notes]", result.get(0).toString());
        assertEquals(9, notes.getRiskScore());
        assertTrue(notes.getDetails().startsWith("packageName=com.example.notes\n"));
        assertTrue(sent(BroadcastActions.INSERT_APP_INFO, "parcelObject").isEmpty());
    }

    private static void grow(PackageInfo info, int bytes, int daysOld) throws Exception {
        // Appends to the existing fake APK, so its size becomes 1024 + bytes, e.g. 3024 for A.
        try (FileOutputStream out = new FileOutputStream(info.applicationInfo.sourceDir, true)) {
            out.write(new byte[bytes]);
        }
        info.lastUpdateTime = System.currentTimeMillis() - daysOld * 86400000L;
        // Installing the same info again replaces the package manager's entry with the new update
        // time.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void sortMenuOffersSixOrdersStoresTheChoiceAndResorts() throws Exception {
        grow(TestApps.install("com.example.a", "A", false), 2000, 1);
        grow(TestApps.install("com.example.b", "B", false), 5000, 20);
        grow(TestApps.install("com.example.g", "G", false), 0, 10);
        MainActivity a = start("A", "B", "G");
        Spinner spinner = sorter(a);
        assertEquals(6, spinner.getAdapter().getCount());
        // A is 3024 bytes updated 1 day ago, B is 6024 bytes and 20 days, G is 1024 bytes and 10
        // days: oldest update first gives BGA, newest first gives AGB, largest first gives BAG,
        // smallest first gives GAB.
        String[] orders = {"ABG", "GBA", "BGA", "AGB", "BAG", "GAB"};
        for (int i = 0; i < orders.length; i++) {
            pick(spinner, i);
            String expected = orders[i];
            TestApps.waitFor(() -> String.join("", shown(a)).equals(expected));
            // The picked position is stored under keyModeSort as soon as it is chosen.
            assertEquals(i, SharedPrefs.getInt(a, "keyModeSort", -1));
        }
    }

    @Test
    public void indexStripJumpsToALetterOrScrollsProportionally() {
        List<String> labels = new ArrayList<>();
        for (char c = 'A'; c <= 'P'; c++) {
            TestApps.install("com.example." + c, c + " app", false);
            labels.add(c + " app");
        }
        MainActivity a = start(labels.toArray(new String[0]));
        FastSearchListView list = a.findViewById(android.R.id.list);
        // The recorded text draws include the strip's letters and their y baselines, which later
        // touches aim at.
        ShadowCanvas canvas = draw(list);
        Map<String, Float> baseline = new HashMap<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            baseline.put(canvas.getDrawnTextEvent(i).text, canvas.getDrawnTextEvent(i).y);
        }
        // The row before the letter's first row goes to the top, for a touch just above the
        // letter's baseline and one on its top part.
        touch(list, baseline.get("F") - 2, labels.indexOf("F app") - 1);
        // The row height is the spacing between two consecutive letters in the strip.
        float row = baseline.get("D") - baseline.get("C");
        // A touch 0.7 rows above C's baseline still counts as C, and index 1 should come first.
        touch(list, baseline.get("C") - 0.7f * row, labels.indexOf("C app") - 1);

        // Order 4 sorts by size, and all sixteen apps have the same size, so the list is no longer
        // alphabetical and the strip draws no letters.
        pick(sorter(a), 4);
        canvas = draw(list);
        assertTrue(canvas.hasDrawnPath());
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) assertNotEquals("F", canvas.getDrawnTextEvent(i).text);
        // 16 apps plus the app's own row make 17 rows, so a touch at mid-height scrolls
        // proportionally to 17 / 2 = 8.
        touch(list, list.getHeight() / 2f, 17 / 2);
    }

    private static ShadowCanvas draw(ListView list) {
        // Waits until no layout is pending, so the list's size and positions are final before
        // drawing; a zero size would make createBitmap throw.
        TestApps.waitFor(() -> !list.isLayoutRequested());
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        return shadowOf(canvas);
    }

    /** Touches the strip until the expected row is first; a touch while a layout is pending is lost. */
    private static void touch(ListView list, float y, int expectedFirst) {
        TestApps.waitFor(() -> {
            if (list.getFirstVisiblePosition() == expectedFirst) return true;
            if (!list.isLayoutRequested()) {
                // The touch lands 2 px inside the right edge, where the strip sits; only
                // ACTION_DOWN is sent, and it is retried until the first visible row matches.
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
            }
            return false;
        });
    }

    @Test
    public void searchFiltersAsTypedIgnoresEmptyTextAndSubmitCollapses() throws Exception {
        TestApps.install("com.example.notes", "Notes", false);
        TestApps.install("com.example.camera", "Camera Plus", false);
        MainActivity a = start("Camera Plus", "Notes");
        SearchView search = (SearchView) menu(a).findItem(ViewIds.menuSearch).getActionView();
        search.setIconified(false);
        // An upper-case query still matches "Camera Plus", so the filter ignores case.
        search.setQuery("CAM", false);
        TestApps.waitFor(() -> TestApps.rowLabels(a).equals(Arrays.asList("Camera Plus")));
        search.setQuery("", false);
        // Gives any delayed filtering time to run, so the following check proves that empty text
        // leaves the list filtered.
        Thread.sleep(300);
        TestApps.waitFor(() -> true);
        assertEquals(Arrays.asList("Camera Plus"), TestApps.rowLabels(a));
        // Submitting filters the list and also collapses the search view and clears its query.
        search.setQuery("note", true);
        TestApps.waitFor(() -> TestApps.rowLabels(a).equals(Arrays.asList("Notes")));
        assertTrue(search.isIconified());
        assertEquals("", search.getQuery().toString());
        // After a reload the search looks through the new list.
        TestApps.install("com.example.camera2", "Camera Two", false);
        // The count is taken before the reload, so settle() waits for the reload's own update, not
        // an older one.
        int updates = sent(BroadcastActions.APP_DETAIL_UPDATED, "").size();
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(ViewIds.menuRefresh));
        settle(updates);
        search.setQuery("camera", true);
        TestApps.waitFor(() -> new HashSet<>(TestApps.rowLabels(a)).equals(new HashSet<>(Arrays.asList("Camera Plus", "Camera Two"))));
    }

    @Test
    public void refreshItemPackageChangesAndLocaleReloadUntilReset() {
        TestApps.install("com.example.notes", "Notes", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        TestApps.waitFor(() -> shown(a).equals(Arrays.asList("Notes")));
        TestApps.install("com.example.late", "Late", false);
        // The refresh item reloads the list, which picks up the package installed after the first
        // load.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(ViewIds.menuRefresh));
        TestApps.waitFor(() -> shown(a).contains("Late"));
        TestApps.install("com.example.added", "Added", false);
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        TestApps.waitFor(() -> shown(a).contains("Added"));
        shadowOf(a.getPackageManager()).removePackage("com.example.notes");
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        TestApps.waitFor(() -> !shown(a).contains("Notes"));
        TestApps.install("com.example.lang", "Lang", false);
        // A locale change also triggers a reload, which shows the app installed just before it.
        a.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        TestApps.waitFor(() -> shown(a).contains("Lang"));

        // Two receivers whose class names end in Observer are registered while the screen lives,
        // and none remain once it is destroyed.
        assertEquals(2, observers());
        controller.pause().stop().destroy();
        assertEquals(0, observers());
    }

    private static long observers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getSimpleName().endsWith("Observer")).count();
    }

    @Test
    public void expandedRowShowsDetailsAndOnlyTheCategoriesThatApply() {
        TestApps.install("com.example.notes", "Notes", false, CAMERA, NET);
        ListView list = start("Notes").findViewById(android.R.id.list);
        // Details arrive after the row itself, so the test waits until the title text holds the
        // details, which start with the packageName line.
        TestApps.waitFor(() -> row(list, "Notes") != null && ((TextView) row(list, "Notes").findViewById(ViewIds.title_text))
                .getText().toString().contains("packageName=com.example.notes\n"));
        View content = expand(list, "Notes");
        // The category icons share the coin icon's parent, and only the icons for the app's
        // permissions are visible, in layout order.
        ViewGroup icons = (ViewGroup) content.findViewById(ViewIds.coin_icon).getParent();
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i).getVisibility() == View.VISIBLE) visible.add(icons.getChildAt(i).getId());
        }
        assertEquals(Arrays.asList(ViewIds.camera_icon, ViewIds.network_icon), visible);
        // Outside the risk type, the level subtitle stays hidden.
        assertEquals(View.GONE, content.findViewById(ViewIds.subtitle_text).getVisibility());
    }

    /** The row showing the label once the list's layout is current, else null. */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(ViewIds.title_label)).getText().toString())
                    && label.equals(list.getItemAtPosition(list.getFirstVisiblePosition() + i).toString())) return row;
        }
        return null;
    }

    /** Taps the row as a user would and returns it once its content shows. */
    private static View expand(ListView list, String label) {
        TestApps.waitFor(() -> row(list, label) != null);
        // The click may rebind the row views, so the row is looked up again after the wait rather
        // than reused.
        row(list, label).performClick();
        TestApps.waitFor(() -> row(list, label) != null
                && row(list, label).findViewById(ViewIds.content_parent).getVisibility() == View.VISIBLE);
        return row(list, label);
    }

    /** Risky weighs most, Proc runs a process, Quiet a service; quick mode streams them unscored. */
    private static MainActivity startRisk() {
        TestApps.install("com.example.proc", "Proc", false, NET);
        TestApps.install("com.example.quiet", "Quiet", false);
        TestApps.install("com.example.risky", "Risky", false, CAMERA, NET);
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // Proc gets a running process with pid 1; Quiet gets only a service whose process field
        // names it.
        shadowOf(am).setProcesses(Arrays.asList(new RunningAppProcessInfo("com.example.proc", 1, null)));
        RunningServiceInfo service = new RunningServiceInfo();
        service.process = "com.example.quiet";
        shadowOf(am).setServices(Arrays.asList(service));
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "prefKeyQuickMode", true);
        // The expected order is the one of sort position 6, the default in the risk type.
        return start("Risky", "Proc", "Quiet");
    }

    private static AppEntry entry(String label) {
        // Reads the shared entries held by Common; throws AssertionError carrying the label when
        // no entry has it.
        for (AppEntry e : Common.getAppEntries()) if (e.getLabel().equals(label)) return e;
        throw new AssertionError(label);
    }

    @Test
    @Config(application = RiskApp.class)
    public void riskTypeScoresRunningStateLevelAndTenSortOrders() {
        MainActivity a = startRisk();
        AppEntry proc = entry("Proc"), quiet = entry("Quiet");
        assertEquals(9, entry("Risky").getRiskScore());
        assertTrue(proc.isProcessActive() && !proc.isServiceActive());
        assertTrue(quiet.isServiceActive() && !quiet.isProcessActive());
        assertTrue(proc.getDetails().contains("processActive=true\nserviceActive=false\n"));
        TextView level = expand(a.findViewById(android.R.id.list), "Risky").findViewById(ViewIds.subtitle_text);
        assertEquals(View.VISIBLE, level.getVisibility());
        // The risk type shows the score as a visible subtitle in the form Level=9.
        assertEquals("Level=9", level.getText().toString());

        Spinner spinner = sorter(a);
        assertEquals(10, spinner.getAdapter().getCount());
        // The risk type offers ten orders and starts on position 6.
        assertEquals(6, spinner.getSelectedItemPosition());
        // The first row expected for positions 7, 8 and 9 in turn; only the top row is checked for
        // each.
        String[] first = {"Quiet", "Proc", "Quiet"};
        for (int i = 7; i <= 9; i++) {
            pick(spinner, i);
            String expected = first[i - 7];
            TestApps.waitFor(() -> shown(a).get(0).equals(expected));
        }
        pick(spinner, 6);
        TestApps.waitFor(() -> shown(a).equals(Arrays.asList("Risky", "Proc", "Quiet")));
        // Quiet now weighs most: a refresh (dropped while one runs) re-sorts through APP_DETAIL_UPDATED.
        TestApps.install("com.example.quiet", "Quiet", false, "android.permission.ACCESS_FINE_LOCATION", CAMERA);
        TestApps.waitFor(() -> {
            // reloadApps runs on every poll, because a request made while a refresh is still
            // running is dropped.
            Common.reloadApps();
            return shown(a).equals(Arrays.asList("Quiet", "Risky", "Proc"));
        });
    }
}
