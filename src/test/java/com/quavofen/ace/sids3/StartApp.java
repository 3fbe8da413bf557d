/*
 * Installs four made-up apps, one of them a system app, starts MainActivity, waits until the Maps
 * row is shown, prints the row labels and saves a 480 × 800 rendering of the window as a PNG file.
 * Native graphics mode makes the drawing produce real pixels in the bitmap.
 */
package com.quavofen.ace.sids3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: TheApp and MainActivity with a few apps installed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestApps.install("com.example.notes", "Notes", false, "android.permission.INTERNET");
        TestApps.install("com.example.camera", "Camera Plus", false, "android.permission.CAMERA");
        TestApps.install("com.example.maps", "Maps", false, "android.permission.ACCESS_FINE_LOCATION");
        TestApps.install("com.android.settings", "Settings", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows stream in from a background load, so the test waits for the Maps row before it
        // reads or draws the list.
        TestApps.waitFor(() -> TestApps.rowLabels(activity).contains("Maps"));
        System.out.println("Rows shown: " + TestApps.rowLabels(activity));
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480 × 800 layout whatever the emulated device's size, so it
        // matches the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
