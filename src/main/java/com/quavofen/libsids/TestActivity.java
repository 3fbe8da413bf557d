/*
 * Shows the test layout; HelpsActivity opens it after repeated About taps.
 */
package com.quavofen.libsids;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class TestActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityTest);
    }
}
