package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public class a_2 {

  private static final int[] a = {
    android.R.attr.theme, androidx.appcompat.R.attr.theme
  };

  private static final int[] b = {
    com.quavofen.ace.sids3.R.attr.materialThemeOverlay
  };

  private static int a(Context context, AttributeSet attributeSet) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, a);
    int primaryId = typedArray.getResourceId(0, 0);
    int fallbackId = typedArray.getResourceId(1, 0);
    typedArray.recycle();
    return (primaryId == 0) ? fallbackId : primaryId;
  }

  private static int b(
      Context context, AttributeSet attributeSet,
      int defStyleAttr, int defStyleRes) {
    TypedArray typedArray =
        context.obtainStyledAttributes(
            attributeSet, b, defStyleAttr, defStyleRes);
    int result = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return result;
  }

  public static Context c(
      Context context, AttributeSet attributeSet,
      int defStyleAttr, int defStyleRes) {
    int themeOverlayId = b(context, attributeSet, defStyleAttr, defStyleRes);
    // Wrap only when an overlay resolved and the context is not already a ContextThemeWrapper carrying the same
    // id, so repeated calls do not stack wrappers.
    boolean isAlreadyWrapped =
        context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
    if (themeOverlayId != 0 && !isAlreadyWrapped) {
      Context wrappedContext = new ContextThemeWrapper(context, themeOverlayId);
      int themeOverlay = a(context, attributeSet);
      if (themeOverlay != 0) {
        // Forced, so the view's own theme attribute overrides values from the overlay.
        wrappedContext.getTheme().applyStyle(themeOverlay, true);
      }
      return wrappedContext;
    }
    // Returned unchanged when no overlay resolved or it is already applied.
    return context;
  }
}
