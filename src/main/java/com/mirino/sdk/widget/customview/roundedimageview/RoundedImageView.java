/*
 * Clips ImageView's drawing to a rounded rectangle, which is rebuilt for the current size on every
 * draw.
 */
package com.mirino.sdk.widget.customview.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirino.sdk.utils.DimenUtils;

/**
 * ImageView with rounded corners.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    /**
     * Read once at construction from the system density; for example, 8dp at density 3 gives 24
     * pixels.
     */
    private final float radius = DimenUtils.dpToPx(8);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.save();
        // The background is drawn before onDraw, so only the image content is clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
