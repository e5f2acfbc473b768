/*
 * A form for picking a transport route, a factory and a shipping date, then querying delivery
 * orders for them. The route and factory lists are fetched only when their row is first tapped
 * with no cached list. On success, MyIBaseListener calls the same row's callOnClick, which now
 * finds the list and opens the picker dialog. The query button requires all three choices. A
 * non-empty result builds a WayBillModel from the choices and opens CreateWayBillFragment with the
 * orders. Every request shows a loading dialog, which is dismissed on success or error.
 */
package com.drarilin.customer.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.FactoryModel;
import com.drarilin.customer.model.RouteModel;
import com.drarilin.customer.model.WayBillModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDialogUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import my.function_library.HelperClass.HelperManager;

public class SelectDeliveryOrderFragment extends BaseFragment{
    /**
     * Cached lists. Null or empty means the next tap fetches again.
     */
    private List<RouteModel> mRouteList;
    private List<FactoryModel> mFactoryList;
    /**
     * Current choices, each null until picked. tv_selClick refuses to query while any is null.
     */
    private RouteModel mSelectRooute;
    private FactoryModel mSelectFactory;
    private Date mSelectDate;
    private PublicPresenter mPublicPresenter;
    /**
     * Rebuilt on every non-empty query result and passed to the next screen.
     */
    private WayBillModel mWayBill;

    QMUITopBar topbar;
    LinearLayout ll_route;
    RelativeLayout rl_gc;
    RelativeLayout rl_fhsj;
    TextView tv_route;
    TextView tv_routeCode;
    TextView tv_gc;
    TextView tv_fhsj;
    TextView tv_sel;
    TextView tv_wlzy;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_selectdeliveryorder, null);
        topbar = view.findViewById(R.id.topbar);
        ll_route = view.findViewById(R.id.ll_route);
        tv_route = view.findViewById(R.id.tv_route);
        tv_routeCode = view.findViewById(R.id.tv_routeCode);
        rl_gc = view.findViewById(R.id.rl_gc);
        tv_gc = view.findViewById(R.id.tv_gc);
        rl_fhsj = view.findViewById(R.id.rl_fhsj);
        tv_fhsj = view.findViewById(R.id.tv_fhsj);
        tv_sel = view.findViewById(R.id.tv_sel);
        tv_wlzy = view.findViewById(R.id.tv_wlzy);

        mPublicPresenter=new PublicPresenter(SelectDeliveryOrderFragment.this, getContext(),MyIBaseListener);
        ll_route.setOnClickListener(ll_routeClick);
        rl_gc.setOnClickListener(rl_gcClick);
        rl_fhsj.setOnClickListener(rl_fhsjClick);
        tv_sel.setOnClickListener(tv_selClick);

        init();
        return view;
    }

    public void init() {
        initTopBar();
        // Shows the stored "userCnName" setting, or nothing after the label if it is absent.
        tv_wlzy.setText("物流专员 "+ HelperManager.getAppConfigHelper().getDataString("userCnName",""));
    }

    public void initTopBar(){
        topbar.setTitle("查询交货单").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    View.OnClickListener ll_routeClick=new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The first tap only fetches. The success handler then re-invokes this listener, which
            // takes the else branch. An empty result leaves the list empty, so the next tap
            // fetches again.
            if(null==mRouteList||0==mRouteList.size()) {
                mPublicPresenter.deliveryOrder_routes("");
            } else {
                PublicDialogUtils.showSelRouteDialog(getContext(), mRouteList, new PublicDialogUtils.OnRouteClickListener() {
                    @Override
                    public void onClick(RouteModel route, Dialog dialog) {
                        mSelectRooute=route;
                        // Joins the start and end places with " - ", omitting missing parts. Start
                        // "A" and end "B" give "A - B". Only an end "B" gives " - B". Only a start
                        // "A" gives "A".
                        tv_route.setText((TextUtils.isEmpty(route.startPlace)?"":route.startPlace)+
                                (TextUtils.isEmpty(route.endPlace)?"":" - "+route.endPlace));
                        tv_routeCode.setText(mSelectRooute.code);
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    View.OnClickListener rl_gcClick=new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Same fetch-then-reopen flow as the route row, driven by the "/factory/queryAll"
            // response.
            if(null==mFactoryList||0==mFactoryList.size()) {
                mPublicPresenter.factory_queryAll("");
            } else {
                PublicDialogUtils.showFactoryDialog(getContext(), mFactoryList, new PublicDialogUtils.OnFactoryClickListener() {
                    @Override
                    public void onClick(FactoryModel factory, Dialog dialog) {
                        mSelectFactory=factory;
                        tv_gc.setText(mSelectFactory.factoryCode);
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    View.OnClickListener rl_fhsjClick=new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The picker opens on the previously chosen date, or with none on first use.
            DatePickDialog dialog = PublicDialogUtils.showDatePickDialog(getContext(),null, DateType.TYPE_YMD, mSelectDate, new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    mSelectDate=date;
                    tv_fhsj.setText(HelperManager.getFormatHelper().dateToString(date));
                }
            });
            // Today is formatted and parsed back with the helper's default format, and the result
            // becomes the picker's minimum date.
            dialog.setMinDate(HelperManager.getFormatHelper().stringToDate(HelperManager.getFormatHelper().dateToString(new Date())));
        }
    };

    View.OnClickListener tv_selClick=new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Checks run in order route, factory, date. Only the first missing choice is reported.
            if(null==mSelectRooute) {
                showErrorDialog("请先选择路线");
            } else if(null==mSelectFactory) {
                showErrorDialog("请先选择工厂");
            } else if(null==mSelectDate) {
                showErrorDialog("请先选择发货时间");
            } else {
                // The date is sent in the helper's default string format, with the factory code
                // and route code.
                mPublicPresenter.deliveryOrder_queryFromSap(mSelectFactory.factoryCode,mSelectRooute.code,HelperManager.getFormatHelper().dateToString(mSelectDate));
            }
        }
    };

    IBaseListener MyIBaseListener=new IBaseListener() {

        @Override
        public void before(String method) {
            // Shown for every request, unlike the carrier list.
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            dismissAllDialog();
            CreateWayBillFragment createWayBillFragment;
            JSONObject json;
            LinkedList<DeliveryOrderModel> deliveryOrderList;
            switch (method){
                case "/deliveryOrder/routes":
                    json=JsonResultUtils.parseJson(data);
                    if(null!=json){
                        // A null parse result does nothing beyond closing the loading dialog.
                        mRouteList=HelperManager.getEntityHelper().toListEntity(json.getString("data"),new TypeReference<LinkedList<RouteModel>>(){});
                        if(null!=mRouteList&&0!=mRouteList.size()) {
                            // Re-enters ll_routeClick now that mRouteList is filled, opening the
                            // route picker.
                            ll_route.callOnClick();
                        } else {
                            showErrorDialog("未找到可用的运输路线");
                        }
                    }
                    break;
                case "/factory/queryAll":
                    json=JsonResultUtils.parseJson(data);
                    if(null!=json){
                        mFactoryList=HelperManager.getEntityHelper().toListEntity(json.getString("data"),new TypeReference<LinkedList<FactoryModel>>(){});
                        if(null!=mFactoryList&&0!=mFactoryList.size()) {
                            rl_gc.callOnClick();
                        } else {
                            showErrorDialog("未找到工厂数据");
                        }
                    }
                    break;
                case "/deliveryOrder/queryFromSap":
                    json=JsonResultUtils.parseJson(data);
                    if(null!=json){
                        deliveryOrderList=HelperManager.getEntityHelper().toListEntity(json.getString("data"),new TypeReference<LinkedList<DeliveryOrderModel>>(){});
                        if(null!=deliveryOrderList&&0!=deliveryOrderList.size()){
                            mWayBill=new WayBillModel();
                            // The route fields copy the chosen route, and the description uses the
                            // same join as the route label.
                            mWayBill.transportationRouteId=mSelectRooute.id;
                            mWayBill.transportationRouteCode=mSelectRooute.code;
                            mWayBill.transportationRouteDesc=(TextUtils.isEmpty(mSelectRooute.startPlace)?"":mSelectRooute.startPlace)+
                                    (TextUtils.isEmpty(mSelectRooute.endPlace)?"":" - "+mSelectRooute.endPlace);
                            // Uses an explicit pattern, so the time part is always midnight of the
                            // chosen day.
                            mWayBill.deliveryDate=HelperManager.getFormatHelper().dateToString(mSelectDate, "yyyy-MM-dd 00:00:00");
                            createWayBillFragment=new CreateWayBillFragment();
                            // Data is handed over before startFragment so the new screen has it
                            // when it is shown.
                            createWayBillFragment.setData(deliveryOrderList,mWayBill,mSelectFactory);
                            startFragment(createWayBillFragment);
                        } else {
                            showErrorDialog("未查到交货单数据");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // Failures only close the dialog. Cached lists and choices stay as they were.
            dismissAllDialog();
        }
    };
}
