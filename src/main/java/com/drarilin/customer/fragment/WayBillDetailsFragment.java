/*
 * Shows one waybill's details. Given an id through setData, it asks PublicPresenter for the order
 * detail, fills its text views and two RecyclerViews, and only then asks for the vehicle's
 * location track. When the track has points, it reveals an AMap map, marks the first point and
 * draws the travelled path, optionally corrected through LBSTraceClient. For orders with status
 * below 55 it also chains two truck route searches; their distances fill the three mileage labels
 * and may raise a pulsing overdue marker. mWayBill is set in the detail callback and read by every
 * later step, and margin changes of the sliding panel fade the top bar in and out.
 */
package com.drarilin.customer.fragment;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.TruckPath;
import com.amap.api.services.route.TruckRouteRestult;
import com.amap.api.services.route.TruckStep;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.LogisticsModel;
import com.drarilin.customer.model.PointModel;
import com.drarilin.customer.model.WayBillModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.MyNestedScrollView;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIColorHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.LogUtils;

/**
 * 运单详情
 */

public class WayBillDetailsFragment extends BaseFragment {
    /**
     * Views looked up once in onCreateView from the inflated layout; each is null before that, so
     * nothing below may run before the view exists.
     */
    MapView map;
    MyNestedScrollView nsv_root;
    LinearLayout ll_main;
    QMUILinearLayout ll_lc;
    TextView tv_qc;
    TextView tv_ys;
    TextView tv_sy;
    TextView tv_transportationRouteDesc;
    TextView tv_kid;
    TextView tv_totalVolume;
    TextView tv_totalWeight;
    LinearLayout ll_remark;
    TextView tv_remark;
    TextView tv_carrierName;
    TextView tv_car;
    TextView tv_driverName;
    ImageView iv_phone;
    RecyclerView rv_logistics;
    RecyclerView rv_deliveryOrder;
    QMUITopBar topbar;
    QMUILinearLayout qmll_progress;
    TextView tv_mapProgress;
    ProgressBar mapProgress;
    LinearLayout ll_topbar;
    TextView tv_emit_time;
    TextView tv_delivery_time;
    TextView tv_attache;
    ImageView iv_logo_gps;


    /**
     * Waybill id given by setData; init refuses to set anything up when it is still empty at view
     * creation.
     */
    private String mKid;
    /**
     * True while the logistics list is clipped to one row; the adapter reads it to pick the arrow
     * and node icons, so each change is followed by notifyDataSetChanged.
     */
    private boolean isCollect = false;
    /**
     * -1 means not measured yet; collectLogistics measures one row the first time and reuses that
     * height afterwards.
     */
    private int mLogisticsItemHeight = -1;
    /**
     * Travel range of the sliding panel between its largest top margin and the top bar height,
     * computed when the track arrives and used as the divisor in onScrollChanged.
     */
    private int mEmptyHeight;
    /**
     * Map controller taken from the MapView in init; the null check there keeps an existing
     * controller if init runs again.
     */
    private AMap mAMp = null;
    /**
     * Set once the "sy" route search succeeds, after which searchRoute ignores further "sy"
     * requests.
     */
    private boolean isSuccessSearchRoute = false;
    /**
     * Whole-kilometre distances from the "qc" and "sy" route searches; mSyDecimal must be filled
     * before the "qc" result is handled, which the chaining inside searchRoute ensures.
     */
    private BigDecimal mQcDicimal;
    private BigDecimal mSyDecimal;
    /**
     * 44 dp in pixels; it is the panel's smallest top margin, so the panel stops under the top
     * bar.
     */
    private int mTopBarHeight = HelperManager.getDensityUtil().parsePx(44);
    /**
     * Used for every polyline drawn here, whether raw, corrected or estimated.
     */
    private int mLineWidth = HelperManager.getDensityUtil().parsePx(20);//划线宽度
    /**
     * The same id is passed to every queryProcessedTrace call; the callbacks receive it but do not
     * compare it.
     */
    private int mLineID = 100;//划线ID
    /**
     * Read from needDrawLines in the location response, defaulting to 1; only the value 1 makes
     * the "sy" search draw its route.
     */
    private int mIsDrawEstimatedRoute = 0;
    /**
     * Detail model parsed in the detail callback; refresh, the phone button and searchRoute all
     * dereference it, so they depend on that response having arrived.
     */
    private WayBillModel mWayBill;
    private PublicPresenter mPublicPresenter;
    /**
     * Filled from the first and last track points; mTargetPoint is both the car marker position
     * and the start of the "sy" search.
     */
    private LatLonPoint mFirstPoint; //轨迹第一个点
    private LatLonPoint mTargetPoint;//轨迹最后点
    /**
     * The waybill's planned start and end coordinates; together they bound the "qc" search, and
     * mEndPoint also ends the "sy" search.
     */
    private LatLonPoint mStartPoint; //起始点
    private LatLonPoint mEndPoint;   //终点
    private LBSTraceClient mTraceClient;//轨迹服务
    /**
     * Replaced when the overdue marker is added; the old marker is removed and destroyed first so
     * only one car icon stays on the map.
     */
    private Marker mCarMarker;//车 Marker
    /**
     * Non-null only between startAnimationProgress and stopAnimationProgress;
     * stopAnimationProgress uses it as its running flag.
     */
    private ValueAnimator mProgressAnimator;//进度条动画

    /**
     * Inflates the layout without a parent, binds every view, builds the presenter with
     * MyIBaseListener as its callback, wires the call button and then hands off to init, which
     * starts the first request.
     */
    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_waybilldetails, null);
        map = (MapView) view.findViewById(R.id.map);
        nsv_root = (MyNestedScrollView) view.findViewById(R.id.nsv_root);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        ll_lc = (QMUILinearLayout) view.findViewById(R.id.ll_lc);
        tv_qc = (TextView) view.findViewById(R.id.tv_qc);
        tv_ys = (TextView) view.findViewById(R.id.tv_ys);
        tv_sy = (TextView) view.findViewById(R.id.tv_sy);
        tv_transportationRouteDesc = (TextView) view.findViewById(R.id.tv_transportationRouteDesc);
        tv_kid = (TextView) view.findViewById(R.id.tv_kid);
        tv_totalVolume = (TextView) view.findViewById(R.id.tv_totalVolume);
        tv_totalWeight = (TextView) view.findViewById(R.id.tv_totalWeight);
        ll_remark = (LinearLayout) view.findViewById(R.id.ll_remark);
        tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        tv_carrierName = (TextView) view.findViewById(R.id.tv_carrierName);
        tv_car = (TextView) view.findViewById(R.id.tv_car);
        tv_driverName = (TextView) view.findViewById(R.id.tv_driverName);
        iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
        rv_logistics = (RecyclerView) view.findViewById(R.id.rv_logistics);
        rv_deliveryOrder = (RecyclerView) view.findViewById(R.id.rv_deliveryOrder);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        qmll_progress = (QMUILinearLayout) view.findViewById(R.id.qmll_progress);
        tv_mapProgress = (TextView) view.findViewById(R.id.tv_mapProgress);
        mapProgress = (ProgressBar) view.findViewById(R.id.mapProgress);
        ll_topbar = (LinearLayout) view.findViewById(R.id.ll_topbar);
        tv_emit_time = (TextView) view.findViewById(R.id.tv_emit_time);
        tv_delivery_time = (TextView) view.findViewById(R.id.tv_delivery_time);
        tv_attache = (TextView) view.findViewById(R.id.tv_attache);
        iv_logo_gps = (ImageView) view.findViewById(R.id.iv_logo_gps);

        // The presenter reports every request back through MyIBaseListener, a field initializer
        // that already exists by the time this runs.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        //联系司机
        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mWayBill at click time, so the button only works after the detail response
                // has been parsed.
                if (TextUtils.isEmpty(mWayBill.driverMobile)) {
                    showErrorDialog("未找到司机手机号码");
                } else {
                    // Dialling happens only after the user confirms; the inner listener reads the
                    // number from mWayBill again when it runs.
                    showConfirmDialog("是否要拨打号码?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HelperManager.getStartContentHelper().startPhone(mWayBill.driverMobile, getContext());
                        }
                    });
                }
            }
        });

        init();
        return view;
    }

    /**
     * Resets every section to hidden so nothing shows until data arrives, then configures the
     * lists and the map and sends the detail request last, after the map and trace client exist,
     * since the responses use both.
     */
    public void init() {
        nsv_root.setVisibility(View.GONE);
        map.setVisibility(View.GONE);
        ll_lc.setVisibility(View.GONE);
        qmll_progress.setVisibility(View.GONE);

        initTopBar();

        // Without an id nothing else is set up: the lists get no adapter, the map is never created
        // and no request goes out.
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入运单ID");
            return;
        }
        //初始化Recycle
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_logistics.setLayoutManager(manager);
        rv_logistics.setAdapter(mLogisticsAdapter);
        // Nested scrolling is turned off so both lists move with the outer panel instead of
        // scrolling on their own.
        rv_logistics.setNestedScrollingEnabled(false);
        //初始化Recycle
        LinearLayoutManager deliveryOrderManager = new LinearLayoutManager(getContext());
        rv_deliveryOrder.setLayoutManager(deliveryOrderManager);
        rv_deliveryOrder.setAdapter(mDeliveryOrderAdapter);
        rv_deliveryOrder.setNestedScrollingEnabled(false);

        // MapView must receive onCreate before its map is used; null means no saved state is
        // restored.
        map.onCreate(null);
        if (mAMp == null) {
            mAMp = map.getMap();
        }
        mAMp.setTrafficEnabled(true);//显示交通路况
        mAMp.setMaxZoomLevel(15f);//限定精度在街道级别
        //设置地图交互事件
        UiSettings mUiSettings = mAMp.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);//禁用地图手势旋转
        mUiSettings.setTiltGesturesEnabled(false);//禁用地图手势倾斜
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER); //设置Logo位置
        mUiSettings.setZoomControlsEnabled(false); //禁用缩放按钮

        // Custom info window: a marker with a non-empty title gets map_infowindow showing that
        // title, while an untitled marker gets null back from getInfoWindow.
        mAMp.setInfoWindowAdapter(new AMap.ImageInfoWindowAdapter() {
            @Override
            public long getInfoWindowUpdateTime() {
                return 0;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindow = null;
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    infoWindow = LayoutInflater.from(getContext()).inflate(
                            R.layout.map_infowindow, null);
                    TextView textView = (TextView) infoWindow.findViewById(R.id.tv_title);
                    textView.setText(marker.getTitle());
                }
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        //轨迹服务
        mTraceClient = new LBSTraceClient(getContext());
        // Only the detail request is sent here; the location request is issued from its success
        // handler, so mWayBill is set before any track is processed.
        mPublicPresenter.transportOrder_detail(mKid);
    }

    /**
     * 初始化TopBar
     */
    public void initTopBar() {
        // Title in bold; the back button goes through popBackStack so the map and trace client are
        // released.
        topbar.setTitle("运单详情").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // The bar itself stays transparent; the visible background comes from ll_topbar, which
        // onScrollChanged fades.
        topbar.setBackgroundAlpha(0);
    }

    /**
     * Must be called before the fragment's view is created, because init checks mKid there.
     */
    public void setData(String kid, boolean isShowGhcl) {
        mKid = kid;
    }

    /**
     * Copies mWayBill into the header and detail views and fills both lists; it is called from the
     * detail callback and needs mWayBill non-null.
     */
    @Override
    public void refresh() {
        iv_logo_gps.setVisibility(View.GONE);
        if (mWayBill.iotLocate) {
            iv_logo_gps.setVisibility(View.VISIBLE);
        }
        tv_transportationRouteDesc.setText(mWayBill.transportationRouteDesc);
        if (!TextUtils.isEmpty(mWayBill.deliveryDate)) {
            // status is parsed as a number: above 40 the delivery date is labelled actual,
            // otherwise estimated, e.g. "50" gives actual and "40" gives estimated. A non-numeric
            // status throws NumberFormatException.
            if (Integer.parseInt(mWayBill.status) > 40) {
                tv_emit_time.setText("发货时间：实际 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mWayBill.deliveryDate), "yyyy-MM-dd"));
            } else {
                tv_emit_time.setText("发货时间：预计 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mWayBill.deliveryDate), "yyyy-MM-dd"));
            }
        } else {
            tv_emit_time.setText("发货时间：-");
        }

        // An actual arrival date wins over an estimated one; with neither, a dash is shown.
        if (!TextUtils.isEmpty(mWayBill.sendDate)) {
            tv_delivery_time.setText("送达时间：实际 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mWayBill.sendDate), "yyyy-MM-dd"));
        } else if (!TextUtils.isEmpty(mWayBill.estimateSendDate)) {
            tv_delivery_time.setText("送达时间：预计 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mWayBill.estimateSendDate), "yyyy-MM-dd"));
        } else {
            tv_delivery_time.setText("送达时间：-");
        }
        if (!TextUtils.isEmpty(mWayBill.logisticsStaffName)) {
            tv_attache.setText("物流专员：" + mWayBill.logisticsStaffName);
        } else {
            tv_attache.setText("物流专员：-");
        }
        tv_kid.setText(mWayBill.kid);
        // A null volume or weight shows an empty string rather than a formatted zero.
        tv_totalVolume.setText(mWayBill.totalVolume == null ? "" : HelperManager.getBigDecimalHelper().getAmountFormat(mWayBill.totalVolume));
        tv_totalWeight.setText(mWayBill.totalWeight == null ? "" : HelperManager.getBigDecimalHelper().getAmountFormat(mWayBill.totalWeight));
        tv_remark.setText(mWayBill.remark);
        ll_remark.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mWayBill.remark)) {
            ll_remark.setVisibility(View.VISIBLE);
        }
        tv_carrierName.setText(mWayBill.carrierName);
        // Car text is the plate, followed by " | " and the vehicle type when a type exists, e.g.
        // plate X and type Y give "X | Y"; without a plate it is empty whatever the type.
        tv_car.setText(TextUtils.isEmpty(mWayBill.driverCarNumber) ? "" : mWayBill.driverCarNumber + (TextUtils.isEmpty(mWayBill.vehicleTypeName) ? "" : " | " + mWayBill.vehicleTypeName));
        tv_car.setTextColor(getResources().getColor(R.color.color_font5));
        // Only status "10" with no plate shows the not-dispatched text in its own colour; the
        // colour reset just above undoes it on the next refresh.
        if (TextUtils.isEmpty(mWayBill.driverCarNumber) && "10".equals(mWayBill.status)) {
            tv_car.setText("暂未派车");
            tv_car.setTextColor(getResources().getColor(R.color.c_zwpc));
        }

        tv_driverName.setText(mWayBill.driverName);

        nsv_root.setVisibility(View.VISIBLE);
        mLogisticsAdapter.setData(mWayBill.transportOrderNodes);
        mLogisticsAdapter.notifyDataSetChanged();
        // The logistics list always starts collapsed to its first row after new data.
        collectLogistics();

        mDeliveryOrderAdapter.setData(mWayBill.deliveryOrders);
        mDeliveryOrderAdapter.notifyDataSetChanged();
    }

    /**
     * 收起物流
     */
    public void collectLogistics() {
        // Nothing to measure when the list is empty; isCollect then stays unchanged.
        if (mLogisticsAdapter.getItemCount() == 0) return;
        if (mLogisticsItemHeight == -1) {
            // Creates a throwaway holder and measures it unconstrained; the measured height is
            // reused for every later collapse.
            MyLogisticsViewHolder viewHolder = mLogisticsAdapter.onCreateViewHolder(rv_logistics, 0);
            viewHolder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mLogisticsItemHeight = viewHolder.itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = rv_logistics.getLayoutParams();
        params.height = mLogisticsItemHeight;
        rv_logistics.setLayoutParams(params);
        isCollect = true;
        // Rebinding lets the rows switch to the collapsed arrow and plain dot icons.
        mLogisticsAdapter.notifyDataSetChanged();
    }

    /**
     * 展开物流
     */
    public void dischargeLogistics() {
        // Checks attached child views rather than adapter items, so it does nothing before the
        // list has laid out any rows.
        if (rv_logistics.getChildCount() == 0) return;
        ViewGroup.LayoutParams params = rv_logistics.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rv_logistics.setLayoutParams(params);
        isCollect = false;
        mLogisticsAdapter.notifyDataSetChanged();
    }

    /**
     * 划线和画点
     */
    public void drawLine(final List<PointModel> latLngs) {
        if (latLngs == null || latLngs.size() == 0) return;
        //判断是否需要轨迹纠偏
        if (latLngs.get(0).speed == null) {
            List<LatLng> points = new LinkedList<>();
            for (PointModel item : latLngs) {
                points.add(new LatLng(item.latitude, item.longitude));
            }
            mAMp.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture)).addAll(points).width(mLineWidth));
        } else {
            List<TraceLocation> traceLocationList = new LinkedList<>();
            for (PointModel item : latLngs) {
                TraceLocation traceLocation = new TraceLocation();
                traceLocation.setLongitude(item.longitude);
                traceLocation.setLatitude(item.latitude);
                traceLocation.setSpeed(item.speed == null ? 0f : item.speed.floatValue());
                traceLocation.setBearing(item.bearing == null ? 0f : item.bearing.floatValue());
                traceLocation.setTime(item.currentTimeMillis == null ? 0L : item.currentTimeMillis.longValue());
                traceLocationList.add(traceLocation);
            }

            // Correction runs in the background; the map gets nothing until one of the callbacks
            // fires.
            mTraceClient.queryProcessedTrace(mLineID, traceLocationList, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                @Override
                public void onRequestFailed(int lineID, String errorInfo) {
                    // On failure the uncorrected points are drawn the same way as in the no-speed
                    // case, so a path still appears.
                    LogUtils.d("debug", "轨迹纠偏失败:" + errorInfo);
                    List<LatLng> points = new LinkedList<>();
                    for (PointModel item : latLngs) {
                        points.add(new LatLng(item.latitude, item.longitude));
                    }
                    mAMp.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture)).addAll(points).width(mLineWidth));
                }

                @Override
                public void onTraceProcessing(int lineID, int index, List<LatLng> linepoints) {
                    mAMp.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture)).addAll(linepoints).width(mLineWidth));
                }

                @Override
                public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime) {

                }
            });
        }
    }

    /**
     * 搜索货车路线 预估时间，车程，起始点到终点，减去 实时轨迹点到终点
     *
     * @param startPoint
     * @param endPoint
     * @param type       （sy:剩余）
     */
    public void searchRoute(LatLonPoint startPoint, LatLonPoint endPoint, final String type) {
        if (startPoint == null || endPoint == null) return;
        // A repeated "sy" request after one success returns at once, so the route and its label
        // are not produced twice.
        if ("sy".equals(type) && isSuccessSearchRoute) return;

        RouteSearch mRouteSearch = new RouteSearch(getContext());
        mRouteSearch.setOnTruckRouteSearchListener(new RouteSearch.OnTruckRouteSearchListener() {
            @Override
            public void onTruckRouteSearched(TruckRouteRestult truckRouteRestult, int code) {
                if (code == AMapException.CODE_AMAP_SUCCESS) {
                    List<TruckPath> pathList = truckRouteRestult.getPaths();
                    if (pathList.size() > 0) {
                        TruckPath path = pathList.get(0);
                        if ("sy".equals(type)) {
                            // The progress overlay closes on the "sy" result, before the "qc"
                            // search finishes.
                            stopAnimationProgress();
                            if (mIsDrawEstimatedRoute == 1) {//需要画预估路线
                                PolylineOptions polylineOptions = new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture2)).width(mLineWidth);
                                // The polylines of all steps are joined into one line, each
                                // LatLonPoint converted to LatLng.
                                List<TruckStep> steps = path.getSteps();
                                for (TruckStep step : steps) {
                                    List<LatLonPoint> latlonPoints = step.getPolyline();
                                    for (LatLonPoint latlonpoint : latlonPoints) {
                                        polylineOptions.add(convertToLatLng(latlonpoint));
                                    }
                                }
                                mAMp.addPolyline(polylineOptions);
                            }
                            isSuccessSearchRoute = true;
                            // Metres become whole kilometres: the distance is divided by 1000 and
                            // truncated by intValue, e.g. 123456 m gives 123.
                            mSyDecimal = new BigDecimal(HelperManager.getBigDecimalHelper().div(path.getDistance() + "", "1000").intValue() + "");
                            tv_sy.setText("约" + HelperManager.getBigDecimalHelper().stripTrailingZeros(mSyDecimal) + "公里");
                            tv_sy.setTextColor(getResources().getColor(R.color.color_font5));
                            // The "qc" search is started only here, so it always runs after
                            // mSyDecimal is set.
                            searchRoute(mStartPoint, mEndPoint, "qc");
                        } else if ("qc".equals(type)) {
                            mQcDicimal = new BigDecimal(HelperManager.getBigDecimalHelper().div(path.getDistance() + "", "1000").intValue() + "");
                            // The "qc" distance is raised to at least the "sy" distance, e.g. qc
                            // 80 and sy 95 gives qc 95, so qc is never shown smaller than sy.
                            if (mQcDicimal.intValue() < (mSyDecimal.intValue())) {
                                mQcDicimal = new BigDecimal(mSyDecimal.intValue() + "");
                            }
                            tv_qc.setText("约" + HelperManager.getBigDecimalHelper().stripTrailingZeros(mQcDicimal) + "公里");
                            tv_qc.setTextColor(getResources().getColor(R.color.color_font5));
                            // tv_ys shows qc minus sy, floored at zero, e.g. 300 - 120 gives 180.
                            BigDecimal ys = HelperManager.getBigDecimalHelper().sub(mQcDicimal, mSyDecimal);
                            if (ys.intValue() < 0) {
                                ys = new BigDecimal("0");
                            }
                            tv_ys.setText("约" + HelperManager.getBigDecimalHelper().stripTrailingZeros(ys) + "公里");
                            tv_ys.setTextColor(getResources().getColor(R.color.color_font5));
                            //超时时间
                            BigDecimal hour = HelperManager.getBigDecimalHelper().div(mSyDecimal, new BigDecimal("40"));//预计到达时长
                            Date yjTime = HelperManager.getDateHelper().addHour(new Date(), HelperManager.getBigDecimalHelper().scale(hour, 0).intValue());//预计到达时间

                            long deadline;
                            // With no estimated send date the deadline is Long.MAX_VALUE, so the
                            // overdue test below cannot pass.
                            if (TextUtils.isEmpty(mWayBill.estimateSendDate)) {//送达时间
                                deadline = Long.MAX_VALUE;
                            } else {
                                deadline = HelperManager.getFormatHelper().stringToDate(mWayBill.estimateSendDate, "yyyy-MM-dd HH:mm:ss").getTime();
                            }
                            //增加预计超时动画
                            if (Integer.parseInt(mWayBill.status) < 55 && ys.intValue() > mSyDecimal.intValue() && yjTime.getTime() > deadline) {
                                if (mCarMarker != null) {
                                    mCarMarker.remove();
                                    mCarMarker.destroy();
                                    mCarMarker = null;
                                }
                                // The title carries the overdue span in seconds, (arrival -
                                // deadline) / 1000, formatted by getTimeText; the marker sits at
                                // the last track point.
                                mCarMarker = mAMp.addMarker(new MarkerOptions().title("预计超时" + HelperManager.getFormatHelper().getTimeText((int) ((yjTime.getTime() - deadline) / 1000), 2)).position(new LatLng(mTargetPoint.getLatitude(), mTargetPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_man2)));
                                // Opened at once through the custom info window adapter, which
                                // renders the title.
                                mCarMarker.showInfoWindow();
                                startMarkerAnimation();
                            }
                        }
                    } else {
                        // An empty path list and a failed search are handled alike: every type
                        // except "dyd" writes the unstable-network text into all three labels and
                        // closes the progress overlay.
                        if (!"dyd".equals(type)) {
                            tv_qc.setText("网络不够稳…");
                            tv_ys.setText("网络不够稳…");
                            tv_sy.setText("网络不够稳…");
                            stopAnimationProgress();
                        }
                    }
                } else {
                    if (!"dyd".equals(type)) {
                        tv_qc.setText("网络不够稳…");
                        tv_ys.setText("网络不够稳…");
                        tv_sy.setText("网络不够稳…");
                        stopAnimationProgress();
                    }
                }
            }

        });
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);//起点和终点列表
        // The plate's first character goes in as the province and the rest as the number, so
        // driverCarNumber must hold at least one character here.
        fromAndTo.setPlateProvince(mWayBill.driverCarNumber.substring(0, 1));//车牌省份
        fromAndTo.setPlateNumber(mWayBill.driverCarNumber.substring(1));//车牌号
        // The truck profile is fixed: no highways, light size class, and the axle, height, width,
        // load and weight figures set below, the same for every search.
        RouteSearch.TruckRouteQuery routeQuery = new RouteSearch.TruckRouteQuery(fromAndTo, RouteSearch.TRUCK_NO_HIGHWAY, null, RouteSearch.TRUCK_SIZE_LIGHT);
        routeQuery.setTruckAxis(3f);
        routeQuery.setTruckHeight(3f);
        routeQuery.setTruckWidth(2.5f);
        routeQuery.setTruckLoad(15f);
        routeQuery.setTruckWeight(20f);
        // Returns immediately; the listener above receives the result.
        mRouteSearch.calculateTruckRouteAsyn(routeQuery);
    }

    /**
     * 车Marker 动画
     */
    public void startMarkerAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.2f, 0.9f, 1.2f);
        scaleAnimation.setDuration(500);
        // FILL_MODE_FORWARDS keeps the end scale after each half, so the next half starts where
        // the last one stopped.
        scaleAnimation.setFillMode(Animation.FILL_MODE_FORWARDS);
        //设置AnimationListener
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                ScaleAnimation shrinkAnimation = new ScaleAnimation(1.2f, 0.9f, 1.2f, 0.9f);
                shrinkAnimation.setDuration(500);
                shrinkAnimation.setFillMode(Animation.FILL_MODE_FORWARDS);
                //设置AnimationListener
                shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        startMarkerAnimation();
                    }
                });
                // The shrink uses mCarMarker as it is at that moment, so it acts on whichever
                // marker the field holds then.
                mCarMarker.setAnimation(shrinkAnimation);
                mCarMarker.startAnimation();
            }
        });
        mCarMarker.setAnimation(scaleAnimation);
        mCarMarker.startAnimation();
    }

    /**
     * localPoint转LatLng
     *
     * @param point
     * @return
     */
    public LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * 开始动画
     */
    public void startAnimationProgress() {
        qmll_progress.setVisibility(View.VISIBLE);
        mProgressAnimator = ValueAnimator.ofInt(0, 80);
        mProgressAnimator.setDuration(10000);
        mProgressAnimator.setRepeatCount(0);
        mProgressAnimator.setRepeatMode(ValueAnimator.RESTART);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                // The bar and text change only when the integer value changes, which skips most
                // frames of the 10 s run.
                if (currentValue != mapProgress.getProgress()) {
                    mapProgress.setProgress(currentValue);
                    tv_mapProgress.setText(currentValue + "%");
                }
            }
        });
        mProgressAnimator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimationProgress() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
            mapProgress.setProgress(100);
            tv_mapProgress.setText("100%");
            qmll_progress.setVisibility(View.GONE);
        }
    }

    /**
     * 物流Recycle
     */
    EntityRecyclerAdapter<MyLogisticsViewHolder, LogisticsModel> mLogisticsAdapter = new EntityRecyclerAdapter<MyLogisticsViewHolder, LogisticsModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyLogisticsViewHolder holder, final int position) {
            final LogisticsModel logistics = getItem(position);
            if (logistics != null) {
                holder.tv_name.setText(logistics.nodeName);
                holder.tv_date.setText(logistics.nodeTime);
                holder.iv_logistics.setImageResource(R.drawable.my_bg_oval_003);

                // Collapsed rows keep the plain dot icon; an expanded list with two or more nodes
                // uses start, middle and end icons, e.g. three nodes get start, middle, end.
                if (isCollect) {
                    holder.iv_down.setImageResource(R.mipmap.icon_down);
                } else {
                    holder.iv_down.setImageResource(R.mipmap.icon_up);
                    if (getItemCount() > 1) {
                        if (position == 0) {
                            holder.iv_logistics.setImageResource(R.mipmap.icon_logistics_start);
                        } else if (position == getItemCount() - 1) {
                            holder.iv_logistics.setImageResource(R.mipmap.icon_logistics_end);
                        } else {
                            holder.iv_logistics.setImageResource(R.mipmap.icon_logistics_middle);
                        }
                    }
                }

                // Arrow visibility is set on every bind because holders are recycled.
                holder.iv_down.setVisibility(View.GONE);
                if (position == 0 && getItemCount() > 1) {
                    holder.iv_down.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position tested here is the one captured when the row was bound.
                        if (position == 0) {//只处理第一个Item的点击事件
                            if (isCollect) {
                                dischargeLogistics();
                            } else {
                                collectLogistics();
                            }
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyLogisticsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_logistics, parent, false);
            return new MyLogisticsViewHolder(v);
        }
    };

    public class MyLogisticsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logistics;
        TextView tv_name;
        TextView tv_date;
        ImageView iv_down;

        public MyLogisticsViewHolder(View v) {
            super(v);
            iv_logistics = (ImageView) v.findViewById(R.id.iv_logistics);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            iv_down = (ImageView) v.findViewById(R.id.iv_down);
        }
    }

    /**
     * 送货RecyclerView
     */
    EntityRecyclerAdapter<MyDeliveryOrderViewHolder, DeliveryOrderModel> mDeliveryOrderAdapter = new EntityRecyclerAdapter<MyDeliveryOrderViewHolder, DeliveryOrderModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyDeliveryOrderViewHolder holder, int position) {
            final DeliveryOrderModel deliveryOrder = getItem(position);
            if (deliveryOrder != null) {
                holder.tv_kid.setText(deliveryOrder.kid);
                holder.tv_remark.setText(deliveryOrder.remark);
                holder.iv_remark.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(deliveryOrder.remark)) {
                    holder.iv_remark.setVisibility(View.VISIBLE);
                }
                // A missing warehouse code or name becomes an empty string around the dash, e.g. a
                // code W1 with no name gives "W1-".
                holder.tv_one.setText((TextUtils.isEmpty(deliveryOrder.warehouseCode) ? "" : deliveryOrder.warehouseCode) + "-" + (TextUtils.isEmpty(deliveryOrder.warehouseName) ? "" : deliveryOrder.warehouseName));
                // The destination prefers the receiving warehouse fields and falls back to the
                // customer fields, separately for code and name; with neither code it shows the
                // other label.
                if (TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) && TextUtils.isEmpty(deliveryOrder.receiveCustomCode)) {
                    holder.tv_three.setText("其他");
                } else {
                    holder.tv_three.setText((TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) ? deliveryOrder.receiveCustomCode : deliveryOrder.receiveWarehouseCode) + "-" + (TextUtils.isEmpty(deliveryOrder.receiveWarehouseName) ? deliveryOrder.receiveCustomName : deliveryOrder.receiveWarehouseName));
                }
                // Times are parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm, actual before
                // estimated, and a dash if neither exists.
                if (!TextUtils.isEmpty(deliveryOrder.actualTakeDeliveryTime)) {
                    holder.tv_two.setText("实际 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualTakeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
                } else if (!TextUtils.isEmpty(deliveryOrder.takeDeliveryTime)) {
                    holder.tv_two.setText("预计 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.takeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
                } else {
                    holder.tv_two.setText("-");
                }
                if (!TextUtils.isEmpty(deliveryOrder.actualArriveTime)) {
                    holder.tv_four.setText("实际 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualArriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
                } else if (!TextUtils.isEmpty(deliveryOrder.arriveTime)) {
                    holder.tv_four.setText("预计 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.arriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
                } else {
                    holder.tv_four.setText("-");
                }
                // status must be non-null for a string switch; any value other than 10 to 70 in
                // steps of 10 shows the status 80 image.
                switch (deliveryOrder.status) {
                    case "10":
                        holder.iv_status.setImageResource(R.mipmap.img_status10);
                        break;
                    case "20":
                        holder.iv_status.setImageResource(R.mipmap.img_status20);
                        break;
                    case "30":
                        holder.iv_status.setImageResource(R.mipmap.img_status30);
                        break;
                    case "40":
                        holder.iv_status.setImageResource(R.mipmap.img_status40);
                        break;
                    case "50":
                        holder.iv_status.setImageResource(R.mipmap.img_status50);
                        break;
                    case "60":
                        holder.iv_status.setImageResource(R.mipmap.img_status60);
                        break;
                    case "70":
                        holder.iv_status.setImageResource(R.mipmap.img_status70);
                        break;
                    default:
                        holder.iv_status.setImageResource(R.mipmap.img_status80);
                        break;
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeliveryOrderDetailsFragment deliveryOrderDetailsFragment = new DeliveryOrderDetailsFragment();
                        // The two false flags are passed unchanged to the detail fragment's
                        // setData.
                        deliveryOrderDetailsFragment.setData(deliveryOrder.kid, false, false);
                        startFragment(deliveryOrderDetailsFragment);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyDeliveryOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_deliveryorder, parent, false);
            return new MyDeliveryOrderViewHolder(v);
        }
    };

    public class MyDeliveryOrderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_kid;
        ImageView iv_remark;
        TextView tv_remark;
        TextView tv_one;
        TextView tv_two;
        TextView tv_three;
        TextView tv_four;
        ImageView iv_status;

        public MyDeliveryOrderViewHolder(View v) {
            super(v);
            tv_kid = (TextView) v.findViewById(R.id.tv_kid);
            iv_remark = (ImageView) v.findViewById(R.id.iv_remark);
            tv_remark = (TextView) v.findViewById(R.id.tv_remark);
            tv_one = (TextView) v.findViewById(R.id.tv_one);
            tv_two = (TextView) v.findViewById(R.id.tv_two);
            tv_three = (TextView) v.findViewById(R.id.tv_three);
            tv_four = (TextView) v.findViewById(R.id.tv_four);
            iv_status = (ImageView) v.findViewById(R.id.iv_status);
        }
    }

    /**
     * 接口回调
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // Location requests run without the loading dialog; all others show it.
            switch (method) {
                case "/transportOrder/locationDataList"://定位数据，不load
                    break;
                default:
                    showLoadingDialog();
                    break;
            }
        }

        @Override
        public void sucess(String method, String data) {
            // Every success closes dialogs first, including for the location request, which opened
            // none.
            dismissAllDialog();
            switch (method) {
                case "/transportOrder/detail":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // The payload's data field becomes the model; the location request is sent
                        // before refresh, so it is already in flight while the screen fills.
                        mWayBill = HelperManager.getEntityHelper().toEntity(json.getString("data"), WayBillModel.class);
                        mPublicPresenter.transportOrder_locationDataList(mWayBill.kid);
                        refresh();
                    }
                    break;
                case "/transportOrder/locationDataList":
                    json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        JSONObject jsonData = json.get("data") == null ? null : json.getJSONObject("data");
                        // needDrawLines defaults to 1 when either the data object or that field is
                        // missing.
                        mIsDrawEstimatedRoute = jsonData == null || jsonData.get("needDrawLines") == null ? 1 : jsonData.getInteger("needDrawLines");
                        // Without track.locs the map stays hidden and the screen remains a plain
                        // detail page.
                        if (jsonData != null && jsonData.get("track") != null) {
                            JSONObject track = jsonData.getJSONObject("track");
                            if (track != null && track.get("locs") != null) {
                                map.setVisibility(View.VISIBLE);
                                ll_topbar.setVisibility(View.GONE);
                                ll_main.setBackgroundColor(getResources().getColor(R.color.transparent));
                                //初始化滑动监听,以及最大最小高度，滑动距离
                                int marginTopHeight = HelperManager.getAppConfigHelper().getScreenHeight() - HelperManager.getDensityUtil().parsePx(150);//底部保留150dp
                                nsv_root.setMarginTop(marginTopHeight);
                                nsv_root.setMaxMarginTop(nsv_root.getMarginTop());
                                nsv_root.setMinMarginTop(mTopBarHeight);
                                mEmptyHeight = nsv_root.getMarginTop() - mTopBarHeight;
                                //监听ScrollChange
                                nsv_root.setStartControl(true);
                                // The listener fades the top bar and the panel background as the
                                // margin changes.
                                nsv_root.setOnMarginChangeListener(onMarginChangeListener);

                                LinkedList<PointModel> points = HelperManager.getEntityHelper().toListEntity(track.getString("locs"), new TypeReference<LinkedList<PointModel>>() {
                                });
                                // An empty track stops here with a message, after the map and
                                // panel have already been shown.
                                if (points == null || points.size() <= 0) {
                                    showErrorDialog("司机还未发车");
                                    return;
                                } else {
                                    mFirstPoint = new LatLonPoint(points.get(0).latitude, points.get(0).longitude);
                                    mTargetPoint = new LatLonPoint(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude);
                                    // Missing planned coordinates stop processing, so neither the
                                    // start marker nor the path is drawn.
                                    if (mWayBill.startPlaceLatitude == null || mWayBill.startPlaceLongitude == null || mWayBill.endPlaceLatitude == null || mWayBill.endPlaceLongitude == null) {
                                        showErrorDialog("该运单起点或终点坐标有误");
                                        return;
                                    }
                                    mStartPoint = new LatLonPoint(mWayBill.startPlaceLatitude.doubleValue(), mWayBill.startPlaceLongitude.doubleValue());
                                    mEndPoint = new LatLonPoint(mWayBill.endPlaceLatitude.doubleValue(), mWayBill.endPlaceLongitude.doubleValue());

                                    mAMp.addMarker(new MarkerOptions().position(new LatLng(mFirstPoint.getLatitude(), mFirstPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_start)).title("起点"));

                                    // Copies the track into a plain list for drawLine.
                                    List<PointModel> latLngs = new ArrayList<>();
                                    for (int index = 0; index < points.size(); index++) {
                                        PointModel item = points.get(index);
                                        latLngs.add(item);
                                    }
                                    if (latLngs.size() != 0) {
                                        drawLine(latLngs);
                                    }
                                    try {
                                        // The camera centres on the last point at zoom 10, then
                                        // scrolls vertically by 165 dp.
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude), 10f); //将地图移动到实时定位所在的位置
                                        mAMp.moveCamera(cameraUpdate);
                                        mAMp.moveCamera(CameraUpdateFactory.scrollBy(0, HelperManager.getDensityUtil().parsePx(165)));
                                        // Below status 55, the route search, mileage panel, car
                                        // marker and planned end marker are added; otherwise only
                                        // an end marker is placed, chosen below.
                                        if (Integer.parseInt(mWayBill.status) < 55) {
                                            //路程规划
                                            startAnimationProgress();
                                            searchRoute(mTargetPoint, mEndPoint, "sy");
                                            ll_lc.setVisibility(View.VISIBLE);
                                            //增加车图标
                                            mCarMarker = mAMp.addMarker(new MarkerOptions().position(new LatLng(mTargetPoint.getLatitude(), mTargetPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_car)).title("汽车"));
                                            //增加终点
                                            mAMp.addMarker(new MarkerOptions().position(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)).title("终点"));
                                        } else {
                                            ll_lc.setVisibility(View.GONE);
                                            //增加终点
                                            if (jsonData.getInteger("bindDevice") == 1) {
                                                mAMp.addMarker(new MarkerOptions().position(new LatLng(mTargetPoint.getLatitude(), mTargetPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)).title("终点"));
                                            } else {//司机无设备，根据定位最后一个点的距离判断是否到达目的 大于100m判为未到达
                                                // Without a device, if the last point's distanceEnds
                                                // is above 100, the planned end is marked and joined
                                                // to that point; e.g. 250 draws the link, while 80
                                                // marks the last point instead.
                                                if (!TextUtils.isEmpty(points.get(points.size() - 1).distanceEnds) && new BigDecimal(points.get(points.size() - 1).distanceEnds).doubleValue() > 100) {
                                                    mAMp.addMarker(new MarkerOptions().position(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)).title("终点"));
                                                    List<PointModel> lastLine = new ArrayList<>();
                                                    lastLine.add(points.get(points.size() - 1));
                                                    // Whether the link is corrected depends on the last
                                                    // track point's speed, since drawLine checks only
                                                    // the first element.
                                                    PointModel end = new PointModel();
                                                    end.longitude = mEndPoint.getLongitude();
                                                    end.latitude = mEndPoint.getLatitude();
                                                    lastLine.add(end);
                                                    drawLine(lastLine);
                                                } else {
                                                    mAMp.addMarker(new MarkerOptions().position(new LatLng(mTargetPoint.getLatitude(), mTargetPoint.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)).title("终点"));
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // Location failures are silent; other failures close the loading dialog.
            switch (method) {
                case "/transportOrder/locationDataList"://定位数据，不load
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };

    /**
     * 滑动监听
     */
    MyNestedScrollView.OnMarginChangeListener onMarginChangeListener = new MyNestedScrollView.OnMarginChangeListener() {
        @Override
        public void onScrollChanged(int marginTop) {
            float scale = (float) (mEmptyHeight - (marginTop - mTopBarHeight)) / mEmptyHeight;
            // At 0.1 or below the bar is hidden; values above 1 are clamped before use as alpha.
            if (scale <= 0.1) {
                ll_topbar.setVisibility(View.GONE);
            } else if (scale >= 1f) {
                scale = 1.0f;
                ll_topbar.setVisibility(View.VISIBLE);
            } else {
                ll_topbar.setVisibility(View.VISIBLE);
            }
            // The bar and the panel background take the same scale as alpha, so they fade
            // together.
            ll_topbar.setBackgroundColor(QMUIColorHelper.setColorAlpha(getResources().getColor(R.color.white), scale));
            ll_main.setBackgroundColor(QMUIColorHelper.setColorAlpha(getResources().getColor(R.color.bg_activity2), scale));
        }
    };

    @Override
    protected void popBackStack() {
        stopAnimationProgress();
        if (mTraceClient != null) {
            mTraceClient.destroy();
        }
        map.onDestroy();
        super.popBackStack();
    }

    @Override
    public void onResume() {
        // MapView needs the host's resume, pause and save-state calls forwarded to it.
        super.onResume();
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }
}
