/*
 * Composes and launches a plain-text feedback email about the running app. The constructor looks
 * up the package info once and throws NameNotFoundException if that lookup fails. That package
 * info supplies the version name for the subject. sendEmail gathers the recipient, a subject built
 * from the app name and version, and a body of device info plus a localized feedback prompt, then
 * hands them all to an ACTION_SEND intent.
 */
package app.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import constants.EmailConstants;

import com.quavofen.libsids.StringRes;

import java.util.Locale;

public class FeedbackEmail {
    private Activity activity;
    private PackageInfo packageInfo;

    public FeedbackEmail(Activity activity) throws PackageManager.NameNotFoundException {
        this.activity = activity;
        final String packageName = activity.getPackageName();
        PackageManager packageManager = activity.getPackageManager();
        packageInfo = packageManager.getPackageInfo(
                packageName
                , PackageManager.GET_ACTIVITIES);

    }
    private String getScreenInfo() {
        DisplayMetrics dm = DisplayFonts.getDisplayMetrics(activity);
        return("Width=" + dm.widthPixels + " Height=" + dm.heightPixels);
    }
    /**
     * Produces, for example, Disp:Width=1080 Height=1920 Locale:en_US, combining the default
     * display's pixel size with the default locale at call time.
     */
    public String getDeviceInfo() {
        String info = "Disp:" + getScreenInfo();
        // Add Locale info
        info += " Locale:" + Locale.getDefault().toString();
        return(info);
    }
    /**
     * The newline constant is appended once after the device info, once after the prompt and once
     * more at the end.
     */
    private String buildEmailBody() {
        String body = getDeviceInfo() + EmailConstants.newline;
        body += activity.getResources().getString(StringRes.feedbackText) + EmailConstants.newline;
        body += EmailConstants.newline;
        return(body);
    }

    public void sendEmail() {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getSupportEmail() });
        // The subject reads About, then the app name, then Version and the package's versionName.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "About " + buildSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());
        emailIntent.setType("text/plain");
        // No chooser is used, so Android throws ActivityNotFoundException here if no installed app
        // accepts a text/plain ACTION_SEND.
        activity.startActivity(emailIntent);
    }
    public String getSupportEmail() {
        return("feedback@mail.example");
    }
    private String buildSubject() {
        return(getAppName() + " " + " Version " + getVersionName());
    }
    public String getVersionName() {
        return(packageInfo.versionName);
    }
    public String getAppName() {
        return(activity.getResources().getString(StringRes.appName));
    }
}
