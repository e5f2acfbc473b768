/*
 * Builds a role tab strip and a swipeable pager from a JSON list of role names stored under "tabs"
 * in the app config. Each recognised name adds one entry to mTabs and one tab, and initPagers then
 * creates one page per entry in the same order, so tab index and page index match. Tab clicks and
 * page swipes are kept in sync, and every selection records the current page and asks it to
 * refresh 500 ms later.
 */
package com.drarilin.customer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import my.function_library.HelperClass.HelperManager;

public class MainContainerFragment extends BaseFragment {
    QMUITabSegment tabs;
    ViewPager mViewPager;
    /**
     * Holds name, tag and code maps in display order; it is the source for both the tabs and the
     * pages.
     */
    private List<HashMap<String, String>> mTabs = new LinkedList<>();
    /**
     * Same order as mTabs; stays null when no tab was recognised.
     */
    private List<BaseFragment> mPages;
    /**
     * The page that the delayed refresh targets.
     */
    private BaseFragment mCurrentFragment;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_maincontainer, null);
        tabs = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.viewPager);

        this.init();

        tabs.setOnTabClickListener(new QMUITabSegment.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // Moving the pager fires onPageSelected when the page changes, which does the rest
                // of the selection work.
                mViewPager.setCurrentItem(index);
            }
        });

        //viewpager加监听事件 左右滑动的时候，切换上面的tab标签
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step with a swipe, then selectTab records the page and
                // schedules its refresh.
                tabs.selectTab(position);
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    public void init() {
        initTabs();
        initPagers();
    }

    public void initTabs() {
        //使用HelperManager，还原一个保存的JSON字符串成实体
        LinkedList<String> tabs = HelperManager.getEntityHelper().toListEntity(HelperManager.getAppConfigHelper().getDataString("tabs", ""), new TypeReference<LinkedList<String>>() {
        });
        // This local list shadows the tabs field; a null or empty list shows an error and leaves
        // mTabs empty, so initPagers sets no adapter.
        if (tabs == null || tabs.size() == 0) {
            showErrorDialog("未找到角色!");
        } else {
            for (int i = 0; i < tabs.size(); i++) {
                String item = tabs.get(i);
                HashMap<String, String> map = null;
                // Unrecognised names are skipped; all three recognised roles get code "10".
                if ("管理".equals(item)) {
                    map = new HashMap<>();
                    map.put("name", getResources().getString(R.string.gl));
                    map.put("tag", "main_tag_gl");
                    map.put("code", "10");
                } else if ("专员".equals(item)) {
                    map = new HashMap<>();
                    map.put("name", getResources().getString(R.string.zy));
                    map.put("tag", "main_tag_zy");
                    map.put("code", "10");
                } else if ("仓库".equals(item)) {
                    map = new HashMap<>();
                    map.put("name", getResources().getString(R.string.ck));
                    map.put("tag", "main_tag_ck");
                    map.put("code", "10");
                }

                // Only recognised names are added, so mTabs can be shorter than the stored list.
                if (map != null) {
                    mTabs.add(map);
                    QMUITabSegment.Tab tab = new QMUITabSegment.Tab(map.get("name"));
                    this.tabs.addTab(tab);
                }
            }

            this.tabs.setDefaultNormalColor(getResources().getColor(R.color.defaultTab));
            this.tabs.setDefaultSelectedColor(getResources().getColor(R.color.selRed));
            this.tabs.setMode(QMUITabSegment.MODE_FIXED);
            this.tabs.setHasIndicator(true);
            this.tabs.setIndicatorPosition(false);
            this.tabs.setIndicatorWidthAdjustContent(true);
            this.tabs.notifyDataChanged();
            //设置默认显示某个标签
            this.tabs.selectTab(0);

            // Uses the stored list's size, not mTabs; with exactly one stored name the strip is
            // hidden and only the single page shows.
            if (tabs.size() == 1) {
                this.tabs.setVisibility(View.GONE);
            }
        }
    }

    private void initPagers() {
        // With no recognised tabs the pager gets no adapter and mPages stays null.
        if (mTabs.size() != 0) {
            mPages = new ArrayList<>();
            for (HashMap<String, String> m : mTabs) {
                String tag = m.get("tag");
                if ("main_tag_gl".equals(tag)) {
                    mPages.add(new ManagerFragment());
                } else if ("main_tag_zy".equals(tag)) {
                    mPages.add(new CommissionerFragment());
                } else if ("main_tag_ck".equals(tag)) {
                    mPages.add(new StoreFragment());
                }
            }

            // getItem returns these prebuilt instances. The adapter only asks for one when it
            // holds no fragment for that position; instantiateItem swaps in a restored one.
            mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager(), mPages));
            // Sets the first page as current and schedules its refresh.
            selectTab(0);
        }
    }

    /**
     * An inner class, so instantiateItem can update the outer mCurrentFragment.
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> mPages;

        public MyFragmentAdapter(FragmentManager fm, List<BaseFragment> pages) {
            super(fm);
            this.mPages = pages;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the manager hands back the page it kept instead of calling getItem,
            // so that page replaces the prebuilt one, also as the current page.
            BaseFragment page = (BaseFragment) super.instantiateItem(container, position);
            // When the swapped-out prebuilt page was current, the restored page becomes current,
            // so the delayed refresh reaches the page actually displayed.
            if (mCurrentFragment == mPages.get(position)) {
                mCurrentFragment = page;
            }
            // Writes into the same list the outer class holds, so later selectTab calls return the
            // restored page.
            mPages.set(position, page);
            return page;
        }

        @Override
        public Fragment getItem(int position) {
            return mPages.get(position);

        }

        @Override
        public int getCount() {
            return mPages.size();
        }

    }

    /**
     * Needs mPages built and index inside it; both tab clicks and swipes end up here.
     */
    public void selectTab(int index) {
        mCurrentFragment = mPages.get(index);
        mViewPager.setCurrentItem(index);
        refresh();
    }

    /**
     * The 500 ms delay runs on the fragment's handler; the null check covers the case where no
     * page has been selected.
     */
    @Override
    public void refresh() {
        //刷新内容
        getMyHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentFragment != null) {
                    mCurrentFragment.refresh();
                }
            }
        }, 500);
    }

    /**
     * Re-refreshes the current page when the screen is shown again.
     */
    @Override
    public void onRestart() {
        refresh();
    }
}
