/*
 * Shows toasts on the activity held by BSSDK.getInstance(). showToast reuses one Toast and uses
 * the static lastMessage and lastShowTime to suppress repeats of the same text while the previous
 * toast may still be on screen. A different text replaces the current one at once. showCustomToast
 * inflates a fresh bssdk_toast_custom layout on each call, runs a looping wobble animation on it
 * and shows it through a reused custom Toast.
 */
package com.mirino.sdk.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.widget.SlideAnimations;

/**
 * Toast管理
 */

public class ToastUtils {

    private static CharSequence lastMessage;
    private static Toast shortToast;
    private static long currentTime;
    private static long lastShowTime;

    public static void showToast(CharSequence message, int duration) {
        if (shortToast == null) {
            // Only this first creation takes a duration; later calls change only the text, so the
            // reused toast keeps this first duration.
            shortToast = Toast.makeText(BSSDK.getInstance().getActivity(), message, duration);
            shortToast.show();
            lastMessage = message;
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A repeated message is shown again only when currentTime - lastShowTime exceeds the
            // toast's display time (2 s short, 3.5 s long).
            if (message.equals(lastMessage)) {
                if (currentTime - lastShowTime > (duration == Toast.LENGTH_LONG ? 3500 : 2000)) {
                    shortToast.show();
                    lastShowTime = currentTime;
                }
            } else {
                lastMessage = message;
                // Updating the text on the shared toast makes a new message show without waiting
                // for the old one's time to pass.
                shortToast.setText(message);
                shortToast.show();
                lastShowTime = currentTime;
            }
        }
    }

    public static void showShortToast(CharSequence message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示自定义Toast
     */
    private static Toast customToast;

    public static void showCustomToast(String message) {
        if (customToast == null) {
            // The Toast object is kept across calls, while its view, gravity and duration are set
            // again on each call.
            customToast = new Toast(BSSDK.getInstance().getActivity());
        }
        LayoutInflater inflater = LayoutInflater.from(BSSDK.getInstance().getActivity());
        // getIdentifier yields 0 for an unknown name, so this layout and the tv_toast_custom view
        // must exist under these names in the app's resources.
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(BSSDK.getInstance().getActivity(), "bssdk_toast_custom"), null);
        TextView messageView = rootView.findViewById(ResourceUtils.getViewId(BSSDK.getInstance().getActivity(), "tv_toast_custom"));
        // Null or empty text is shown as an empty string.
        message = (message != null && !TextUtils.isEmpty(message)) ? message : "";
        messageView.setText(message);

        final ObjectAnimator objectAnimator = SlideAnimations.wobble(rootView);
        // The wobble repeats until the toast's view leaves the window.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                objectAnimator.cancel();
            }
        });

        customToast.setView(rootView);
        // -200 is the y offset passed along with horizontal-only gravity.
        customToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -200);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.show();

    }

}
