package com.quavofen.mylib.android;

public final class StyleIds {
    // Attribute ids of the bounded layout styleable, sorted by id
    public static final int[] boundedStyleable = new int[]
            {
                    2130772064, 2130772065
            };
    /**
     * These are positions in boundedStyleable, not attribute ids. Reordering the array must update
     * them.
     */
    public static final int maxHeightAttr = 0;
    public static final int maxWidthAttr = 1;
}
