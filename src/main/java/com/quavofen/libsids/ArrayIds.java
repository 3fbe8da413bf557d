package com.quavofen.libsids;

public final class ArrayIds {
    public static final int modeDefault = 0;
    public static final int modeCount = 3;
    public static final int alignStart = 0;
    public static final int alignEnd = 1;
    /**
     * Final fixes only the array references; the elements can still be reassigned.
     */
    public static final int[] colorAttrs = { 2130772348, 2130772388, 2130772418, 2130772743 };
    public static final int[] sizeAttrs = { 2130772406, 2130772410 };

}
