/*
 * Drives a Button as a countdown display. While the timer ticks, the button is disabled and shows
 * the remaining seconds through the bssdk_countdown_text format string. When the timer finishes,
 * the button is re-enabled and gets back the trimmed text it had at construction.
 */
package com.mirino.sdk.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class ButtonCountDownTimer extends CountDownTimer {

    public boolean isTicking() {
        return ticking;
    }

    private boolean ticking = false;
    private final String originalText;
    private Button button;

    public ButtonCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        originalText = button.getText().toString().trim();
    }

    @Override
    public void onFinish() {
        ticking = false;
        button.setEnabled(true);
        button.setText(originalText);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ticking = true;
        button.setEnabled(false);
        String countdownTextFormat = button.getContext().getString(ResourceUtils.getStringId(button.getContext(), "bssdk_countdown_text"));
        // The cast applies before the division, so 59800 ms becomes 59800 / 1000 = 59 seconds in
        // the formatted text.
        String countdownText = String.format(countdownTextFormat, (int) millisUntilFinished / 1000);
        button.setText(countdownText);
    }

}
