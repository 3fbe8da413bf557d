/*
 * Holds fixed integer ids for three layout resources, including the mainLayout that
 * ProjCodeActivity inflates.
 */
package com.quavofen.libmaterials;

public final class LayoutRes {
  public static final int mainLayout = 2131492896;
  public static final int messageDialogLayout = 2131492921;
  public static final int headerLayout = 2131492984;
}
