/*
 * Drives the warehouse home screen. A pull-to-refresh fetches four delivery counts from
 * "/home/warehouse" and shows them, and a one-page banner shows a bundled image. Three tiles open
 * DeliveryOrderFragment filtered by a status key, and two tiles start the QR scanner for GPS
 * borrow or return. onActivityResult decodes the scanner's extras and routes to a bind, detail or
 * return screen based on the device's businessStatus and buyout fields. The counts are requested
 * only through refresh(), which the refresh listener and resetInit call.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.drarilin.customer.R;
import com.drarilin.customer.activity.NewCaptureActivity;
import com.drarilin.customer.model.CarModel;
import com.drarilin.customer.model.GpsDeviceModel;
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

public class StoreFragment extends BaseFragment {

    private PublicPresenter mPublicPresenter;

    /**
     * Request code for the borrow scan; onActivityResult matches on it to choose the borrow
     * routing.
     */
    private final int SCANNIN_QRCODE_LY = 1;//领用GPS二维码扫码
    /**
     * Request code for the return scan, matched the same way.
     */
    private final int SCANNIN_QRCODE_GH = 2;//归还GPS二维码扫码

    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh();
        }
    };

    /**
     * before shows no dialog: the refresh layout's own animation is the only progress shown, and
     * both the success and error paths stop it.
     */
    private IBaseListener mIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
        }

        @Override
        public void sucess(String method, String data) {
            switch (method) {
                case "/home/warehouse":
                    // Passes isLoadEnd true, so load-more is marked as having no more data;
                    // load-more is disabled in init anyway.
                    stopRefreshAnimation(true, true);
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // Marks loading as succeeded (1) only when the reply parses; a null parse
                        // or an error marks it -1.
                        setInitSuccess(1);
                        JSONObject jsonData = json.getJSONObject("data");
                        // Each count falls back to "0" when its key is absent or null, e.g. a
                        // reply without "signed" shows 0 signed.
                        tv_waitDelivered.setText(jsonData.get("waitDelivered") != null ? jsonData.getString("waitDelivered") : "0");
                        tv_delivered.setText(jsonData.get("delivered") != null ? jsonData.getString("delivered") : "0");
                        tv_waitSigned.setText(jsonData.get("waitSigned") != null ? jsonData.getString("waitSigned") : "0");
                        tv_signed.setText(jsonData.get("signed") != null ? jsonData.getString("signed") : "0");
                    } else {
                        setInitSuccess(-1);
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            stopRefreshAnimation(true, true);
            setInitSuccess(-1);
        }
    };

    SmartRefreshLayout srl_layout;
    Banner banner;
    TextView tv_waitDelivered;
    TextView tv_delivered;
    TextView tv_waitSigned;
    TextView tv_signed;
    QMUILinearLayout qmll_gpsly;
    QMUILinearLayout qmll_gpsgh;
    QMUILinearLayout qmll_sczczp;
    QMUILinearLayout qmll_qs;
    QMUILinearLayout qmll_wqryfjhd;


    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_store, null);
        srl_layout = (SmartRefreshLayout) view.findViewById(R.id.srl_layout);
        banner = (Banner) view.findViewById(R.id.banner);
        tv_waitDelivered = (TextView) view.findViewById(R.id.tv_waitDelivered);
        tv_delivered = (TextView) view.findViewById(R.id.tv_delivered);
        tv_waitSigned = (TextView) view.findViewById(R.id.tv_waitSigned);
        tv_signed = (TextView) view.findViewById(R.id.tv_signed);
        qmll_sczczp = (QMUILinearLayout) view.findViewById(R.id.qmll_sczczp);
        qmll_qs = (QMUILinearLayout) view.findViewById(R.id.qmll_qs);
        qmll_wqryfjhd = (QMUILinearLayout) view.findViewById(R.id.qmll_wqryfjhd);
        qmll_gpsly = (QMUILinearLayout) view.findViewById(R.id.qmll_gpsly);
        qmll_gpsgh = (QMUILinearLayout) view.findViewById(R.id.qmll_gpsgh);
        mPublicPresenter = new PublicPresenter(StoreFragment.this, getContext(), mIBaseListener);

        qmll_gpsly.setOnClickListener(qmll_gpslyClick);
        qmll_gpsgh.setOnClickListener(qmll_gpsghClick);
        qmll_sczczp.setOnClickListener(qmll_sczczpClick);
        qmll_qs.setOnClickListener(qmll_qsClick);
        qmll_wqryfjhd.setOnClickListener(qmll_wqryfjhdClick);

        init();

        return view;
    }

    /**
     * The banner gets a one-element list, so it has one page. Its loader only checks that the
     * entry is non-null and then shows the bundled drawable, so the entry's value is never read.
     */
    public void init() {
        initBanner();
        List<String> imageList = new LinkedList<>();
        imageList.add("11");
        banner.setImages(imageList);
        banner.start();

        // Only pull-down refresh is active; there is no paging.
        srl_layout.setEnableLoadMore(false);
        srl_layout.setOnRefreshListener(onRefreshListener);
    }

    private void initBanner() {
        //设置banner样式
        banner.setBannerStyle(0);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Any non-null path loads the same bundled banner image, with the loading and
                // error drawables as placeholders.
                if (path != null) {
                    //加载资源中的图片
                    HelperManager.getGlideHelper().loadImage(Glide.with(context)
                            .load(getResources().getDrawable(R.mipmap.icon_store_banner)), imageView, R.mipmap.icon_image_loading, R.mipmap.icon_image_error);
                }
            }
        });
        //设置轮播方式
        banner.isAutoPlay(true);
        //设置轮播时间，ms
        banner.setDelayTime(5000);
    }

    @Override
    public void refresh() {
        mPublicPresenter.home_warehouse();
    }

    /**
     * Reloading simply repeats the counts request.
     */
    public void resetInit() {
        refresh();
    }

    /**
     * 开始轮播
     */
    @Override
    public void onStart() {
        //开始轮播
        banner.startAutoPlay();
        // Autoplay starts here and stops in onStop, so the banner rotates only while the fragment
        // is started.
        super.onStart();
    }

    /**
     * 结束轮播
     */
    @Override
    public void onStop() {
        //结束轮播
        banner.stopAutoPlay();
        super.onStop();
    }

    /**
     * Ends the refresh animation with the given result. With isLoadEnd true, load-more is closed
     * with no more data; otherwise the no-more flag is cleared and load-more finishes with the
     * same result. Both callers here pass true, true.
     */
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        srl_layout.finishRefresh(isSuccess);
        if (isLoadEnd)
            srl_layout.finishLoadMoreWithNoMoreData();
        else {
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);
        }
    }

    /**
     * Opens the scanner in borrow mode with a prompt text, clearing activities above it; the
     * result returns with the borrow request code.
     */
    View.OnClickListener qmll_gpslyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("entrance", "borrow");
            intent.putExtra("describe", "请扫描GPS硬件设备上的二维码");
            intent.setClass(getContext(), NewCaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_QRCODE_LY);
        }
    };

    /**
     * Same as the borrow tile, but with entrance "restore" and the return request code.
     */
    View.OnClickListener qmll_gpsghClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("entrance", "restore");
            intent.putExtra("describe", "请扫描GPS硬件设备上的二维码");
            intent.setClass(getContext(), NewCaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_QRCODE_GH);
        }
    };

    /**
     * Opens the delivery order list filtered by "waitDelivered", the same key as the first count.
     */
    View.OnClickListener qmll_sczczpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeliveryOrderFragment deliveryOrderFragment = new DeliveryOrderFragment();
            deliveryOrderFragment.setData("waitDelivered");
            startFragment(deliveryOrderFragment);
        }
    };

    /**
     * Opens the delivery order list filtered by "waitSigned".
     */
    View.OnClickListener qmll_qsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeliveryOrderFragment deliveryOrderFragment = new DeliveryOrderFragment();
            deliveryOrderFragment.setData("waitSigned");
            startFragment(deliveryOrderFragment);
        }
    };

    /**
     * Opens the delivery order list filtered by "signed".
     */
    View.OnClickListener qmll_wqryfjhdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeliveryOrderFragment deliveryOrderFragment = new DeliveryOrderFragment();
            deliveryOrderFragment.setData("signed");
            startFragment(deliveryOrderFragment);
        }
    };

    /**
     * Only RESULT_OK is handled, so a cancelled scan does nothing. Both scan flows read three JSON
     * extras: the device, its GPS info and a car list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case SCANNIN_QRCODE_LY:
                    // Any exception here, including a null data intent or a failed parse, is
                    // printed and reported as no valid data.
                    try {
                        Bundle bundle = data.getExtras();
                        // With no extras at all, nothing happens and no message is shown; a null
                        // device shows the no-data dialog.
                        if (bundle != null) {
                            GpsDeviceModel iotDevice = HelperManager.getEntityHelper().toEntity(bundle.getString("iotDevice"), GpsDeviceModel.class);
                            GpsDeviceModel iotGpsInfoDto = HelperManager.getEntityHelper().toEntity(bundle.getString("iotGpsInfoDto"), GpsDeviceModel.class);
                            List<CarModel> gpsCarInfoDtoList = HelperManager.getEntityHelper().toListEntity(bundle.getString("gpsCarInfoDtoList"), new TypeReference<LinkedList<CarModel>>() {
                            });
                            if (iotDevice == null)
                                showErrorDialog("未找到有效数据");
                            else {
                                // A businessStatus of "10" goes to the bind screen with the device
                                // and car list. Any other status opens device details in mode 0.
                                if ("10".equals(iotDevice.businessStatus)) {
                                    GpsBindFragment gpsBindFragment = new GpsBindFragment();
                                    gpsBindFragment.setData(iotDevice, gpsCarInfoDtoList);
                                    startFragment(gpsBindFragment);
                                } else {
                                    GpsDeviceDetailsFragment gpsDeviceDetailsFragment = new GpsDeviceDetailsFragment();
                                    gpsDeviceDetailsFragment.setData(iotDevice, iotGpsInfoDto, 0);
                                    startFragment(gpsDeviceDetailsFragment);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("未找到有效数据");
                    }
                    break;
                case SCANNIN_QRCODE_GH:
                    // Same extras parsing and catch handling as the borrow flow, but with
                    // different routing.
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            GpsDeviceModel iotDevice = HelperManager.getEntityHelper().toEntity(bundle.getString("iotDevice"), GpsDeviceModel.class);
                            GpsDeviceModel iotGpsInfoDto = HelperManager.getEntityHelper().toEntity(bundle.getString("iotGpsInfoDto"), GpsDeviceModel.class);
                            List<CarModel> gpsCarInfoDtoList = HelperManager.getEntityHelper().toListEntity(bundle.getString("gpsCarInfoDtoList"), new TypeReference<LinkedList<CarModel>>() {
                            });
                            if (iotDevice == null)
                                showErrorDialog("未找到有效数据");
                            else {
                                if ("10".equals(iotDevice.businessStatus)) {//如果是未绑定就提示退押
                                    GpsReturnFreeFragment gpsReturnFreeFragment = new GpsReturnFreeFragment();
                                    gpsReturnFreeFragment.setData(iotDevice, gpsCarInfoDtoList);
                                    startFragment(gpsReturnFreeFragment);
                                } else {//已绑定载具
                                    // For a bound device, a buyout of "10" opens device details in
                                    // mode 1; any other buyout value opens the return screen with
                                    // the device and its GPS info.
                                    if ("10".equals(iotDevice.buyout)) {
                                        GpsDeviceDetailsFragment gpsDeviceDetailsFragment = new GpsDeviceDetailsFragment();
                                        gpsDeviceDetailsFragment.setData(iotDevice, iotGpsInfoDto, 1);
                                        startFragment(gpsDeviceDetailsFragment);
                                    } else {
                                        GpsReturnFragment gpsReturnFragment = new GpsReturnFragment();
                                        gpsReturnFragment.setData(iotDevice, iotGpsInfoDto);
                                        startFragment(gpsReturnFragment);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog("未找到有效数据");
                    }
                    break;
            }

        }
    }
}
