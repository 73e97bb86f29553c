/*
 * Slides a panel in from the left or right edge of an activity, with a dimming mask under it that
 * closes the panel when tapped. The constructor adds the mask to the activity's content container.
 * setContentView then adds the panel above the mask and, once it is laid out, scrolls its content
 * fully off screen. open and close start a Scroller, and computeScroll applies its progress on
 * each draw; the scrolling flag lets either call run again mid-animation to turn it back. Listener
 * callbacks fire when each move starts and again after the fixed duration has passed.
 */
package com.mirino.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.mirino.sdk.utils.DimenUtils;
import com.mirino.sdk.utils.ResourceUtils;

public class BSSlideView extends FrameLayout {
    private Context context;//上下文

    private Scroller scroller = null;
    private View maskView;//遮罩view
    private View contentView;//主要内容view
    private int menuWidth = 0;
    /**
     * Shorter screen side in pixels, used as the first off-screen scroll distance, e.g. 1080 on a
     * 1080×1920 screen.
     */
    private int screenSize = 0;//边长较短
    /**
     * True while the Scroller is still moving; set by animateScroll and refreshed on every
     * computeScroll pass.
     */
    private boolean scrolling = false;
    private OnSlideViewStateListener slideListener;
    /**
     * Flipped when open or close starts, not when the animation ends.
     */
    private boolean opened = false;//侧滑view是否在显示
    /**
     * Used for the scroll, the mask fade and the delay before the End callbacks, so all three
     * finish together.
     */
    private int duration = 600;//动画执行时间

    public enum Position {//slide关联的位置
        LEFT, RIGHT
    }

    /**
     * Default seen during construction; createWithPosition overwrites it afterwards, so it must be
     * set before setContentView, which reads it for gravity and the first scroll.
     */
    private Position position = Position.LEFT;

    public BSSlideView(Context context) {
        this(context, null);
    }

    public BSSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BSSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     *初始化-主要是scroller(滑动).
     * @param context
     */
    private void init(Context context) {
        // The context must be an Activity, because setupMask casts it and attaches the mask to
        // that activity's content container.
        this.context = context;
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        scroller = new Scroller(context);

        screenSize = Math.min(DimenUtils.getScreenHeight(), DimenUtils.getScreenWidth());

        // 创建遮罩视图
        setupMask((Activity) context, position);

        // Panel width is 7/9 of the shorter side, e.g. 1080 × 7 / 9 = 840 px, rounded down by
        // integer division.
        menuWidth = Math.min(DimenUtils.getScreenHeight(), DimenUtils.getScreenWidth()) * 7 / 9;
    }

    /**
     * 创建侧滑视图.
     * @param activity
     * @return
     */
    public static BSSlideView create(Activity activity) {
        return new BSSlideView(activity);
    }

    public static BSSlideView createWithPosition(Activity activity, Position position) {
        BSSlideView bsSlideView = new BSSlideView(activity);
        // Assigned after the constructor has already run setupMask with LEFT; setupMask only
        // records the position, so this override holds.
        bsSlideView.position = position;
        return bsSlideView;
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * 设置遮罩。
     */
    private void setupMask(Activity activity, Position position) {
        this.position = position;
        ViewGroup decor = activity.findViewById(android.R.id.content);
        maskView = new View(activity);
        maskView.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(this.context, "mask_color")));
        // Added before the panel, so the mask lies beneath it in the container and covers the rest
        // of the activity; it is sized by the container's own layout params.
        decor.addView(maskView, decor.getLayoutParams());

        maskView.setVisibility(GONE);
        // Clickable so taps on the dimmed area are consumed instead of reaching the activity
        // below, and a tap closes an open panel.
        maskView.setClickable(true);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen()) {
                    close();
                }
            }
        });
    }

    /**
     * 目前只加载一个menu.
     *
     * @param activity
     * @param contentView 要显示的目标view
     */
    public void setContentView(final Activity activity, View contentView) {
        this.contentView = contentView;
        // Kept invisible until the posted runnable has moved the content off screen, so it never
        // shows at scroll 0 on the first frame.
        setVisibility(INVISIBLE);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(this.contentView, params);

        // Runs after layout, when widths are known.
        this.contentView.post(new Runnable() {
            @Override
            public void run() {
                // Falls back to the content's laid-out width only if no width was computed.
                if (menuWidth <= 0) {
                    menuWidth = BSSlideView.this.contentView.getWidth();
                }
                BSSlideView.this.setVisibility(VISIBLE);
                switch (position) {
                    case LEFT:
                        // A positive scrollX shifts content left: with LEFT and a 1080 px shorter
                        // side, scrollX 1080 hides a panel up to that wide.
                        scrollTo(screenSize, 0);//滑出的view整体移出屏幕.
                        break;
                    case RIGHT:
                        scrollTo(-screenSize, 0);
                        break;
                }
            }
        });
        ViewGroup decor = activity.findViewById(android.R.id.content);
        decor.addView(this);//添加到放置整个activity的layout中
        // Read after addView so the container has supplied the params; the cast relies on them
        // being FrameLayout params.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        switch (position) {
            case LEFT:
                layoutParams.gravity = Gravity.START;
                layoutParams.leftMargin = 0;
                break;
            case RIGHT:
                layoutParams.gravity = Gravity.END;
                layoutParams.rightMargin = 0;
                break;
        }

        // If the window has a title view or a translucent status bar, the panel is pushed down by
        // the status bar height.
        TextView title = activity.findViewById(android.R.id.title);
        if (title != null) {
            layoutParams.topMargin = DimenUtils.getStatusBarHeight(context);
        }
        // translucent status bar
        if ((activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
            layoutParams.topMargin = DimenUtils.getStatusBarHeight(context);
        }
        // Reassigned so the changed gravity and margins take effect.
        setLayoutParams(layoutParams);
    }

    /**
     * 设置遮罩的可见性，遮罩跟侧滑view的显示隐藏同步!
     * @param show
     */
    private void setMaskVisible(boolean show) {
        if (show) {
            maskView.setVisibility(VISIBLE);
            // Fades the mask in over the same duration as the slide; hiding is immediate, with no
            // fade.
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(duration);
            maskView.startAnimation(animation);
        } else {
            maskView.setVisibility(GONE);
        }
    }

    public void open() {
        // Also runs while scrolling, so a close that is still animating can be turned back.
        if ((!isOpen() || scrolling)) {
            switch (position) {
                case LEFT:
                    // The Scroller starts at menuWidth and ends at 0, e.g. 840 → 0, showing the
                    // whole panel.
                    animateScroll(menuWidth, -menuWidth, duration);//left滑动 menuWidth像素距离
                    break;
                case RIGHT:
                    animateScroll(-menuWidth, menuWidth, duration);
                    break;
            }
            setMaskVisible(true);
            opened = true;

            if (slideListener != null) {
                slideListener.onOpenStart(this);
                // new Handler() binds to the calling thread's looper, so open must be called on a
                // thread that has one, normally the UI thread.
                new Handler().postDelayed(new Runnable() {//动画结束后回调
                    @Override
                    public void run() {
                        slideListener.onOpenEnd(BSSlideView.this);
                    }
                }, duration);
            }
        }
    }

    public void close() {
        if ((isOpen() || scrolling)) {
            switch (position) {
                case LEFT:
                    // Starts from the current offset, so closing mid-open stays smooth; from 0
                    // with menuWidth 840 it ends at 840, just past the panel edge once the panel
                    // width is menuWidth.
                    animateScroll(getScrollX(), menuWidth, duration);
                    break;
                case RIGHT:
                    animateScroll(getScrollX(), -menuWidth, duration);
                    break;
            }
            setMaskVisible(false);

            if (slideListener != null) {
                slideListener.onCloseStart(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideListener.onCloseEnd(BSSlideView.this);
                    }
                }, duration);
            }
            // Cleared after the callbacks are scheduled, so onCloseStart still sees isOpen() as
            // true.
            opened = false;
        }
    }

    /**
     * 启动Scroller滑动，实际移动在computeScroll中通过scrollTo完成
     * @param startX
     * @param dx
     * @param duration
     */
    public void animateScroll(int startX, int dx, int duration) {
        // Only starts the Scroller; invalidate triggers a draw, and that draw's computeScroll pass
        // does the actual moving.
        scrolling = true;
        scroller.startScroll(startX, 0, dx, 0, duration);
        invalidate();
    }

    /**
     * 根据Scroller的进度不断移动view
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());//不断调用scrollTo(view不断移动)
            // Asks for another frame until computeScrollOffset reports the Scroller finished.
            postInvalidate();
            scrolling = true;
        } else {
            // Once finished, open and close go back to checking opened alone.
            scrolling = false;
        }
        super.computeScroll();
    }

    /**
     * Both orientations use the same formula on the shorter side, so the width stays e.g. 840
     * after rotation; any other orientation value leaves it unchanged.
     */
    protected void adjustForOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMenuWidth(Math.min(DimenUtils.getScreenHeight(), DimenUtils.getScreenWidth()) * 7 / 9);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setMenuWidth(Math.min(DimenUtils.getScreenHeight(), DimenUtils.getScreenWidth()) * 7 / 9);
        }
    }

    /**
     * 调整方向.
     * @param newConfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Screen sizes are refreshed first so the width is computed from the new dimensions.
        DimenUtils.refreshScreenSize(getContext());
        adjustForOrientation(newConfig);
    }

    /**
     * Must run after setContentView and after the view is attached, because it writes the width
     * into both the content's and this view's layout params.
     */
    public void setMenuWidth(int menuWidth) {
        this.menuWidth = menuWidth;
        contentView.getLayoutParams().width = menuWidth;
        contentView.setLayoutParams(contentView.getLayoutParams());
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = menuWidth;
        setLayoutParams(layoutParams);
    }

    public void setOnSlideViewStateListener(OnSlideViewStateListener listener) {
        slideListener = listener;
    }

    public interface OnSlideViewStateListener {
        public void onOpenStart(BSSlideView slideView);

        public void onOpenEnd(BSSlideView slideView);

        public void onCloseStart(BSSlideView slideView);

        public void onCloseEnd(BSSlideView slideView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // While the panel is open, a touch down that no child took is consumed, so the gesture
            // stays with the panel.
            if (isOpen()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
