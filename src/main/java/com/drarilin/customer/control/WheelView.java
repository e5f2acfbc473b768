/*
 * Draws a vertical list of strings with mOffset rows above and below a fixed center band, and lets
 * the user drag, fling or tap to bring a row into the band. mScrollY is the single scroll
 * position. The gesture callbacks and the Scroller both write it, mSelected is derived from it,
 * and onDraw places every row relative to it. Flings and taps hand the motion to the Scroller,
 * computeScroll copies its position back each frame, and onTouchEvent snaps a plain drag to the
 * nearest row on release.
 */
package com.drarilin.customer.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下各显示 offset 行，中间一行为选中项；拖动、快速滑动或点击某项后停在整行上。
 */
public class WheelView extends View {
    private List<String> mItems = new ArrayList<>();
    /**
     * Rows shown above and below the band; the measured height is 2 * mOffset + 1 rows.
     */
    private int mOffset = 1;
    /**
     * Index of the row in the band, kept in 0..size-1 by clamp; it is 0 when there are no items.
     */
    private int mSelected;
    private float mScrollY;//内容滚动距离，第 i 项居中时为 i * mItemHeight
    /**
     * Row height of 40 density units in pixels, e.g. 120 px at density 3.
     */
    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final GestureDetector mDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (40 * density);
        mPaint.setTextSize(16 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(density);
        mScroller = new Scroller(context);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the wheel stops any fling or snap in progress, so the finger takes over
                // from the current position.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises mScrollY and moves
                // later rows into the band; the result stays between 0 and the last row's
                // position.
                mScrollY = Math.max(0, Math.min(maxScroll(), mScrollY + distanceY));
                // While dragging, the selection follows the nearest row, e.g. mScrollY 130 with
                // 120 px rows rounds to index 1.
                mSelected = clamp(Math.round(mScrollY / mItemHeight));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // velocityY is negated because the Scroller works in content scroll, not finger
                // direction; the y bounds keep the fling within 0..maxScroll.
                mScroller.fling(0, (int) mScrollY, 0, (int) -velocityY, 0, 0, 0, maxScroll());
                // The fling's natural end is rounded to a row and the end point is moved onto it,
                // so it stops on a row boundary; e.g. final y 370 with 120 px rows gives index 3
                // and final y 360.
                mSelected = clamp(Math.round(mScroller.getFinalY() / (float) mItemHeight));
                mScroller.setFinalY(mSelected * mItemHeight);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Maps the tap to an item: (scroll + tap y - rows above the band) / row height,
                // floored. E.g. offset 1, 120 px rows, mScrollY 240 and a tap at y 50 give (240 +
                // 50 - 120) / 120 = 1.4, so index 1 scrolls into the band.
                scrollToIndex((int) Math.floor((mScrollY + e.getY() - mOffset * mItemHeight) / mItemHeight));
                return true;
            }
        });
    }

    /**
     * The row count changes the wanted height, so layout is requested as well as a redraw.
     */
    public void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
        invalidate();
    }

    /**
     * Reapplies the old index so it is clamped to the new size and the scroll jumps to that row.
     */
    public void setItems(List<String> items) {
        mItems = new ArrayList<>(items);
        setSeletion(mSelected);
    }

    /**
     * Stops any running scroll first, so computeScroll cannot overwrite the new position; there is
     * no animation.
     */
    public void setSeletion(int index) {
        mScroller.forceFinished(true);
        mSelected = clamp(index);
        mScrollY = mSelected * mItemHeight;
        invalidate();
    }

    public String getSeletedItem() {
        return mItems.isEmpty() ? "" : mItems.get(mSelected);
    }

    public int getSeletedIndex() {
        return mSelected;
    }

    /**
     * With no items the upper bound is -1, so the result is 0.
     */
    private int clamp(int index) {
        return Math.max(0, Math.min(mItems.size() - 1, index));
    }

    private int maxScroll() {
        // Scroll position of the last row; it is 0 for zero or one item.
        return Math.max(0, (mItems.size() - 1) * mItemHeight);
    }

    /**
     * The selection changes at once, while the scroll animates over 250 ms and computeScroll
     * applies its frames.
     */
    private void scrollToIndex(int index) {
        mSelected = clamp(index);
        mScroller.startScroll(0, (int) mScrollY, 0, mSelected * mItemHeight - (int) mScrollY, 250);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling or tap has already started the Scroller on release
        // and the check below leaves it alone.
        mDetector.onTouchEvent(event);
        //拖动后松手（非快速滑动、非点击）停在最近的一项
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
            scrollToIndex(mSelected);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is e.g. 360 px for offset 1 and 120 px rows; the parent's spec can
        // limit it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((mOffset * 2 + 1) * mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerTop = mOffset * mItemHeight;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mPaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mPaint);
        // Baseline that centers text in a row: ascent is negative, so (height - ascent - descent)
        // / 2 puts the middle of the glyph box at half the row height.
        float textCenter = (mItemHeight - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < mItems.size(); i++) {
            // Row i sits i rows below the band, shifted up by the scroll; rows wholly outside the
            // view are skipped.
            float top = centerTop + i * mItemHeight - mScrollY;
            if (top + mItemHeight < 0 || top > getHeight()) {
                continue;
            }
            mPaint.setColor(i == mSelected ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(mItems.get(i), getWidth() / 2f, top + textCenter, mPaint);
        }
    }
}
