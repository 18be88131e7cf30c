package com.quanodex.applock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A keypad button: a layout holding its label, with a round ripple on touch.
 */
public class CircleRippleLayout extends FrameLayout {

    public CircleRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackground(new RippleDrawable(ColorStateList.valueOf(0x66FFFFFF), null,
                new ShapeDrawable(new OvalShape())));
    }
}
