/*
 * Lets a checkbox on the test screen turn debug output on or off through AppUtils. It inflates its
 * layout, and once the activity exists it syncs the checkbox and listens for changes.
 */
package com.quavofen.libsids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

public class TestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentTest, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The checkbox is found in the activity's view tree, which is complete once
        // onActivityCreated runs.
        CheckBox checkBox = (CheckBox) getActivity().findViewById(ViewIds.testDebugCheckBox);
        // Set before the listener is attached, so syncing the initial state does not call
        // setDebugEnabled.
        checkBox.setChecked(com.quavofen.mylib.android.AppUtils.isDebugEnabled());
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.quavofen.mylib.android.AppUtils.setDebugEnabled(isChecked);
            }
        };
        checkBox.setOnCheckedChangeListener(listener);
    }
}
