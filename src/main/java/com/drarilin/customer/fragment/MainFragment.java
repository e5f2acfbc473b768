/*
 * Hosts a two-tab bottom bar that switches child fragments in one content container: the first tab
 * shows MainContainerFragment, the second MyFragment. Each child is created on its first
 * selection, kept under its tag, and afterwards only shown or hidden, so its state survives tab
 * switches. Ten seconds after init it binds a push alias built from the stored userId and records
 * the alias when binding succeeds.
 */
package com.drarilin.customer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseApplication;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.LogUtils;
import my.function_library.HelperClass.MyApplicationHelper;

public class MainFragment extends BaseFragment{
    QMUITabSegment tabs;
    LinearLayout ll_root;
    private List<HashMap<String, String>> mTabs=new LinkedList<>();
    private BaseFragment mCurrentFragment;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);
        ll_root = view.findViewById(R.id.ll_root);
        tabs = view.findViewById(R.id.tabs);
        // Registered before init, so the selection made at the end of initTabs already runs
        // selectTab and shows the first child.
        tabs.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                selectTab(index);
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

        this.init();

        return view;
    }

    public void init(){
        initTabs();
        // Runs 10000 ms later; an empty userId skips binding, and userId "42" would bind the alias
        // "42_tms".
        getMyHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String userId = HelperManager.getAppConfigHelper().getDataString("userId", "");
                if(!TextUtils.isEmpty(userId)){
                    boolean isSuccess = BaseApplication.getPushManager().bindAlias(MyApplicationHelper.getMyApplicationHelper(), userId + "_tms");
                    if(isSuccess){
                        // The alias is saved under "bindAlias" only on success, while the log line
                        // records every attempt.
                        HelperManager.getAppConfigHelper().putData("bindAlias",userId + "_tms");
                    }
                    LogUtils.d("debug","绑定别名是否成功:"+isSuccess+",别名:"+userId + "_tms");
                }
            }
        },10000);
    }

    public void initTabs(){

        // The order of adding sets the tab index: 0 is the first tag, 1 the second.
        HashMap<String, String> item=new HashMap<>();
        item.put("name",getResources().getString(R.string.sy));
        item.put("tag","main_tag_sy");
        mTabs.add(item);

        item=new HashMap<>();
        item.put("name",getResources().getString(R.string.wd));
        item.put("tag","main_tag_wd");
        mTabs.add(item);

        QMUITabSegment.Tab tab=null;
        for(HashMap<String, String> map : mTabs){
            // Reset each pass so a tag with no match does not reuse the previous tab.
            tab=null;
            if("main_tag_sy".equals(map.get("tag"))){
                tab = new QMUITabSegment.Tab(
                        getResources().getDrawable(R.mipmap.icon_home),
                        getResources().getDrawable(R.mipmap.icon_home_sel),
                        map.get("name"),
                        false
                );
            }else if("main_tag_wd".equals(map.get("tag"))){
                tab = new QMUITabSegment.Tab(
                        getResources().getDrawable(R.mipmap.icon_person),
                        getResources().getDrawable(R.mipmap.icon_person_sel),
                        map.get("name"),
                        false
                );
            }
            // Places the icon above the text.
            tab.setIconPosition(QMUITabSegment.ICON_POSITION_TOP);
            tabs.addTab(tab);
        }


        this.tabs.setDefaultNormalColor(getResources().getColor(R.color.defaultTab2));
        this.tabs.setDefaultSelectedColor(getResources().getColor(R.color.selRed));
        this.tabs.setMode(QMUITabSegment.MODE_FIXED);
        // No indicator line; the selected icon and color mark the active tab.
        this.tabs.setHasIndicator(false);
        this.tabs.setIndicatorPosition(false);
        this.tabs.setIndicatorWidthAdjustContent(true);
        this.tabs.notifyDataChanged();
        //设置默认显示某个标签
        this.tabs.selectTab(0);
    }

    /**
     * Does the whole switch in one transaction: hide every child already added, add the chosen one
     * if missing, then show it.
     */
    public void selectTab(int index){
        FragmentManager fm = getChildFragmentManager();

        //以下更新页面内容
        FragmentTransaction transaction = fm.beginTransaction();
        //设置之前的Fragment处于隐藏
        hideFragment(fm,transaction);

        String tag=mTabs.get(index).get("tag");
        Fragment fragment=null;

        if ("main_tag_sy".equals(tag)) {
            //需要显示的是MainContainerFragment
            fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                //尚未添加过，实例化一个碎片并添加到容器中
                fragment = new MainContainerFragment();
                transaction.add(R.id.fl_main_content,fragment,tag);
            }
            transaction.show(fragment);
        } else if ("main_tag_wd".equals(tag)) {
            //需要显示的是MyFragment
            fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                //尚未添加过，实例化一个碎片并添加到容器中
                fragment = new MyFragment();
                transaction.add(R.id.fl_main_content,fragment,tag);
            }
            transaction.show(fragment);
        }
        // Allows the commit after state has been saved instead of throwing; such a change may not
        // be kept when the state is restored.
        transaction.commitAllowingStateLoss();

        mCurrentFragment = (BaseFragment) fragment;
    }

    /**
     * Hides every child found under a tab tag, including the one about to be shown; the later show
     * in the same transaction leaves that one visible.
     */
    public void hideFragment(FragmentManager fm,FragmentTransaction transaction){
        if(fm==null || transaction==null){
            return;
        }

        for(HashMap<String, String> map : mTabs){
            Fragment fragment = fm.findFragmentByTag(map.get("tag"));
            if(fragment != null){
                transaction.hide(fragment);
            }
        }
    }


    @Override
    protected boolean canDragBack() {
        return false;
    }

}
