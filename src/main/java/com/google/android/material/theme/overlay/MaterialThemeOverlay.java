/*
 * Gives a view the theme overlay named by materialThemeOverlay. wrap resolves that attribute,
 * wraps the context in a ContextThemeWrapper with it, and then forces the view's own android:theme
 * or app:theme on top. When nothing resolves, or the context already carries that overlay, the
 * context comes back unchanged.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public class MaterialThemeOverlay {

  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {
    android.R.attr.theme, androidx.appcompat.R.attr.theme
  };

  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {
    com.quavofen.ace.sids3.R.attr.materialThemeOverlay
  };

  /**
   * Reads android:theme first and uses app:theme only when android:theme is absent; returns 0 when
   * neither is set. The TypedArray is recycled before returning, since every obtained array must
   * be recycled once.
   */
  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attributeSet) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_OVERLAY_ATTRS);
    int primaryId = typedArray.getResourceId(0, 0);
    int fallbackId = typedArray.getResourceId(1, 0);
    typedArray.recycle();
    return (primaryId == 0) ? fallbackId : primaryId;
  }

  /**
   * Resolves in the usual styled-attribute order: XML attributes, then the style they name, then
   * defStyleAttr in the theme, then defStyleRes, then the theme itself. Returns 0 when none of
   * them sets it.
   */
  private static int obtainMaterialThemeOverlayId(
      Context context, AttributeSet attributeSet,
      int defStyleAttr, int defStyleRes) {
    TypedArray typedArray =
        context.obtainStyledAttributes(
            attributeSet, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
    int result = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return result;
  }

  public static Context wrap(
      Context context, AttributeSet attributeSet,
      int defStyleAttr, int defStyleRes) {
    int themeOverlayId = obtainMaterialThemeOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
    // Wrap only when an overlay resolved and the context is not already a ContextThemeWrapper carrying the same
    // id, so repeated calls do not stack wrappers.
    boolean isAlreadyWrapped =
        context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
    if (themeOverlayId != 0 && !isAlreadyWrapped) {
      Context wrappedContext = new ContextThemeWrapper(context, themeOverlayId);
      int androidThemeOverlayId = obtainAndroidThemeOverlayId(context, attributeSet);
      if (androidThemeOverlayId != 0) {
        // Forced, so the view's own theme attribute overrides values from the overlay.
        wrappedContext.getTheme().applyStyle(androidThemeOverlayId, true);
      }
      return wrappedContext;
    }
    // Returned unchanged when no overlay resolved or it is already applied.
    return context;
  }
}
