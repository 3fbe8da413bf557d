/*
 * A TextView subclass with no behaviour of its own. Its attribute-set constructors let layout XML
 * inflate it, with or without a default style attribute.
 */
package com.quavofen.libmaterials;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFade
        extends TextView {

    public TextViewFade(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFade(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
