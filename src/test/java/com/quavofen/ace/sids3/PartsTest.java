/*
 * Robolectric tests for the dialogs, layouts, colour picker and theme overlay that the app's
 * screens are built from. Each test builds its subject on one plain Activity and feeds it
 * attributes from AttributeSetBuilder, measure specs or touch events. It then compares what the
 * subject lays out, draws or reports with expected strings and numbers. The helpers flatten a text
 * view to text, size and colour, and resolve theme attributes, so that a single assertEquals
 * checks several properties at once.
 */
package com.quavofen.ace.sids3;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.*;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import app.dialog.MaterialDialog;
import app.dialog.MessageDialog;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.quavofen.libmaterials.ColorRes;
import com.quavofen.libmaterials.IdRes;
import com.quavofen.libsids.*;
import com.quavofen.mylib.android.BoundedLinearLayout;
import com.quavofen.mylib.android.ColorPickerView;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

/** The dialogs, views and theme overlay other code uses. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own activity.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Arguments come in pairs of attribute id and string value. An odd count indexes past the end,
     * and a pair of the wrong types fails the cast.
     */
    private static AttributeSet attrs(Object... idValue) {
        AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < idValue.length; i += 2) {
            b.addAttribute((Integer) idValue[i], (String) idValue[i + 1]);
        }
        return b.build();
    }

    private static int exactly(int px) {
        return MeasureSpec.makeMeasureSpec(px, MeasureSpec.EXACTLY);
    }

    private static TextView text(Dialog d, int id) {
        return d.findViewById(id);
    }

    /** Text, size and colour of a dialog's text view. */
    private static String look(Dialog d, int id) {
        TextView v = text(d, id);
        // Gives the size in pixels as a float and the colour as lowercase hex without padding, for
        // example "Title 30.0 ff123456".
        return v.getText() + " " + v.getTextSize() + " " + Integer.toHexString(v.getCurrentTextColor());
    }

    private String hex(int colorRes) {
        return Integer.toHexString(act.getColor(colorRes));
    }

    private static int resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true flag follows references to the final value. If the theme lacks the attribute,
        // data stays 0, which the dark check relies on.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Test
    public void messageDialogTextsSizesAlignmentColoursAndThemes() {
        // Every size and the title colour are overridden here. The content and button colours
        // still come from the light defaults.
        MessageDialog light = new MessageDialog.Builder(act, "Title", "OK").setNegativeText("No")
                .setContentText("Body").setTitleColor(0xFF123456).setTitleTextSize(30).setContentTextSize(15)
                .setButtonTextSize(11).setTitleAlignment(MaterialDialog.Alignment.CENTER).create("tag");
        light.show();
        assertEquals("Title 30.0 ff123456", look(light, IdRes.title));
        assertEquals("Body 15.0 " + hex(ColorRes.lightContent), look(light, IdRes.content));
        assertEquals("OK 11.0 " + hex(ColorRes.lightButton), look(light, IdRes.positiveButton));
        // Gravity.CENTER already includes CENTER_VERTICAL, so the expected value is simply CENTER.
        assertEquals(Gravity.CENTER | Gravity.CENTER_VERTICAL, text(light, IdRes.title).getGravity());
        assertEquals(View.VISIBLE, light.findViewById(IdRes.negativeButton).getVisibility());
        // No neutral text was given, so the neutral button is hidden. Only the negative button was
        // enabled through setNegativeText.
        assertEquals(View.GONE, light.findViewById(IdRes.neutralButton).getVisibility());
        assertNotEquals(0, resolve(light.getContext(), androidx.appcompat.R.attr.isLightTheme));

        // Nothing is overridden, so the dark defaults apply: a 20 px title and 12 px buttons.
        MessageDialog dark = new MessageDialog.Builder(act, "Title", "OK").setDarkTheme(true).create("tag");
        dark.show();
        assertEquals("Title 20.0 " + hex(ColorRes.darkTitle), look(dark, IdRes.title));
        assertEquals("OK 12.0 " + hex(ColorRes.darkButton), look(dark, IdRes.positiveButton));
        assertEquals(act.getColor(ColorRes.darkBackground),
                ((ColorDrawable) dark.findViewById(IdRes.dialogBackground).getBackground()).getColor());
        // The dark dialog's context has no light-theme flag, so the attribute resolves to 0.
        assertEquals(0, resolve(dark.getContext(), androidx.appcompat.R.attr.isLightTheme));
    }

    @Test
    public void messageDialogButtonsCallBackAndCustomViewReplaces() {
        List<String> calls = new ArrayList<>();
        // Records each callback in the order it arrives, so one list checks both the calls and
        // their order.
        MaterialDialog.DialogCallback callback = new MaterialDialog.DialogCallback() {
            @Override public void onConfirm(String msg) { calls.add("confirm " + msg); }
            @Override public void onNeutral() { calls.add("neutral"); }
            @Override public void onCancel() { calls.add("cancel"); }
        };
        MessageDialog first = new MessageDialog.Builder(act, "Title", "OK").setNegativeText("No").create("one");
        first.setCallback(callback).show();
        // performClick runs the listener even on a hidden button. The neutral callback fires and
        // the dialog stays open.
        first.findViewById(IdRes.neutralButton).performClick();
        assertTrue(first.isShowing());
        // The negative button reports a cancel and dismisses the dialog.
        first.findViewById(IdRes.negativeButton).performClick();
        assertFalse(first.isShowing());
        MessageDialog second = new MessageDialog.Builder(act, "Title", "OK").create("two");
        second.setCallback(callback).show();
        // The positive button passes the dialog's tag, here "two", to onConfirm and dismisses the
        // dialog.
        second.findViewById(IdRes.positiveButton).performClick();
        assertFalse(second.isShowing());
        assertEquals(Arrays.asList("neutral", "cancel", "confirm two"), calls);

        View earlier = new View(act), later = new View(act);
        // A second custom view replaces the first in the same slot, so the parent keeps three
        // children with the later view at index 2.
        second.setCustomView(earlier).setCustomView(later);
        ViewGroup parent = (ViewGroup) second.findViewById(IdRes.title).getParent();
        assertSame(later, parent.getChildAt(2));
        assertEquals(3, parent.getChildCount());
    }

    @Test
    public void infoDialogFreeTypeTextsIconTitleAndButtons() {
        // Before any setters are called, the dialog shows the disabled button label and the
        // disabled message.
        InfoDialog dialog = new InfoDialog(act, ThemeBackgroundIds.infoDialogTheme);
        assertEquals(act.getString(StringRes.disabledButtonLabel) + " " + act.getString(StringRes.disabledMessage),
                text(dialog, ViewIds.primaryButtonText).getText() + " " + text(dialog, ViewIds.dialogMessage).getText());
        ColorDrawable icon = new ColorDrawable(0xFFFF0000);
        dialog.setIcon(icon);
        dialog.setTitle("Notes");
        dialog.setMessage("Make a shortcut?");
        List<Integer> clicked = new ArrayList<>();
        // One listener serves both buttons and tells them apart by view id.
        dialog.setButtonListeners(v -> clicked.add(v.getId()));
        dialog.show();
        assertSame(icon, ((ImageView) dialog.findViewById(ViewIds.dialogIcon)).getDrawable());
        assertEquals("Notes Make a shortcut?",
                text(dialog, ViewIds.dialogTitle).getText() + " " + text(dialog, ViewIds.dialogMessage).getText());
        dialog.findViewById(ViewIds.primaryButton).performClick();
        dialog.findViewById(ViewIds.secondaryButton).performClick();
        assertEquals(Arrays.asList(ViewIds.primaryButton, ViewIds.secondaryButton), clicked);
    }

    @Test
    public void flowLayoutWrapsAtWidthWithSpacingGapAndMarker() {
        // Traced with 100 px width, 10 px horizontal and 5 px vertical spacing: child 0 sits at 0
        // and its 2 px gap puts child 1 at 32. Child 1 would then put child 2 at 72, and 72 + 30
        // passes 100, so child 2 wraps to y 25. Child 3 follows at 40 and ends the line, so child
        // 4 starts at y 50, giving a height of 50 + 20 = 70.
        FlowLayout flow = new FlowLayout(act, attrs(R.attr.horizontalSpacing, "10px", R.attr.verticalSpacing, "5px"));
        // 30x20 children in 100 px: the first has a 2 px gap, the fourth ends its line.
        for (int i = 0; i < 5; i++) {
            flow.addView(new View(act), new FlowLayout.LayoutParams(act, attrs(
                    android.R.attr.layout_width, "30px", android.R.attr.layout_height, "20px",
                    i == 0 ? R.attr.layout_gap : R.attr.layout_lineEnd, i == 0 ? "2px" : String.valueOf(i == 3))));
        }
        // With an unspecified height, the layout reports the height its rows need.
        flow.measure(exactly(100), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
        StringBuilder at = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            at.append(flow.getChildAt(i).getLeft()).append(',').append(flow.getChildAt(i).getTop()).append(' ');
        }
        assertEquals("0,0 32,0 0,25 40,25 0,50 height 70", at + "height " + flow.getMeasuredHeight());
        // Children added with plain params are spaced by the layout's spacing too.
        FlowLayout plain = new FlowLayout(act, attrs(R.attr.horizontalSpacing, "10px"));
        plain.addView(new View(act), new ViewGroup.LayoutParams(30, 20));
        plain.addView(new View(act), new ViewGroup.LayoutParams(30, 20));
        plain.measure(exactly(100), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        plain.layout(0, 0, 100, plain.getMeasuredHeight());
        // 30 px for the first child plus 10 px spacing puts the second at 40.
        assertEquals(40, plain.getChildAt(1).getLeft());
    }

    @Test
    public void boundedLinearLayoutCapsMeasuredSize() {
        BoundedLinearLayout bounded = new BoundedLinearLayout(act,
                attrs(R.attr.boundedMaxWidth, "50px", R.attr.boundedMaxHeight, "30px"));
        // Exact specs larger than the caps are cut down to 50 by 30.
        bounded.measure(exactly(200), exactly(300));
        assertEquals("50x30", bounded.getMeasuredWidth() + "x" + bounded.getMeasuredHeight());
        // Specs smaller than the caps are kept unchanged.
        bounded.measure(exactly(40), exactly(20));
        assertEquals("40x20", bounded.getMeasuredWidth() + "x" + bounded.getMeasuredHeight());
    }

    @Test
    public void colorPickerRingSetsCentreColourAndCentreReleaseReportsIt() {
        ColorPickerView picker = new ColorPickerView(act, null);
        List<Integer> reported = new ArrayList<>();
        picker.setColorChangedListener(new ColorPickerView.ColorChangeListener() {
            @Override public void onColorChanged(int color) { reported.add(color); }
            @Override public void onTouch(MotionEvent ev) {}
        });
        // Drag on the ring, then two taps in the centre: one released there, one outside. Straight
        // below the centre is a quarter turn: halfway from magenta to blue.
        float[][] touches = {{190, 100}, {100, 190}, {100, 190}, {100, 100}, {110, 100}, {100, 100}, {100, 180}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < touches.length; i++) {
            // The first three events are down, move and up on the ring. After that, (i - 3) % 2 *
            // 2 alternates between index 0 and 2, giving down and up pairs.
            int action = i < 3 ? actions[i] : actions[(i - 3) % 2 * 2];
            picker.onTouchEvent(MotionEvent.obtain(0, 0, action, touches[i][0], touches[i][1], 0));
        }
        // Only the pair released at (110, 100), inside the centre, reports a colour. The ring drag
        // reports nothing, and neither does the pair released at (100, 180).
        assertEquals(Arrays.asList(0xFF8000FF), reported);
    }

    @Test
    public void themeOverlayWrapsOnceWithViewThemeOnTop() {
        AttributeSet overlay = attrs(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Light");
        // Wraps the activity in a ContextThemeWrapper that carries the overlay style, so the light
        // background colour resolves from it.
        Context wrapped = MaterialThemeOverlay.wrap(act, overlay, 0, 0);
        assertEquals(R.style.ThemeOverlay_AppCompat_Light, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertEquals(act.getColor(R.color.background_material_light), resolve(wrapped, android.R.attr.colorBackground));
        // Wrapping a context that is already wrapped returns it unchanged, so the overlay is never
        // applied twice.
        assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, overlay, 0, 0));
        // An android:theme on the same view is applied over the overlay, so the dark background
        // wins.
        Context themed = MaterialThemeOverlay.wrap(act, attrs(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Light",
                android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Dark"), 0, 0);
        assertEquals(act.getColor(R.color.background_material_dark), resolve(themed, android.R.attr.colorBackground));
        // Without an overlay attribute, the original context is returned and the view theme alone
        // adds no wrapper.
        assertSame(act, MaterialThemeOverlay.wrap(act, attrs(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Dark"), 0, 0));
    }
}
