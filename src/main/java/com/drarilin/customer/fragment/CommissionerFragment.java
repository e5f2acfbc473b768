/*
 * Builds a home screen with a banner, two waybill counters and shortcut tiles that open other
 * fragments. Pull-to-refresh, with load-more turned off, calls home_commissioner on the presenter.
 * mIBaseListener then writes the returned "processing" and "all" counts into the two TextViews,
 * using "0" when a key is absent, and passes 1 to setInitSuccess on parsed data or -1 on failure.
 * The banner holds one placeholder entry, and its loader draws the same local drawable for any
 * non-null entry. Autoplay starts in onStart and stops in onStop.
 */
package com.drarilin.customer.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.drarilin.customer.R;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import my.function_library.HelperClass.HelperManager;

/**
 * （主营）专员
 */
public class CommissionerFragment extends BaseFragment {

    SmartRefreshLayout srl_layout;//刷新
    Banner banner;//轮播图

    LinearLayout ll_jxzdyd;
    TextView tv_processing;

    LinearLayout ll_qbyd;
    TextView tv_all;

    QMUILinearLayout qmll_cjjhd;
    QMUILinearLayout qmll_cjyd;
    QMUILinearLayout qmll_qbyd;
    QMUILinearLayout qmll_ztychhs;

    private PublicPresenter mPublicPresenter;

    //刷新
    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh();
        }
    };

    /**
     * Built as a field, so it already exists when onCreateView passes it to the presenter.
     */
    private IBaseListener mIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
        }

        @Override
        public void sucess(String method, String data) {
            switch (method) {
                case "/home/commissioner":
                    // Both indicators are closed before parsing. Load-more is off, so isLoadEnd
                    // only sets the no-more-data state.
                    stopRefreshAnimation(true, true);
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        setInitSuccess(1);
                        JSONObject jsonData = json.getJSONObject("data");
                        // A missing key shows "0"; a key that is present is shown as its string
                        // value.
                        tv_processing.setText((jsonData.get("processing") != null) ? jsonData.getString("processing") : "0");
                        tv_all.setText((jsonData.get("all") != null) ? jsonData.getString("all") : "0");
                    } else {
                        setInitSuccess(-1);
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // The method is not checked here, so any failed request closes the refresh as failed
            // and passes -1 to setInitSuccess.
            stopRefreshAnimation(true, false);
            setInitSuccess(-1);
        }
    };

    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_commissioner, null);
        srl_layout = view.findViewById(R.id.srl_layout);
        banner = view.findViewById(R.id.banner);//轮播图

        ll_jxzdyd = view.findViewById(R.id.ll_jxzdyd);//进行中的运单
        tv_processing = view.findViewById(R.id.tv_processing);

        ll_qbyd = view.findViewById(R.id.ll_qbyd);//全部的运单
        tv_all = view.findViewById(R.id.tv_all);

        qmll_cjjhd = view.findViewById(R.id.qmll_cjjhd);//创建交货单
        qmll_cjyd = view.findViewById(R.id.qmll_cjyd);//创建运单
        qmll_qbyd = view.findViewById(R.id.qmll_qbyd);//全部运单
        qmll_ztychhs = view.findViewById(R.id.qmll_ztychhs);//在途异常和货损

        mPublicPresenter = new PublicPresenter(this, getContext(), mIBaseListener);

        qmll_qbyd.setOnClickListener(qmll_qbydClick);
        qmll_ztychhs.setOnClickListener(qmll_ztychhsClick);
        //创建交货单
        qmll_cjjhd.setOnClickListener(qmll_cjjhdClick);
        //创建运单
        qmll_cjyd.setOnClickListener(qmll_cjydClick);

        // The in-progress counter opens WayBillFragment with "main_tag_zy" and "jxz". The all
        // counter passes an empty second argument, the same as the qmll_qbyd tile.
        ll_jxzdyd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment wayBillFragment = new WayBillFragment();
                wayBillFragment.setData("main_tag_zy", "jxz");
                startFragment(wayBillFragment);
            }
        });

        ll_qbyd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment wayBillFragment = new WayBillFragment();
                wayBillFragment.setData("main_tag_zy", "");
                startFragment(wayBillFragment);
            }
        });

        // init uses banner and srl_layout, so it must run after every findViewById call above.
        init();
        return view;
    }

    //全部运单
    View.OnClickListener qmll_qbydClick = new View.OnClickListener() {
        // Opens the full waybill list with an empty second argument, matching the ll_qbyd click.
        @Override
        public void onClick(View v) {
            WayBillFragment wayBillFragment = new WayBillFragment();
            wayBillFragment.setData("main_tag_zy", "");
            startFragment(wayBillFragment);
        }
    };

    //在途异常和货损
    View.OnClickListener qmll_ztychhsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrafficAbnormalAndCargoDamageFragment trafficAbnormalAndCargoDamageFragment = new TrafficAbnormalAndCargoDamageFragment();
            trafficAbnormalAndCargoDamageFragment.setData("main_tag_zy");
            startFragment(trafficAbnormalAndCargoDamageFragment);
        }
    };

    //创建交货单
    View.OnClickListener qmll_cjjhdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startFragment(new SelectDeliveryOrderTypeFragment());
        }
    };
    //创建运单
    View.OnClickListener qmll_cjydClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectDeliveryOrderFragment selectDeliveryOrderFragment = new SelectDeliveryOrderFragment();
            startFragment(selectDeliveryOrderFragment);
        }
    };

    public void init() {
        initBanner();
        //模拟数据
        List<String> imageList = new LinkedList<>();
        // A single entry gives the banner one slide; the loader only checks it for null and never
        // uses the string itself.
        imageList.add("11");
        banner.setImages(imageList);
        banner.start();
        // Load-more is turned off because home_commissioner is called without a page number.
        srl_layout.setEnableLoadMore(false);
        srl_layout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 初始化轮播图
     */
    private void initBanner() {
        //设置banner样式
        banner.setBannerStyle(0);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                //Glide 加载图片
                if (path != null) {
                    // Every non-null slide loads icon_comissioner_banner, with icon_image_loading
                    // and icon_image_error as the placeholders.
                    HelperManager.getGlideHelper().loadImage(Glide.with(context).load(getResources().getDrawable(R.mipmap.icon_comissioner_banner)), imageView,
                            R.mipmap.icon_image_loading, R.mipmap.icon_image_error);
                }
            }
        });
        //设置是否自动播放
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(5000);
    }

    @Override
    public void refresh() {
        // The reply arrives in mIBaseListener.sucess under "/home/commissioner", or in error on
        // failure.
        mPublicPresenter.home_commissioner();
    }

    /**
     * Reloads the counters through the same path as a pull-to-refresh.
     */
    public void resetInit() {
        refresh();
    }

    @Override
    public void onStart() {
        // Autoplay resumes when the fragment starts, and onStop halts it, so the 5000 ms timer
        // does not run while the fragment is stopped.
        banner.startAutoPlay();
        super.onStart();
    }

    @Override
    public void onStop() {
        //结束轮播
        banner.stopAutoPlay();
        super.onStop();
    }

    //刷新完成
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        // isLoadEnd true marks no more data; false clears that mark and finishes load-more with
        // isSuccess.
        srl_layout.finishRefresh(isSuccess);//传入false表示刷新失败
        if (isLoadEnd) {
            srl_layout.finishLoadMoreWithNoMoreData();
        } else {
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);//传入false表示加载失败
        }
    }
}
