/*
 * A LinearLayout that caps its measured width and height at maximums read from XML attributes,
 * while keeping the measure mode set by the parent.
 */
package com.quavofen.mylib.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BoundedLinearLayout extends LinearLayout {
    private final int maxWidth;
    private final int maxHeight;

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both limits default to 0, which means no cap. The typed array is recycled once they have
        // been read.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, StyleIds.boundedStyleable);
        final int indexWidth = StyleIds.maxWidthAttr;
        final int indexHeight = StyleIds.maxHeightAttr;

        maxWidth = attrArray.getDimensionPixelSize(indexWidth, 0);
        maxHeight = attrArray.getDimensionPixelSize(indexHeight, 0);
        attrArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only shrinks the spec: with maxWidth 300 and a parent spec of AT_MOST 500, the spec
        // becomes AT_MOST 300. A spec of 200, or UNSPECIFIED with size 0, passes through
        // unchanged.
        if (maxWidth > 0 && maxWidth < specWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0 && maxHeight < specHeight) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
