/*
 * Holds process-wide, lazily loaded Typeface objects and reads screen metrics, all through static
 * members of a single-constant enum. Each typeface getter creates its font from the app's assets
 * on the first call and stores it in a public static field. Later calls return that same object,
 * so the Context passed on those calls is not used. Display metrics are read fresh on each call.
 */
package app.about;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public enum DisplayFonts {
    INSTANCE;

    static {
        ImageCacheMode cacheMode = ImageCacheMode.ImageLoader;
    }

    public static Typeface robotoRegular;
    /**
     * Callers can also read or overwrite the public field directly, and a null field makes the
     * next call load the asset again.
     */
    static public Typeface getRobotoRegular(Context context) {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Regular.ttf"); //use this.getAssets if you are calling from an Activity
        }

        return robotoRegular;
    }


    public static Typeface dinTypeface;
    static public Typeface getDinTypeface(Context context) {
        if (dinTypeface == null) {
            dinTypeface = Typeface.createFromAsset(context.getAssets(),
                    "DINEngschriftStd.ttf"); //use this.getAssets if you are calling from an Activity
        }
        return dinTypeface;
    }


    public static Typeface robotoRegularAlt;
    /**
     * Loads the same asset path as getRobotoRegular but caches it in its own field, so clearing
     * one cache leaves the other in place.
     */
    static public Typeface getRobotoRegularAlt(Context context) {
        if (robotoRegularAlt == null) {
            robotoRegularAlt = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Regular.ttf"); //use this.getAssets if you are calling from an Activity
        }
        return robotoRegularAlt;
    }

    /**
     * Fills a new DisplayMetrics from the default display of the window service, so the Context
     * must be able to provide that service.
     */
    static public DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return(metrics);
    }

    /**
     * Image cache mode
     */
    enum ImageCacheMode { Disable, ImageLoader, BitmapManager };

}
