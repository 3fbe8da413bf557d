/*
 * Holds fixed integer ids for four spacing dimension resources, from small to extra large.
 */
package com.quavofen.libmaterials;

public final class DimenRes {
  public static final int spacingSmall = 2131165265;
  public static final int spacingMedium = 2131165266;
  public static final int spacingLarge = 2131165364;
  public static final int spacingXLarge = 2131165374;
}
