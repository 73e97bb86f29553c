/*
 * Watches its own scrolling and calls the load-more listener once the last item is visible. The
 * loading flag blocks repeated calls until the owner reports the page with loadFinish or
 * loadFinishNoHaveText. hasMore, cleared by loadFinishNoHaveText, stops further calls. The view
 * also holds the BSPageBean its owner pages with.
 */
package com.mirino.sdk.widget.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mirino.sdk.utils.BSPageBean;

/**
 * ListView that asks for the next page when it is scrolled to its end.
 */
public class BSLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final BSPageBean bsPageBean = new BSPageBean();
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean hasMore = true;

    public BSLoadListView(Context context) {
        this(context, null);
    }

    public BSLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own scroll listener; another setOnScrollListener call would replace it
        // and end load-more.
        setOnScrollListener(this);
    }

    public BSPageBean getBsPageBean() {
        return bsPageBean;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * A page came and more may follow.
     */
    public void loadFinish() {
        loading = false;
        hasMore = true;
    }

    /**
     * The last page came: no more loads.
     */
    public void loadFinishNoHaveText() {
        loading = false;
        hasMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5, visible count 6, total 11 gives 11 >= 11, so a load starts; an
        // empty list, with total 0, never asks.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !loading && hasMore && loadMoreListener != null) {
            // Set before calling out, so the many onScroll calls that follow do not start the load
            // again.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
