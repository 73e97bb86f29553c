/*
 * Rotates the canvas about the view's centre for TextView's own drawing only.
 */
package com.mirino.sdk.widget.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn turned by 45 degrees, for a corner badge.
 */
public class SlantTextView extends TextView {

    public SlantTextView(Context context) {
        super(context);
    }

    public SlantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from reaching anything drawn later on the same
        // canvas.
        canvas.save();
        canvas.rotate(45, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
