/*
 * Helpers shared by the tests. install() adds a made-up package to Robolectric's package manager,
 * backed by a real 1024-byte temp file, so code that reads the APK path finds a file with a size.
 * waitFor() pumps the main looper until a condition holds, which lets results from background
 * loader threads arrive. noRefreshRunning() and rowLabels() read what the list shows and whether a
 * refresh thread is still alive.
 */
package com.quavofen.ace.sids3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Installs made-up apps, with real files as their APKs, in Robolectric's package manager. */
public final class TestApps {
    private TestApps() {}

    public static PackageInfo install(String pkg, String label, boolean system, String... grantedPermissions) {
        try {
            // The package name is the temp file's prefix; createTempFile requires a prefix of at
            // least three characters.
            File apk = File.createTempFile(pkg, ".apk");
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(new byte[1024]);
            }
            // The fake APK is removed when the JVM exits, not after each test.
            apk.deleteOnExit();
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.0";
            // Three days ago in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000, computed in long
            // arithmetic because of 3L.
            info.firstInstallTime = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
            info.lastUpdateTime = info.firstInstallTime;
            info.requestedPermissions = grantedPermissions;
            // One flag per requested permission, each set to GRANTED; with no varargs both arrays
            // are empty.
            info.requestedPermissionsFlags = new int[grantedPermissions.length];
            java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = pkg;
            app.nonLocalizedLabel = label;
            app.sourceDir = apk.getPath();
            app.publicSourceDir = apk.getPath();
            app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            info.applicationInfo = app;
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            // The entry is keyed by package name, so calling installPackage again with the same
            // info replaces it; other tests use this to update an app.
            shadowOf(pm).installPackage(info);
            return info;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (the loader works on a background thread). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Ten-second deadline; each round idles the looper first and then tests the condition, so
        // waitFor(() -> true) amounts to a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms pause gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it returns silently, without checking the condition or throwing.
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** True when no refresh of the app list's running state is under way. */
    public static boolean noRefreshRunning() {
        // Matches any live thread whose class has the simple name RefreshThread, from any package.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("RefreshThread"));
    }

    /** The labels of the list rows the activity's app list shows. */
    public static List<String> rowLabels(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<>();
        // Inflates each row fresh through the adapter, so the labels follow the adapter's current
        // data, the app's own row included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(com.quavofen.libsids.ViewIds.title_label);
            labels.add(title.getText().toString());
        }
        return labels;
    }
}
