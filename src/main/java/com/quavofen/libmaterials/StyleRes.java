/*
 * Holds fixed integer ids for the dark and light message dialog styles.
 */
package com.quavofen.libmaterials;

public final class StyleRes {
  public static final int messageDialogDark = 2131820776;
  public static final int messageDialogLight = 2131820778;
}
