package com.quavitec.bzframeworkcomponent.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text mixed with icon-font glyphs (R.string.text_ic_*). The project ships no icon
 * font, so the glyphs are drawn with the default typeface.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
