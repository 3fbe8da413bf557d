/*
 * Holds fixed integer constants and two int arrays as public static fields for other code to read;
 * it has no behavior.
 */
package com.quavofen.libsids;

public final class ArrayIds {
    public static final int horizontalSpacingAttr = 0;
    public static final int verticalSpacingAttr = 3;
    public static final int lineEndAttr = 0;
    public static final int gapAttr = 1;
    public static final int[] flowLayoutStyleable = { 2130772348, 2130772388, 2130772418, 2130772743 };
    public static final int[] flowLayoutParamsStyleable = { 2130772406, 2130772410 };

}
