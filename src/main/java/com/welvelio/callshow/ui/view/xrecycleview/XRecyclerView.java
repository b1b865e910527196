/*
 * Watches touches for a downward drag that ends with the list at its top, and watches scrolling
 * for reaching the end. Each is reported once to LoadingListener, and a flag blocks repeats until
 * refreshComplete clears it.
 */
package com.welvelio.callshow.ui.view.xrecycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView with pull to refresh (a pull down at the top calls onRefresh) and load more
 * (scrolling to the end calls onLoadMore). Each is called once until refreshComplete ends it:
 * 0 the refresh, 1 the load more.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener mLoadingListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Type 0 clears the refresh flag; any other value clears the load-more flag.
     */
    public void refreshComplete(int type) {
        if (type == 0) {
            mRefreshing = false;
        } else {
            mLoadingMore = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getY() - mDownY > getResources().getDisplayMetrics().density * 60
                && !canScrollVertically(-1) && !mRefreshing && mLoadingListener != null) {
            mRefreshing = true;
            mLoadingListener.onRefresh();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy > 0 limits this to scrolling down. Without a listener nothing is flagged, so a
        // listener set later still gets the first call.
        if (dy > 0 && !canScrollVertically(1) && mLoadingMoreEnabled && !mLoadingMore && mLoadingListener != null) {
            mLoadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }
}
