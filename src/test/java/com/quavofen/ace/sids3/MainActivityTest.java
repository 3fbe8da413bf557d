/*
 * Installs two fake apps, starts MainActivity under Robolectric, and checks that both labels
 * appear as list rows once loading has finished.
 */
package com.quavofen.ace.sids3;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsInstalledApps() {
        TestApps.install("com.example.notes", "Notes", false);
        TestApps.install("com.example.camera", "Camera Plus", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list loads asynchronously, so the test waits until the row for the last installed
        // app is shown before reading the rows.
        TestApps.waitFor(() -> TestApps.rowLabels(activity).contains("Camera Plus"));
        List<String> labels = TestApps.rowLabels(activity);
        // The failure message is the full label list, so a failed run shows which rows were
        // present.
        assertTrue(labels.toString(), labels.contains("Notes") && labels.contains("Camera Plus"));
    }
}
