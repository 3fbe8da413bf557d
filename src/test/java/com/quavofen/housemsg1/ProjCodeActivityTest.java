/*
 * Robolectric tests for ProjCodeActivity: its description text and stored language choice, the
 * e-mail chooser it builds, the buttons that open a store page, and the icon it takes from
 * ProjCodeProvider. describeAndMail() stores the opposite of the expected language, starts the
 * screen, then checks that both the description and the stored choice follow the locale before it
 * inspects the e-mail intent. The e-mail address, subject and body are compared with what
 * ProjCodeContent returns.
 */
package com.quavofen.housemsg1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.quavofen.libmaterials.IdRes;
import com.quavofen.libmaterials.ProjCodeActions;
import com.quavofen.libmaterials.ProjCodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjCodeActivityTest {
    /**
     * The Robolectric application, used for preferences, for broadcasts and for checking which
     * receivers are registered.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<ProjCodeActivity> start() {
        // setup() runs create, start and resume, so the views are ready when the result is
        // returned.
        return Robolectric.buildActivity(ProjCodeActivity.class, new Intent(app, ProjCodeActivity.class)).setup();
    }

    /** Starts the screen with the stored choice set to the other language, clicks the e-mail button. */
    private ProjCodeActivity describeAndMail(boolean japanese) {
        // commit() writes synchronously, so the activity sees the opposite value when it starts
        // and must overwrite it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keyHouseMsgJapanese", !japanese).commit();
        ProjCodeActivity activity = start().get();
        ProjCodeContent content = ProjCodeProvider.getInstance();
        assertEquals(content.getDescription(japanese),
                ((TextView) activity.findViewById(IdRes.descriptionText)).getText().toString());
        // The default passed here is !japanese, so a missing key also fails: only a stored value
        // equal to japanese passes.
        assertEquals(japanese, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("keyHouseMsgJapanese", !japanese));
        activity.findViewById(IdRes.emailButton).performClick();
        // The e-mail button starts a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {content.getEmailAddress()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(content.getEmailSubject(japanese), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(content.getEmailBody(japanese), mail.getStringExtra(Intent.EXTRA_TEXT));
        return activity;
    }

    @Test
    public void englishDescriptionAndMailAndToastWithoutMailApp() {
        ProjCodeActivity activity = describeAndMail(false);
        // With activity checking on, starting an intent that nothing resolves throws; there is no
        // mail app, so the activity shows the toast instead.
        shadowOf(app).checkActivities(true);
        activity.findViewById(IdRes.emailButton).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseDescriptionAndMail() {
        describeAndMail(true);
    }

    @Test
    public void shareAndIconButtonsOpenStorePage() {
        ProjCodeActivity activity = start().get();
        // The share button and the icon button start the same VIEW intent for one store page.
        for (int id : new int[] {IdRes.shareButton, IdRes.iconButton}) {
            activity.findViewById(id).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("market://details?id=com.quavofen.ace.sids3s", view.getDataString());
        }
    }

    private static Drawable icon(ActivityController<ProjCodeActivity> c) {
        return ((ImageButton) c.get().findViewById(IdRes.iconButton)).getDrawable();
    }

    /**
     * Sends the retrieve broadcast with the given int extra, then idles the main looper so the
     * receiver has run before the call returns.
     */
    private void sendRetrieve(int value) {
        app.sendBroadcast(new Intent(ProjCodeActions.ACTION_RETRIEVE).putExtra("intentKeyBackofficeRetrieve", value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconButtonTakesProviderIconOnRetrieveOnly() {
        ActivityController<ProjCodeActivity> first = start();
        Bitmap bitmap = ProjCodeProvider.getInstance().getIconBitmap();
        // The first screen shows the provider's bitmap itself (assertSame), not a copy.
        assertSame(bitmap, ((BitmapDrawable) icon(first)).getBitmap());
        // The provider announces once per run, so a second screen keeps the layout's image.
        ActivityController<ProjCodeActivity> second = start();
        Drawable layoutImage = icon(second);
        // The value 7 leaves the layout's image in place, while 1001 makes the screen take the
        // provider's bitmap, as the next assertions show.
        sendRetrieve(7);
        assertSame(layoutImage, icon(second));
        sendRetrieve(1001);
        assertSame(bitmap, ((BitmapDrawable) icon(second)).getBitmap());
        first.destroy();
        second.destroy();
        // Once both screens are destroyed, no receiver for ACTION_RETRIEVE remains, so each screen
        // unregisters its own.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ProjCodeActions.ACTION_RETRIEVE)).isEmpty());
    }
}
