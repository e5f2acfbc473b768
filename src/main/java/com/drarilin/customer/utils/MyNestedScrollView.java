/*
 * Lets a drag move this scroll view up and down by changing its top margin inside a FrameLayout
 * parent, clamped between a minimum and a maximum, while normal content scrolling still happens at
 * the top position. The behavior is off until setStartControl(true). Then dispatchTouchEvent
 * records the press, turns each move into a new margin reported to OnMarginChangeListener, and
 * swallows the release that ends such a drag. The layout params must be FrameLayout.LayoutParams,
 * or the margin getter and setter throw ClassCastException.
 */
package com.drarilin.customer.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 重写InterceptTouchEvent、onTouchEvent 和 dispatchTouchEvent
 * 可改变滑动机制
 * InterceptTouchEvent 拦截当前事件
 * onTouchEvent 当前滑道的位置
 * dispatchTouchEvent 分派事件
 */
public class MyNestedScrollView extends NestedScrollView {
    //当前view滑动到顶部的高度
    private int mMinMarginTop = 0;
    //当前view滑动到底部的高度
    private int mMaxMarginTop = 1000;
    //按下时的topMargin
    private int startMargin;
    //按下时的Y坐标
    private float startY;
    //回调
    private OnMarginChangeListener mOnMarginChangeListener;
    //开始监听
    private boolean mIsStartControl = false;
    /**
     * Set once a move has changed the margin, so the matching ACTION_UP is consumed instead of
     * reaching children as a tap; it is cleared on that release.
     */
    private boolean isMove = false;

    public MyNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsStartControl) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Distance since the press, or since the last re-base below, in raw screen
                    // pixels; a positive value means the finger moved down.
                    final int differY = (int) (ev.getRawY() - startY);
                    int marginTop = getMarginTop();
                    //处于顶部继续向上滑动不拦截
                    if (marginTop == mMinMarginTop && differY < 0) {
                        return super.dispatchTouchEvent(ev);
                    }
                    //上一页面处于顶部,现在处于底部继续向下滑动
                    if (marginTop == mMinMarginTop && getScrollY() != 0 && differY > 0) {
                        return super.dispatchTouchEvent(ev);
                    }
                    //上一页面处于顶部,现在处于顶部
                    if (marginTop == mMinMarginTop && getScrollY() == 0) {
                        startY = ev.getRawY() - 10;
                        startMargin = mMinMarginTop;
                    }
                    // Moves under 10 px leave the margin alone. Example: with startMargin 200, a
                    // drag of -250 gives -50, which is clamped to the default minimum of 0.
                    if (Math.abs(differY) >= 10) {
                        int finalHeight = startMargin + differY;
                        if (finalHeight > mMaxMarginTop) {
                            finalHeight = mMaxMarginTop;
                        } else if (finalHeight < mMinMarginTop) {
                            finalHeight = mMinMarginTop;
                        }
                        setMarginTop(finalHeight);
                        isMove = true;
                        if (mOnMarginChangeListener != null) {
                            mOnMarginChangeListener.onScrollChanged(finalHeight);
                        }
                    }
                    // Every move that reaches this point is consumed, so neither children nor the
                    // normal scroll see it.
                    return true;
                case MotionEvent.ACTION_DOWN:
                    startY = ev.getRawY();
                    startMargin = getMarginTop();
                    break;
                case MotionEvent.ACTION_UP:
                    if (isMove) {
                        isMove = false;
                        return true;
                    }
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnMarginChangeListener(OnMarginChangeListener mOnMarginChangeListener) {
        this.mOnMarginChangeListener = mOnMarginChangeListener;
    }

    public void setMaxMarginTop(int maxMarginTop) {
        this.mMaxMarginTop = maxMarginTop;
    }

    public void setMinMarginTop(int mMinMarginTop) {
        this.mMinMarginTop = mMinMarginTop;
    }

    public void setStartControl(boolean mIsStartControl) {
        this.mIsStartControl = mIsStartControl;
    }

    public int getMarginTop() {
        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) getLayoutParams());
        return params.topMargin;
    }

    public void setMarginTop(int marginTop) {
        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) getLayoutParams());
        params.topMargin = marginTop;
        setLayoutParams(params);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public interface OnMarginChangeListener {
        void onScrollChanged(int newMarginTop);
    }
}
