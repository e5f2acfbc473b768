// Stand-in for the Banner library's Banner (outside library, not served by Maven Central): only the members
// this app calls. One ImageView page per image, shown one at a time, advancing on a timer.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ImageView> mPages = new ArrayList<>();
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private LinearLayout mIndicator;
    private int mStyle;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mCurrent;

    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                showPage((mCurrent + 1) % mPages.size());
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setBannerStyle(int style) {
        mStyle = style;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : images;
        return this;
    }

    /**
     * Builds the pages (each drawn by the image loader), the dots, and starts autoplay.
     */
    public Banner start() {
        stopAutoPlay();
        removeAllViews();
        mPages.clear();
        for (Object image : mImages) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), image, page);
            }
            mPages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mIndicator = null;
        if (mStyle != BannerConfig.NOT_INDICATOR && mPages.size() > 1) {
            mIndicator = new LinearLayout(getContext());
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mPages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, size, size / 2, size);
                mIndicator.addView(dot, lp);
            }
            addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        showPage(0);
        if (mAutoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        mHandler.removeCallbacks(mAdvance);
        mHandler.postDelayed(mAdvance, mDelayTime);
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mAdvance);
    }

    /**
     * Switches pages only by visibility, with no slide and no swipe by the user, unlike the
     * library's Banner, which pages through a ViewPager.
     */
    private void showPage(int index) {
        mCurrent = index;
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setVisibility(i == index ? VISIBLE : GONE);
            if (mIndicator != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(i == index ? 0xFFFFFFFF : 0x88FFFFFF);
                mIndicator.getChildAt(i).setBackground(dot);
            }
        }
    }
}
