/*
 * AppCompatImageView with just the code and XML constructors, adding no behaviour.
 */
package com.quavitec.bzframeworkcomponent.imageview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The framework's ImageView for layouts.
 */
public class BZImageView extends AppCompatImageView {

    public BZImageView(Context context) {
        super(context);
    }

    public BZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
