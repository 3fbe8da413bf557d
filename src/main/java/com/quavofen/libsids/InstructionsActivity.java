/*
 * Shows usage instructions. An HTML intro is rendered into one text view, four extra views are
 * hidden for the listed list types, and the main instruction text is chosen by list type. Both
 * choices read Common.getListType() after the layout is set.
 */
package com.quavofen.libsids;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class InstructionsActivity extends Activity {

    /**
     * Paid types and Uninstall share one text, and every other type gets the default text. For
     * example, ListPaid and Uninstall get the paid/uninstall text, while List gets the default.
     */
    private void setInstructionsText() {
        int instructionsResId;

        Common.ListType listType = Common.getListType();

        if (listType.isPaid()) {
            instructionsResId = StringRes.instructionsPaidOrUninstall;
        } else {
            switch (listType) {
            case Uninstall:
                instructionsResId = StringRes.instructionsPaidOrUninstall;
                break;
            default:
                instructionsResId = StringRes.instructionsDefault;
                break;
            }
        }

        TextView instructionsView = (TextView) findViewById(ViewIds.instructionsText);
        Resources resources = getResources();
        CharSequence instructions = resources.getText(instructionsResId);
        instructionsView.setText(instructions);
    }

    private void hideUnusedViews() {
        Common.ListType listType = Common.getListType();

        // Only these four types hide the extras; any other type keeps all four views visible.
        switch (listType) {
        case List:
        case Uninstall:
        case ListPaid:
        case UninstallPaid:
            ArrayList<Integer> viewIds = new ArrayList<Integer>();
            viewIds.add(ViewIds.instructionsExtra3);
            viewIds.add(ViewIds.instructionsExtra4);
            viewIds.add(ViewIds.instructionsExtra1);
            viewIds.add(ViewIds.instructionsExtra2);
            for (Integer id : viewIds) {
                View view = findViewById(id);
                // The null check lets layouts that lack some of these views still work.
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            break;
        default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityInstructions);

        // The intro view is optional in the layout; the HTML string resource is parsed with
        // Html.fromHtml so its tags render as styled text.
        TextView about = (TextView) findViewById(ViewIds.instructionsAbout);
        if (about != null) {
            Resources resources = getResources();
            CharSequence contents = resources.getText(StringRes.instructionsHtml);
            String strContent = contents.toString();
            about.setText(Html.fromHtml(strContent));
        }

        hideUnusedViews();
        setInstructionsText();
    }
}
