/*
 * Builds a dashboard screen that shows waybill counts by status and two freight amounts, and lets
 * the user open filtered waybill lists from it. onCreateView binds every view, creates the
 * presenter with mIBaseListener as its callback, attaches tile click handlers, then calls init to
 * set up the banner and pull-to-refresh. A pull gesture calls refresh, which asks the presenter
 * for "/home/management". The listener then ends the refresh animation and writes the returned
 * fields into the text views, or reports failure through setInitSuccess(-1).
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
import com.youth.banner.BannerConfig;
import com.youth.banner.loader.ImageLoader;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import my.function_library.HelperClass.HelperManager;

public class ManagerFragment extends BaseFragment {
    SmartRefreshLayout srl_layout;
    Banner banner;
    LinearLayout ll_dpc, ll_djd, ll_dzz, ll_zzz, ll_ysz, ll_dqs;
    TextView tv_waitDistributionCar, tv_waitReceiptOrder, tv_waitLoad, tv_loading, tv_inTransportation, tv_toBeSigned, tv_notConfirmedCarriage, tv_confirmedTotalCarriage;

    QMUILinearLayout qmll_qbyd;
    QMUILinearLayout qmll_ztychhs;

    private PublicPresenter mPublicPresenter;

    /**
     * Pull-down is the only gesture that triggers a reload, because init turns load-more off.
     */
    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // 刷新事件
            refresh();
        }
    };

    /**
     * Presenter callback shared by every request this fragment makes; sucess routes on the request
     * tag.
     */
    private IBaseListener mIBaseListener = new IBaseListener() {
        @Override
        public void before(String tag) {
        }

        @Override
        public void sucess(String tag, String text) {
            // Only the "/home/management" tag is handled; a success for any other tag changes
            // nothing on screen.
            switch (tag) {
                case "/home/management":
                    // The spinner is stopped before parsing so it ends whether or not the body
                    // parses; isLoadEnd is true because load-more is disabled on this layout.
                    stopRefreshAnimation(true, true);
                    JSONObject result = JsonResultUtils.parseJson(text);
                    // A null parse result is treated as a failed load (-1), and a parsed one as a
                    // successful load (1).
                    if (result != null) {
                        setInitSuccess(1);
                        JSONObject data = result.getJSONObject("data");
                        // Each count key that is absent or null shows "0"; present values are
                        // shown as the string the server sent.
                        tv_waitDistributionCar.setText(data.get("waitDistributionCar") != null ? data.getString("waitDistributionCar") : "0");
                        tv_waitReceiptOrder.setText(data.get("waitReceiptOrder") != null ? data.getString("waitReceiptOrder") : "0");
                        tv_waitLoad.setText(data.get("waitLoad") != null ? data.getString("waitLoad") : "0");
                        tv_loading.setText(data.get("loading") != null ? data.getString("loading") : "0");
                        tv_inTransportation.setText(data.get("inTransportation") != null ? data.getString("inTransportation") : "0");
                        tv_toBeSigned.setText(data.get("toBeSigned") != null ? data.getString("toBeSigned") : "0");
                        // Amounts go through BigDecimal and getAmountFormat, so the field must be
                        // a numeric string; an absent key shows "0.00" instead.
                        tv_notConfirmedCarriage.setText(data.get("notConfirmedCarriage") != null ? HelperManager.getBigDecimalHelper().getAmountFormat(new BigDecimal(data.getString("notConfirmedCarriage"))) : "0.00");
                        tv_confirmedTotalCarriage.setText(data.get("confirmedTotalCarriage") != null ? HelperManager.getBigDecimalHelper().getAmountFormat(new BigDecimal(data.getString("confirmedTotalCarriage"))) : "0.00");
                    } else {
                        setInitSuccess(-1);
                    }
                    break;
            }
        }

        @Override
        public void error(String tag, Exception e) {
            // Network or parse errors end the spinner the same way as success does and mark the
            // load as failed.
            stopRefreshAnimation(true, true);
            setInitSuccess(-1);
        }
    };

    @Override
    protected View onCreateView() {
        View rootView;
        // Inflated with no parent; the returned root is handed back to BaseFragment as this
        // fragment's view.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_manager, null);

        srl_layout = rootView.findViewById(R.id.srl_layout);
        banner = rootView.findViewById(R.id.banner);
        ll_dpc = rootView.findViewById(R.id.ll_dpc);
        tv_waitDistributionCar = rootView.findViewById(R.id.tv_waitDistributionCar);
        ll_djd = rootView.findViewById(R.id.ll_djd);
        tv_waitReceiptOrder = rootView.findViewById(R.id.tv_waitReceiptOrder);
        ll_dzz = rootView.findViewById(R.id.ll_dzz);
        tv_waitLoad = rootView.findViewById(R.id.tv_waitLoad);
        ll_zzz = rootView.findViewById(R.id.ll_zzz);
        tv_loading = rootView.findViewById(R.id.tv_loading);
        ll_ysz = rootView.findViewById(R.id.ll_ysz);
        tv_inTransportation = rootView.findViewById(R.id.tv_inTransportation);
        ll_dqs = rootView.findViewById(R.id.ll_dqs);
        tv_toBeSigned = rootView.findViewById(R.id.tv_toBeSigned);
        tv_notConfirmedCarriage = rootView.findViewById(R.id.tv_notConfirmedCarriage);
        tv_confirmedTotalCarriage = rootView.findViewById(R.id.tv_confirmedTotalCarriage);

        qmll_qbyd = rootView.findViewById(R.id.qmll_qbyd);
        qmll_ztychhs = rootView.findViewById(R.id.qmll_ztychhs);

        // Created only after all views are bound, because its callback writes straight into the
        // text view fields.
        mPublicPresenter = new PublicPresenter(this,getContext(), mIBaseListener);

        qmll_qbyd.setOnClickListener(qmll_qbydClick);
        qmll_ztychhs.setOnClickListener(qmll_ztychhsClick);

        // The six status tiles differ only in the code passed to WayBillFragment: 10, 20, 30, 40,
        // 50 and 55, in tile order.
        ll_dpc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                fragment.setData("main_tag_gl", "10");
                startFragment(fragment);
            }
        });
        ll_djd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                fragment.setData("main_tag_gl", "20");
                startFragment(fragment);
            }
        });
        ll_dzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                fragment.setData("main_tag_gl", "30");
                startFragment(fragment);
            }
        });
        ll_zzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                fragment.setData("main_tag_gl", "40");
                startFragment(fragment);
            }
        });
        ll_ysz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                fragment.setData("main_tag_gl", "50");
                startFragment(fragment);
            }
        });
        ll_dqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                fragment.setData("main_tag_gl", "55");
                startFragment(fragment);
            }
        });

        // Must run after the findViewById calls, since init uses banner and srl_layout.
        init();

        return  rootView;
    }

    /**
     * Sets up the banner and refresh layout; no data is requested here, and counts appear only
     * after refresh runs.
     */
    public void init() {
        initBanner();

        // A single dummy entry gives the banner exactly one page; the loader ignores its value and
        // always shows the local banner image.
        List<String> bannerImageList = new LinkedList<>();
        bannerImageList.add("11");
        banner.setImages(bannerImageList);
        banner.start();

        // The counts come from one request with no paging, so load-more is switched off.
        srl_layout.setEnableLoadMore(false);
        srl_layout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Must run before setImages and start so the loader and style are in place when the first page
     * is drawn.
     */
    private void initBanner() {
        //设置图片加载器
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                if (path != null) {
                    // The fixed drawable is loaded for any non-null path, with loading and error
                    // placeholders passed to the Glide helper.
                    HelperManager.getGlideHelper().loadImage(Glide.with(context).load(getResources().getDrawable(R.mipmap.icon_manager_banner)), imageView,
                            R.mipmap.icon_image_loading, R.mipmap.icon_image_error);
                }
            }
        });
        banner.isAutoPlay(true);
        // Pages change every 5000 ms while autoplay runs.
        banner.setDelayTime(5000);
    }

    @Override
    public void refresh() {
        // The result arrives asynchronously in mIBaseListener under the "/home/management" tag.
        mPublicPresenter.home_management();
    }

    /**
     * Re-initialising the screen means issuing the same request again.
     */
    public void resetInit() {
        refresh();
    }

    @Override
    public void onStart() {
        // Autoplay is started in onStart and stopped in onStop, so it runs only while the fragment
        // is started.
        banner.startAutoPlay();
        super.onStart();
    }

    @Override
    public void onStop() {
        banner.stopAutoPlay();
        super.onStop();
    }
    /**
     * finishRefresh always gets isSuccess. With isLoadEnd set, the footer is marked as having no
     * more data; otherwise the flag is cleared and load-more is finished. Both callers in this
     * class pass (true, true).
     */
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        srl_layout.finishRefresh(isSuccess);
        if (isLoadEnd) {
            srl_layout.finishLoadMoreWithNoMoreData();
        } else {
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);
        }
    }

    View.OnClickListener qmll_qbydClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                WayBillFragment fragment = new WayBillFragment();
                // An empty code opens the waybill list with no status filter value.
                fragment.setData("main_tag_gl", "");
                startFragment(fragment);
        }
    };

    View.OnClickListener qmll_ztychhsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrafficAbnormalAndCargoDamageFragment fragment = new TrafficAbnormalAndCargoDamageFragment();
            // This screen receives only the tag, with no status code.
            fragment.setData("main_tag_gl");
            startFragment(fragment);
        }
    };
}
