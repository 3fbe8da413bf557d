package com.quavofen.libsids;

public final class LayoutIds2 {
    /**
     * Hard-coded values; they do not follow changes made elsewhere and must be updated by hand.
     */
    public static final int dialogLayout = 2131558401;
    public static final int listItemLayout = 2131558402;

}
