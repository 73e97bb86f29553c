/*
 * Shows HTML text in a focusable popup, either text handed in by the caller or text fetched from a
 * config endpoint. The constructor sets the width by mode and inflates the layout, and initViews
 * finds the text, loading and scroll views. show places the window and either renders the given
 * text at once or calls loadRules, which shows a loading view and then fills in or dismisses the
 * popup from the response. computePosition picks a point below or above the anchor depending on
 * the space left.
 */
package com.mirino.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirino.sdk.callback.ResponseCallback;
import com.mirino.sdk.http.ApiClient;
import com.mirino.sdk.openbean.BaseResponse;
import com.mirino.sdk.utils.DimenUtils;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.utils.UserInfoStore;
import com.mirino.sdk.widget.customview.BSCustomEmptyView;

import java.util.HashMap;
import java.util.Map;

/**
 * 侧滑面板中显示规则等HTML文本的弹窗。
 */
public class SlideMenuPopup extends PopupWindow {

    private Context context;
    private TextView contentText; // 弹窗内容
    private BSCustomEmptyView emptyView;//加载的指示view
    private boolean loaded;

    private NestedScrollView scrollView;//滑动对象

    /**
     * In dp; converted to pixels for mode 1.
     */
    protected final int minWidth = 300;
    private int menuWidth;
    private int screenWidth;

    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];
    private int offset = 0;

    public SlideMenuPopup(Context context, int mode) {
        this(context, mode, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public SlideMenuPopup(Context context, int mode, int width, int height) {
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Same 7/9-of-shorter-side width as the slide panel, e.g. 840 px on a 1080×1920 screen.
        menuWidth = Math.min(DimenUtils.getScreenHeight(), DimenUtils.getScreenWidth()) * 7 / 9;
        screenWidth = DimenUtils.getScreenHeight();
        // Mode 1 gives a fixed 300 dp; mode 2 matches the panel minus 20 px (820 px in that
        // example); any other mode leaves the width unset here.
        if (mode == 1) {
            setWidth(DimenUtils.dpToPx(minWidth));
        } else if (mode == 2) {//根据slide的拉开宽度
            setWidth(menuWidth - 20);
        }
        setHeight(height);
        // Gives the window a background, which outside-touch dismissal works together with,
        // alongside setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(context, "bssdk_popup_custom"), null));
        initViews();
    }

    private void initViews() {
        contentText = getContentView().findViewById(ResourceUtils.getViewId(this.context, "tv_popup_custom"));
        emptyView = getContentView().findViewById(ResourceUtils.getViewId(this.context, "cev_popup_vouchers"));
        scrollView = getContentView().findViewById(ResourceUtils.getViewId(this.context, "sv_popup_custom"));
        // The cast needs the scroll view's parent in the layout to be a RelativeLayout; its width
        // is forced to the full panel width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        //宽度与菜单一致
        params.width = menuWidth;
        scrollView.setLayoutParams(params);
    }

    /**
     * 加载
     */
    private void loadRules() {
        // The loading view stays until a response arrives; the text view is shown only on success.
        emptyView.showLoading();
        emptyView.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        // The request carries the stored token and guid plus the config name.
        map.put("token", UserInfoStore.getToken());
        map.put("guid", UserInfoStore.getGuid());
        map.put("name", "tikectRule");

        ApiClient.getInstance().url("https://api.example/ucentersdk/ucenterConfig.html").params(map).execute(new ResponseCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // Any response not marked successful closes the popup, the same as a failure,
                // rather than leaving the loader up.
                if (response.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    contentText.setVisibility(View.VISIBLE);
                    String ruleText = response.getData();
                    // The FROM_HTML_MODE_COMPACT form needs API 24; older devices use the
                    // one-argument fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentText.setText(Html.fromHtml(ruleText, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        contentText.setText(Html.fromHtml(ruleText));
                    }
                } else {
                    dismiss();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                dismiss();
            }
        });
    }

    /**显示弹窗，oriText为空时从服务器加载内容*/
    public void show(View anchor, String oriText) {//oriText是Html文本
        anchor.getLocationOnScreen(location);
        // The rectangle spans menuWidth from the anchor's left edge, at the anchor's screen
        // height.
        anchorRect.set(location[0], location[1], location[0] + menuWidth,
                location[1] + anchor.getHeight());
        int[] popupPosition = computePosition(anchor, getContentView());
        if (contentText != null) {
            // With text, the popup shows at the left edge (x 0) at the computed y and is filled at
            // once; null or empty text takes the server path instead.
            if (!TextUtils.isEmpty(oriText)) {
                popupPosition[0] -= 20;
                showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, /*x*/0, /* y */popupPosition[1]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentText.setText(Html.fromHtml(oriText, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    contentText.setText(Html.fromHtml(oriText));
                }
            } else {
                // Pinned 5 dp from the right and 70 dp from the top while the content loads.
                showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, DimenUtils.dpToPx(5), DimenUtils.dpToPx(70));
                loadRules();
            }
        }
    }

    //计算popup应该显示的坐标,如果高度不够，就显示在上面了
    private static int[] computePosition(View anchor, View popupView) {
        // Holds the popup's top-left point on screen.
        int[] point = new int[2];

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int screenHeight = DimenUtils.getScreenHeight();
        int screenWidth = DimenUtils.getScreenWidth();

        // Measures with no limits to get the popup's natural size before it is shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();
        // Placed above when the space below is too small: screen 1920, anchor y 1500 plus height
        // 100 leaves 320, so a 400 px popup goes above at y 1100 and a 300 px one below at y 1600.
        boolean onTop = (screenHeight - location[1] - anchorHeight) < popupHeight;
        if (onTop) {
            // In both cases x right-aligns the popup with the screen edge.
            point[0] = screenWidth - popupWidth;
            point[1] = location[1] - popupHeight;
        } else {
            point[0] = screenWidth - popupWidth;
            point[1] = location[1] + anchorHeight;
        }
        return point;
    }
}
