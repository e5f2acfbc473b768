// Stand-in for QMUI's QMUITabSegment (outside library, not served by Maven Central): only the members this
// app calls. A horizontal strip of tabs that can scroll, with an optional indicator under the selected tab.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int ICON_POSITION_TOP = 1;

    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint();
    private OnTabClickListener mTabClickListener;
    private int mSelected = -1;
    private int mNormalColor = 0xFF666666;
    private int mSelectedColor = 0xFF333333;
    private int mMode = MODE_FIXED;
    private boolean mHasIndicator = true;
    private boolean mIndicatorTop;
    private boolean mIndicatorAdjustContent = true;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public static class Tab {
        private final Drawable mNormalIcon;
        private final Drawable mSelectedIcon;
        private final String mText;
        private int mIconPosition;
        private TextView mView;

        public Tab(String text) {
            this(null, null, text, false);
        }

        /**
         * dynamicChangeIconColor is ignored in this stub, while QMUI uses it to tint the tab icon
         * with the normal or selected colour.
         */
        public Tab(Drawable normalIcon, Drawable selectedIcon, String text, boolean dynamicChangeIconColor) {
            mNormalIcon = normalIcon;
            mSelectedIcon = selectedIcon;
            mText = text;
        }

        public void setIconPosition(int iconPosition) {
            mIconPosition = iconPosition;
        }

        /**
         * Left edge of the tab's text within the strip, in pixels.
         */
        public int getContentLeft() {
            if (mView == null) {
                return 0;
            }
            int textWidth = (int) mView.getPaint().measureText(mText == null ? "" : mText);
            return mView.getLeft() + (mView.getWidth() - textWidth) / 2;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

        void onTabUnselected(int index);

        void onTabReselected(int index);

        /**
         * Nothing in this stub ever calls onDoubleTap, unlike QMUI, which calls it when a tab is
         * tapped twice in quick succession.
         */
        void onDoubleTap(int index);
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public void addTab(Tab tab) {
        mTabs.add(tab);
        notifyDataChanged();
    }

    public Tab getTab(int index) {
        return mTabs.get(index);
    }

    public int getSelectedIndex() {
        return mSelected;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    /**
     * With this listener set, a click only reports the index; the listener decides what to select.
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    public void setDefaultNormalColor(int color) {
        mNormalColor = color;
        updateTabs();
    }

    public void setDefaultSelectedColor(int color) {
        mSelectedColor = color;
        updateTabs();
    }

    public void setMode(int mode) {
        mMode = mode;
        notifyDataChanged();
    }

    public void setHasIndicator(boolean hasIndicator) {
        mHasIndicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorPosition(boolean isTop) {
        mIndicatorTop = isTop;
        invalidate();
    }

    public void setIndicatorWidthAdjustContent(boolean adjustContent) {
        mIndicatorAdjustContent = adjustContent;
        invalidate();
    }

    /**
     * Rebuilds one clickable text view per tab.
     */
    public void notifyDataChanged() {
        mStrip.removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            final int index = i;
            TextView view = new TextView(getContext());
            view.setText(mTabs.get(i).mText);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setCompoundDrawablePadding(dp(2));
            view.setPadding(dp(12), dp(4), dp(12), dp(4));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClick(index);
                    } else {
                        selectTab(index);
                    }
                }
            });
            mTabs.get(i).mView = view;
            LinearLayout.LayoutParams lp = mMode == MODE_FIXED
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mStrip.addView(view, lp);
        }
        updateTabs();
    }

    /**
     * Selects index and tells the listeners; selecting the current tab again reports a reselect.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        int old = mSelected;
        mSelected = index;
        updateTabs();
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            if (old == index) {
                listener.onTabReselected(index);
            } else {
                if (old >= 0) {
                    listener.onTabUnselected(old);
                }
                listener.onTabSelected(index);
            }
        }
    }

    private void updateTabs() {
        int size = dp(24);
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            if (tab.mView == null) {
                continue;
            }
            boolean selected = i == mSelected;
            tab.mView.setTextColor(selected ? mSelectedColor : mNormalColor);
            Drawable icon = selected && tab.mSelectedIcon != null ? tab.mSelectedIcon : tab.mNormalIcon;
            if (icon != null) {
                icon.setBounds(0, 0, size, size);
            }
            if (tab.mIconPosition == ICON_POSITION_TOP) {
                tab.mView.setCompoundDrawables(null, icon, null, null);
            } else {
                tab.mView.setCompoundDrawables(icon, null, null, null);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mHasIndicator || mSelected < 0 || mSelected >= mStrip.getChildCount()) {
            return;
        }
        Tab tab = mTabs.get(mSelected);
        TextView view = tab.mView;
        int left = mStrip.getLeft() + (mIndicatorAdjustContent ? tab.getContentLeft() : view.getLeft());
        int right = mIndicatorAdjustContent ? left + (int) view.getPaint().measureText(tab.mText == null ? "" : tab.mText)
                : mStrip.getLeft() + view.getRight();
        int top = mIndicatorTop ? mStrip.getTop() : mStrip.getBottom() - dp(2);
        mIndicatorPaint.setColor(mSelectedColor);
        canvas.drawRect(left, top, right, top + dp(2), mIndicatorPaint);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
