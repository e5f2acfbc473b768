/*
 * A full-screen pager for browsing images, supplied either as ImageModel items through setData or
 * as URL strings through setDataForUrl. The list must be set before the view is created, because
 * init reads it once. PhotosListAdapter inflates a zoomable PhotoView for each page and loads the
 * image through the Glide helper. In remove mode, a top-bar button deletes the current entry from
 * the stored list and rebuilds the pager. It then reports RESULT_OK to the caller and closes the
 * screen once no images remain.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.drarilin.customer.R;
import com.drarilin.customer.model.ImageModel;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

import my.function_library.HelperClass.HelperManager;

/**
 * @Des 图片预览
 */

public class PicturePreviewFragment extends BaseFragment {
    QMUITopBar topbar;//顶部TopBar
    ViewPager viewPager;
    private PhotosListAdapter photosListAdapter;//适配器
    private List<ImageModel> mImageList;//传入的图片集合
    private List<String> mImageUrlList;//传入的图片集合
    private int mDefaultPosition;//默认打开的位置
    /**
     * Read only in initTopBar, so setShowRemove must be called before the view is created for the
     * remove button to appear.
     */
    private boolean mIsShowRemove = false;//是否是删除模式

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_picturepreview, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        viewPager = (ViewPager) view.findViewById(R.id.content_vp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        init();
        return view;
    }

    public void init() {
        initTopBar();
        // A non-empty list of either kind is enough; with neither, an error dialog is shown and no
        // adapter is set.
        if ((mImageList != null && mImageList.size() != 0) || (mImageUrlList != null && mImageUrlList.size() != 0)) {//检查是否传入图片
            photosListAdapter = new PhotosListAdapter(getContext());
            viewPager.setAdapter(photosListAdapter);
            // Page 0 is already the pager's default, so only a non-zero position moves it. For
            // example, defaultPosition 3 opens the fourth image.
            if (mDefaultPosition != 0) {
                viewPager.setCurrentItem(mDefaultPosition);
            }
        } else {
            showErrorDialog("未传入图片");
        }
    }

    public void initTopBar() {
        topbar.setTitle("图片预览").setTypeface(Typeface.DEFAULT, Typeface.BOLD);//设置标题
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {//设置返回按钮监听
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        if (mIsShowRemove) {
            topbar.addRightImageButton(R.mipmap.icon_remove2, 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same index is removed from every list that is set. Since setData stores
                    // the caller's reference, the caller's own list shrinks too.
                    int position = viewPager.getCurrentItem();
                    if (mImageList != null) {
                        mImageList.remove(position);
                    }
                    if (mImageUrlList != null) {
                        mImageUrlList.remove(position);
                    }
                    // This refresh takes effect only because getItemPosition returns
                    // POSITION_NONE, which forces every page to be rebuilt.
                    photosListAdapter.notifyDataSetChanged();
                    // The result is set on every removal, so the caller learns the list changed
                    // even if the user then leaves with images remaining.
                    setFragmentResult(Activity.RESULT_OK, new Intent());
                    // Once both lists are empty or unset, nothing is left to show, so the screen
                    // closes.
                    if ((mImageList == null || mImageList.size() == 0) && (mImageUrlList == null || mImageUrlList.size() == 0)) {
                        popBackStack();
                    }
                }
            });
        }

    }

    /**********
     * other method
     ***********/

    public void setData(List<ImageModel> imageList, int defaultPosition) {
        // The reference is kept as is; no copy is made.
        mImageList = imageList;
        mDefaultPosition = defaultPosition;
    }

    public void setDataForUrl(List<String> imageList, int defaultPosition) {
        mImageUrlList = imageList;
        mDefaultPosition = defaultPosition;
    }

    /**
     * 设置是否是删除模式
     */
    public void setShowRemove(boolean isShowRemove) {
        this.mIsShowRemove = isShowRemove;
    }

    /**********
     * inner class
     ***********/
    private class PhotosListAdapter extends PagerAdapter {
        /**
         * view, photoView and imageUrl are overwritten by each instantiateItem call, so they hold
         * only the most recently created page.
         */
        private View view;
        private PhotoView photoView;
        private String imageUrl;
        private Context mContext;
        private LayoutInflater inflater;

        public PhotosListAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // mImageList takes precedence. For example, with 5 ImageModel items and 3 URLs, the
            // count is 5.
            return mImageList != null ? mImageList.size() : mImageUrlList != null ? mImageUrlList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            view = inflater.inflate(R.layout.photos_list_item, container, false);
            photoView = (PhotoView) view.findViewById(R.id.photo_view_pv);
            photoView.enable();
            // If both lists are set, the URL entry is assigned last and so becomes the image that
            // is loaded.
            if (mImageList != null) {
                imageUrl = mImageList.get(position).url;
            }
            if (mImageUrlList != null) {
                imageUrl = mImageUrlList.get(position);
            }
            // The last two arguments are the placeholders shown while the image loads and when
            // loading fails.
            HelperManager.getGlideHelper().loadImage(getContext(), imageUrl, photoView, R.mipmap.icon_image_loading, R.mipmap.icon_image_error);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is its root view, as isViewFromObject also assumes, so the cast
            // holds.
            container.removeView((View) object);
        }

        /**
         * 需要添加这个方法，否者notifyDataSetChanged不生效
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // This makes the pager destroy and re-create every page on each refresh, so the pages
            // always match the shortened list.
            return POSITION_NONE;
        }
    }
}
