/*
 * Stateless static helpers that load drawables from resources and convert between Drawable and
 * Bitmap; the converters return null for null input instead of throwing.
 */
package com.quavofen.mylib.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loading and converting drawables and bitmaps.
 */
public class DrawableUtils {

    /**
     * Loads a drawable resource without a theme. Throws Resources.NotFoundException for an
     * unknown id.
     */
    public static Drawable getDrawable(Resources resources, int resId) {
        // With a null theme, theme attribute references inside the drawable are not resolved
        // against any theme.
        return resources.getDrawable(resId, null);
    }

    /**
     * Loads a drawable resource at the given density (for example
     * ActivityManager.getLauncherLargeIconDensity()) instead of the device's own density.
     * Throws Resources.NotFoundException for an unknown id.
     */
    public static Drawable loadDrawable(Resources resources, int resId, int density) {
        return resources.getDrawableForDensity(resId, density, null);
    }

    /**
     * Wraps a bitmap in a drawable that uses the resources' density. Null for a null bitmap.
     */
    public static Drawable toDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Returns the bitmap of a BitmapDrawable itself; any other drawable is drawn into a new
     * bitmap of its intrinsic size (1 pixel where it has none). Null for a null drawable.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so recycling it also breaks the
            // drawable.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        // A drawable with no intrinsic size reports -1, so a ColorDrawable becomes a 1 by 1
        // bitmap; a BitmapDrawable holding no bitmap also ends up here.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Changes the drawable's bounds as a side effect, and a drawable shown elsewhere keeps
        // those new bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
