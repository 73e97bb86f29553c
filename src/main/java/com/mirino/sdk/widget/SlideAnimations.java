/*
 * Builds unstarted ObjectAnimators that swing a view's translationX back and forth; callers start
 * them themselves.
 */
package com.mirino.sdk.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class SlideAnimations {
    /**
     * 沿X轴按给定幅度来回抖动的属性动画.
     */
    public static ObjectAnimator shakeWithAmplitude(View view, float amplitude) {
        // Alternates +amplitude and −amplitude every 10% of 1000 ms, a swing each 100 ms, then
        // returns to 0 in the last 100 ms; the view jumps to +amplitude at the start.
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder
                .ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 1f * amplitude),
                        Keyframe.ofFloat(.1f, -1f * amplitude),
                        Keyframe.ofFloat(.2f, 1f * amplitude),
                        Keyframe.ofFloat(.3f, -1f * amplitude),
                        Keyframe.ofFloat(.4f, 1f * amplitude),
                        Keyframe.ofFloat(.5f, -1f * amplitude),
                        Keyframe.ofFloat(.6f, 1f * amplitude),
                        Keyframe.ofFloat(.7f, -1f * amplitude),
                        Keyframe.ofFloat(.8f, 1f * amplitude),
                        Keyframe.ofFloat(.9f, -1f * amplitude),
                        Keyframe.ofFloat(1f, 0f))
        ).setDuration(1000);
    }

    public static ObjectAnimator shake(View view) {
        // Amplitude 1.0 is 1 pixel of translation.
        return shakeWithAmplitude(view, 1.0f);
    }

    public static ObjectAnimator wobble(View view) {
        // Fixed ±10 px swings, beginning and ending at 0: the first and last moves take 10% (170
        // ms) of 1700 ms and each one between takes 8% (136 ms).
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder
                .ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.1f, -10),
                        Keyframe.ofFloat(.18f, 10),
                        Keyframe.ofFloat(.26f, -10),
                        Keyframe.ofFloat(.34f, 10),
                        Keyframe.ofFloat(.42f, -10),
                        Keyframe.ofFloat(.5f, 10),
                        Keyframe.ofFloat(.58f, -10),
                        Keyframe.ofFloat(.66f, 10),
                        Keyframe.ofFloat(.74f, -10),
                        Keyframe.ofFloat(.82f, 10),
                        Keyframe.ofFloat(.9f, -10),
                        Keyframe.ofFloat(1f, 0))
        ).setDuration(1700);
    }

}
