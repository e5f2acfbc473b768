/*
 * Hosts two tabs, the in-transit abnormal feedback list and the cargo damage list, each as a child
 * fragment in one container. A child is created on its first selection and is later only shown and
 * refreshed. onCreateView binds the views and the tab listener, then init builds mTabs and selects
 * the first tab. selectTab looks up the chosen entry in mTabs, hides every child whose tag mTabs
 * holds, and shows the target. The type from setData is passed to each child when that child is
 * created, so setData must be called before the view is created.
 */
package com.drarilin.customer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 在途异常反馈、货损货差反馈
 */
public class TrafficAbnormalAndCargoDamageFragment extends BaseFragment {
    ImageView iv_back;
    QMUITabSegment tabs;

    private BaseFragment mCurrentFragment;
    /**
     * One map per tab, with a display "name" and a fragment "tag". Entries are appended in the
     * same order the tabs are added, so a tab index is also an index into this list.
     */
    private List<HashMap<String, String>> mTabs = new LinkedList<>();

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_trafficabnormalandcargodamage, null);
        iv_back = view.findViewById(R.id.iv_back);
        tabs = view.findViewById(R.id.tabs);

        // Registered before init() runs, so it is already attached when initTabs selects tab 0.
        tabs.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                TrafficAbnormalAndCargoDamageFragment.this.selectTab(index);
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrafficAbnormalAndCargoDamageFragment.this.popBackStack();
            }
        });
        this.init();
        return view;
    }


    public void init() {
        this.initTabs();
        // The check runs after initTabs, so the tabs and the first child are already set up, with
        // the empty type, when the error dialog shows.
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入权限类型");
        }
    }


    public void initTabs() {
        HashMap<String, String> map_ztyc = new HashMap<>();
        map_ztyc.put("name", this.getResources().getString(R.string.ztyc));
        map_ztyc.put("tag", "tag_ztyc");
        mTabs.add(map_ztyc);

        HashMap<String, String> map_hsd = new HashMap<>();
        map_hsd.put("name", this.getResources().getString(R.string.hsd));
        map_hsd.put("tag", "tag_hsd");
        mTabs.add(map_hsd);


        // The segment receives the tabs in mTabs order, which keeps tab indexes and list indexes
        // matched.
        for (HashMap<String, String> tabItem : mTabs) {
            tabs.addTab(new QMUITabSegment.Tab(tabItem.get("name")));
        }

        tabs.setDefaultNormalColor(getResources().getColor(R.color.defaultTab));
        tabs.setDefaultSelectedColor(getResources().getColor(R.color.red));
        tabs.setMode(QMUITabSegment.MODE_FIXED);
        tabs.setHasIndicator(true);
        tabs.setIndicatorPosition(false);
        tabs.setIndicatorWidthAdjustContent(true);
        tabs.notifyDataChanged();

        // Index 0 is the in-transit tab, so that list is the one shown first.
        tabs.selectTab(0);

    }

    /**
     * Permission type from setData. init reads it, and selectTab hands it to each child when the
     * child is created.
     */
    private String mType;

    public void setData(String type) {
        this.mType = type;
    }

    /**
     * Expects which to be a valid index into mTabs. For example, which = 1 gives "tag_hsd": a
     * CargoDamageFragment is created and added on the first visit, and the existing one is
     * refreshed on later visits. A tag that matches neither branch only hides the children and
     * leaves mCurrentFragment null. All hides and the show go into one transaction that is
     * committed at the end.
     */
    public void selectTab(int which) {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragment(fragmentManager, transaction);
        BaseFragment targetFragment = null;
        String tag = mTabs.get(which).get("tag");
        if ("tag_ztyc".equals(tag)) {
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (targetFragment == null) {
                targetFragment = new TrafficAbnormalFragment();
                ((TrafficAbnormalFragment) targetFragment).setData(this.mType);
                transaction.add(R.id.fl_trafficabnormalandcargodamage, targetFragment, tag);
            } else {
                targetFragment.refresh();
            }
            transaction.show(targetFragment);
        } else if ("tag_hsd".equals(tag)) {
            targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (targetFragment == null) {
                targetFragment = new CargoDamageFragment();
                ((CargoDamageFragment) targetFragment).setData(this.mType);
                transaction.add(R.id.fl_trafficabnormalandcargodamage, targetFragment, tag);
            } else {
                targetFragment.refresh();
            }
            transaction.show(targetFragment);
        }
        // The commit goes ahead even after state has been saved, but the change is then not kept
        // in the saved state.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = targetFragment;
    }


    /**
     * Only adds hide operations to the given transaction; the caller commits it. A tag whose
     * fragment has not been added yet is skipped.
     */
    public void hideFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
        if (fragmentManager == null || transaction == null) {
            return;
        }
        for (HashMap<String, String> tabItem : mTabs) {
            String tag = tabItem.get("tag");
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

}
