package com.quavofen.libsids;

public final class ArrayIds {
    public static final int modeDefault = 0;
    public static final int modeCount = 3;
    public static final int alignStart = 0;
    public static final int alignEnd = 1;
    /**
     * Final fixes only the array references; the elements can still be reassigned.
     */
    public static final int[] colorAttrs = { 2130968956, 2130968996, 2130969026, 2130969351 };
    public static final int[] sizeAttrs = { 2130969014, 2130969018 };

}
