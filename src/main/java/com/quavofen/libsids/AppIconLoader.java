/*
 * Resolves app icons as Drawables and falls back to the system default app icon. getAppIcon looks
 * up the target app's Resources and icon id and hands them to loadIcon. loadIcon asks the
 * ActivityManager for the launcher's large icon density and decodes the drawable at that density.
 * A miss along the way routes to getDefaultIcon, which itself goes through loadIcon with the
 * system Resources.
 */
package com.quavofen.libsids;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.quavofen.mylib.android.DrawableUtils;

/**
 * Loads application icons at the launcher's large icon density.
 * 
 */
public class AppIconLoader {
    
    /**
     * Returns default icon.
     */
    public Drawable getDefaultIcon(Context context) {
        return loadIcon(context, Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }
    
    /**
     * Returns icon for package.
     */
    public Drawable getAppIcon(Context context, ActivityInfo info) {
        Resources resources = null;
        try {
            resources = context.getPackageManager().getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        } catch (Exception e) {
            // Any failure other than a missing package returns null rather than the default icon,
            // so callers must be ready for a null Drawable.
            return null;
        }

        if (resources != null) {
            int iconId = info.getIconResource();
            // An icon resource id of 0 means no icon is set, so the default icon is used instead.
            if (iconId != 0) {
                return loadIcon(context, resources, iconId);
            }
        }

        return getDefaultIcon(context);
    }
    
    /**
     * Loads a drawable from resources.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public Drawable loadIcon(Context context, Resources resources, int id) {
        Drawable icon = null;
        try {
            final int iconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconDensity();

            icon = DrawableUtils.loadDrawable(resources, id, iconDpi);
        } catch (Resources.NotFoundException e) {
            // None found.
        }

        // A null result from DrawableUtils is treated like a missing resource and also falls back
        // to the default icon.
        if (icon == null) icon = getDefaultIcon(context);

        return icon;
    }
}
