/*
 * Shows release notes from an HTML string resource. A checkbox stores the user's choice not to see
 * them again, under the key "pref_update_info_do_not_show".
 */
package com.quavofen.libsids;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class UpdateInfoActivity extends Activity {

    /**
     * Kept so that the checkbox listener can pass this activity as the preferences context.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityUpdateInfo);

        activity = this;

        boolean doNotShow = com.quavofen.mylib.android.SharedPrefs.getBoolean(this, "pref_update_info_do_not_show", false);
        TextView about = (TextView) findViewById(ViewIds.updateInfoText);
        if (about != null) {
            Resources resources = getResources();
            CharSequence contents = resources.getText(StringRes.updateInfoHtml);
            String strContent = contents.toString();
            about.setText(Html.fromHtml(strContent));
        }
        CheckBox checkbox = (CheckBox) findViewById(ViewIds.updateInfoDoNotShow);
        // The saved state is applied before the listener exists, so this does not write the
        // preference back.
        checkbox.setChecked(doNotShow);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state on every toggle, so the choice persists without a separate
                // save step.
                com.quavofen.mylib.android.SharedPrefs.putBoolean(activity, "pref_update_info_do_not_show", isChecked);
            }
        });
    }
}
