// Stand-in for SmartRefreshLayout (outside library, not served by Maven Central): only the members this app
// calls. Holds one content child; pulling down at its top refreshes, pulling up at its end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mRefreshing;
    private boolean mLoading;
    private final int mSlop;
    private final int mTrigger;
    private float mDownY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, 0 otherwise. */
    private int mDrag;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    /**
     * Starts a refresh as if pulled, on the next turn of the main thread.
     */
    public boolean autoRefresh() {
        // Calls the listener without any header animation and without checking for a refresh or
        // load already running, unlike the library, whose autoRefresh first opens its header.
        return post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshing = true;
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    /**
     * Only clears the flag: success is ignored and no header is drawn to close, whereas the
     * library's finishRefresh animates its header back and shows the outcome from success.
     */
    public void finishRefresh(boolean success) {
        mRefreshing = false;
    }

    public void finishLoadMore(boolean success) {
        mLoading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDrag == 0) {
            mDrag = dragDirection(ev.getY() - mDownY);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    mDrag = dragDirection(dy);
                }
                if (mDrag != 0 && content != null) {
                    // The gap this opens stays empty, where the library would show its header or
                    // footer.
                    content.setTranslationY(Math.max(-2 * mTrigger, Math.min(2 * mTrigger, dy / 2)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.animate().translationY(0).start();
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDrag > 0 && dy > mTrigger) {
                    mRefreshing = true;
                    mRefreshListener.onRefresh(this);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDrag < 0 && -dy > mTrigger) {
                    mLoading = true;
                    mLoadMoreListener.onLoadMore(this);
                }
                mDrag = 0;
                break;
        }
        return true;
    }

    private int dragDirection(float dy) {
        View target = scrollTarget(getChildCount() > 0 ? getChildAt(0) : null);
        if (dy > mSlop && mRefreshListener != null && !mRefreshing && !mLoading
                && (target == null || !target.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -mSlop && mLoadMoreListener != null && mEnableLoadMore && !mNoMoreData && !mRefreshing && !mLoading
                && (target == null || !target.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }

    /**
     * The scrolling list or scroll view inside the content, or the content itself if it holds none.
     */
    private static View scrollTarget(View view) {
        if (view == null || view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollTarget(group.getChildAt(i));
                if (found instanceof ScrollingView || found instanceof AbsListView || found instanceof ScrollView) {
                    return found;
                }
            }
        }
        return view;
    }
}
