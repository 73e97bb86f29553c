/*
 * Builds its three children in code: a spinner centred in the view, an image centred horizontally,
 * and a text placed below the image. showLoading and showError swap which of these are visible.
 * Callers set the words with setEmptyText and can give the image a picture through getEmptyImg.
 */
package com.mirino.sdk.widget.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stands where a list is while it loads, is empty or failed: a spinner, or an image with a text.
 */
public class BSCustomEmptyView extends RelativeLayout {

    private ProgressBar loadingBar;
    private ImageView emptyImg;
    private TextView emptyText;

    public BSCustomEmptyView(Context context) {
        this(context, null);
    }

    public BSCustomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingBar = new ProgressBar(context);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(CENTER_IN_PARENT);
        addView(loadingBar, barParams);

        emptyImg = new ImageView(context);
        // The text is placed relative to the image's id, so the image needs a generated id before
        // the BELOW rule is built.
        emptyImg.setId(View.generateViewId());
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(CENTER_HORIZONTAL);
        addView(emptyImg, imgParams);

        emptyText = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_HORIZONTAL);
        textParams.addRule(BELOW, emptyImg.getId());
        addView(emptyText, textParams);
        // Ends in the loading state, so the image and text stay hidden until showError.
        showLoading();
    }

    public void setEmptyText(String text) {
        // Changes only the words, not which children are visible.
        emptyText.setText(text);
    }

    public ImageView getEmptyImg() {
        return emptyImg;
    }

    public void showLoading() {
        loadingBar.setVisibility(VISIBLE);
        emptyImg.setVisibility(GONE);
        emptyText.setVisibility(GONE);
    }

    public void showError() {
        loadingBar.setVisibility(GONE);
        emptyImg.setVisibility(VISIBLE);
        emptyText.setVisibility(VISIBLE);
    }
}
