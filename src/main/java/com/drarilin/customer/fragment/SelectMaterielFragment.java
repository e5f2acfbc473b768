/*
 * Collects a delivery route, ship date, factory, optional MRP range, storage location and, in
 * direct-sale mode, a customer, then queries materials and opens a MaterielFragment with the
 * result. Each picker's click listener either requests its list through the shared PublicPresenter
 * or, once the list is cached in a field, shows a selection dialog. The network callback stores
 * the parsed list and re-fires the same listener with callOnClick, so one tap fetches and the
 * re-entry shows the dialog. Choosing an upstream value clears the cached lists and selections
 * that depend on it, so they are fetched again with the new inputs.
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
import com.drarilin.customer.model.CustomerModel;
import com.drarilin.customer.model.FactoryModel;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.model.MrpModel;
import com.drarilin.customer.model.RouteModel;
import com.drarilin.customer.model.WarehouseModel;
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

/**
 * setData must be called before the view is created, because init reads mType during onCreateView
 * to pick the mode.
 */
public class SelectMaterielFragment extends BaseFragment {
    QMUITopBar topbar;
    LinearLayout ll_root;
    LinearLayout ll_route;
    TextView tv_route;
    TextView tv_routeCode;
    LinearLayout ll_fhsj;
    TextView tv_fhsj;
    RelativeLayout rl_gc;
    TextView tv_gc;
    RelativeLayout rl_mrp;
    TextView tv_mrp;
    RelativeLayout rl_kcdd;
    TextView tv_kcdd;
    LinearLayout ll_khxx;
    TextView tv_customer;
    TextView tv_sel;
    TextView tv_wlzy;

    /**
     * Created in onCreateView with MyIBaseListener as its callback, so every request below reports
     * back through that listener's url switch.
     */
    private PublicPresenter mPublicPresenter;
    /**
     * A null or empty type blocks the whole screen; any non-empty value other than the transfer
     * key is treated as direct sale.
     */
    private String mType;//materiel_type_zc:转储 其他:直销
    private List<RouteModel> mRouteList;//所有路线信息
    /**
     * Kept until another route is picked; the route code feeds both the customer query and the
     * material query.
     */
    private RouteModel mSelectRooute;//已选择的路线
    /**
     * The date is never cleared by the cascade methods, so it survives changes of factory or
     * route.
     */
    private Date mSelectDate;//已选择的时间
    private List<FactoryModel> mFactoryList;//所有工厂信息
    private FactoryModel mSelectFactory;//已选择的工厂
    private List<MrpModel> mMrpList;//所有Mrp区域信息
    private MrpModel mSelectMrp;//选择的Mrp区域
    private List<WarehouseModel> mWarehouseList;//所有库存地点信息
    private WarehouseModel mSelectWarehouse;//已选择的库存地点
    private List<CustomerModel> mCustomerList;//所有客户信息
    private CustomerModel mSelectCustomer;//已选择的客户

    /**
     * Binds every view before init runs, because init and the listeners dereference these fields
     * without null checks.
     */
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_selectmateriel, null);
        topbar = view.findViewById(R.id.topbar);
        ll_root = view.findViewById(R.id.ll_root);
        ll_route = view.findViewById(R.id.ll_route);
        tv_route = view.findViewById(R.id.tv_route);
        tv_routeCode = view.findViewById(R.id.tv_routeCode);
        ll_fhsj = view.findViewById(R.id.ll_fhsj);
        tv_fhsj = view.findViewById(R.id.tv_fhsj);
        rl_gc = view.findViewById(R.id.rl_gc);
        tv_gc = view.findViewById(R.id.tv_gc);
        rl_mrp = view.findViewById(R.id.rl_mrp);
        tv_mrp = view.findViewById(R.id.tv_mrp);
        rl_kcdd = view.findViewById(R.id.rl_kcdd);
        tv_kcdd = view.findViewById(R.id.tv_kcdd);
        ll_khxx = view.findViewById(R.id.ll_khxx);
        tv_customer = view.findViewById(R.id.tv_customer);
        tv_sel = view.findViewById(R.id.tv_sel);
        tv_wlzy = view.findViewById(R.id.tv_wlzy);
        // The presenter is built here rather than at field initialisation, since it needs a live
        // context and the already-initialised listener field.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        ll_route.setOnClickListener(ll_routeClick);
        ll_fhsj.setOnClickListener(ll_fhsjClick);
        rl_gc.setOnClickListener(rl_gcClick);
        rl_mrp.setOnClickListener(rl_mrpClick);
        rl_kcdd.setOnClickListener(rl_kcddClick);
        ll_khxx.setOnClickListener(ll_khxxClick);
        tv_sel.setOnClickListener(tv_selClick);
        init();
        return view;
    }

    /**
     * The root stays hidden until refresh runs, and refresh is only reached when a type was
     * supplied, so a missing type leaves just the error dialog and the top bar.
     */
    public void init() {
        ll_root.setVisibility(View.GONE);
        initTopBar();
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入直销或转储");
        } else {
            ll_khxx.setVisibility(View.GONE);
            rl_mrp.setVisibility(View.GONE);
            if ("materiel_type_zc".equals(mType)) {
                topbar.setTitle("查询物料-转储").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                rl_mrp.setVisibility(View.VISIBLE);
            } else {
                topbar.setTitle("查询物料-直销").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                ll_khxx.setVisibility(View.VISIBLE);
            }
            // Reads the signed-in user's display name from app config, falling back to an empty
            // string when it is absent.
            tv_wlzy.setText("物流专员 " + HelperManager.getAppConfigHelper().getDataString("userCnName", ""));
            refresh();
        }
    }

    //刷新
    @Override
    public void refresh() {
        // Only reveals the form; it does not reload any cached list.
        ll_root.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the mode without touching the views, so it only takes effect on the next init call.
     */
    public void setData(String type) {
        this.mType = type;
    }

    //初始化顶栏
    public void initTopBar() {
        topbar.setTitle("");
        // Pops this fragment off the back stack; nothing is saved, so all selections are lost.
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    //点击线路监听
    View.OnClickListener ll_routeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty list counts the same as null, so an earlier empty response is requested
            // again on the next tap instead of opening an empty dialog.
            if (mRouteList == null || mRouteList.size() == 0) {
                mPublicPresenter.deliveryOrder_routes("");
            } else {
                PublicDialogUtils.showSelRouteDialog(getContext(), mRouteList, new PublicDialogUtils.OnRouteClickListener() {
                    @Override
                    public void onClick(RouteModel select, Dialog dialog) {
                        mSelectRooute = select;
                        // Missing start or end places show as blank around the dash, for example a
                        // null start and end "B" displays " - B".
                        tv_route.setText((TextUtils.isEmpty(select.startPlace) ? "" : select.startPlace) + " - " + (TextUtils.isEmpty(select.endPlace) ? "" : select.endPlace));
                        tv_routeCode.setText(mSelectRooute.code);
                        // The customer list depends on the route, so a new route drops the cached
                        // customers and the chosen customer.
                        clearCustomer();
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    //点击发货时间监听
    View.OnClickListener ll_fhsjClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current selection so the picker opens on it; on a first tap mSelectDate
            // is null.
            DatePickDialog datePickDialog = PublicDialogUtils.showDatePickDialog(getContext(), null, DateType.TYPE_YMD, mSelectDate, new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    mSelectDate = date;
                    tv_fhsj.setText(HelperManager.getFormatHelper().dateToString(date));
                }
            });
            // The minimum is today's date turned into the format helper's string and parsed back,
            // so earlier days cannot be chosen.
            datePickDialog.setMinDate(HelperManager.getFormatHelper().stringToDate(HelperManager.getFormatHelper().dateToString(new Date())));
        }
    };

    //点击工厂监听
    View.OnClickListener rl_gcClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The factory list has no upstream dependency, so once loaded it is reused for the
            // life of the fragment.
            if (mFactoryList == null || mFactoryList.size() == 0) {
                mPublicPresenter.factory_queryAll("");
            } else {
                PublicDialogUtils.showFactoryDialog(getContext(), mFactoryList, new PublicDialogUtils.OnFactoryClickListener() {
                    @Override
                    public void onClick(FactoryModel select, Dialog dialog) {
                        mSelectFactory = select;
                        tv_gc.setText(mSelectFactory.factoryCode);
                        // MRP ranges and storage locations are queried by factory code and
                        // customers by factory too, so all three caches and selections are reset
                        // to force fresh queries.
                        clearMrp();
                        clearWarehouse();
                        clearCustomer();
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    //点击Mrp监听
    View.OnClickListener rl_mrpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guarding on the factory prevents a null dereference when building the MRP request
            // below.
            if (mSelectFactory == null) {
                showErrorDialog("请先选择工厂");
            } else {
                if (mMrpList == null || mMrpList.size() == 0) {
                    // The response comes back to MyIBaseListener, which stores mMrpList and calls
                    // this listener again to open the dialog.
                    mPublicPresenter.deliveryOrder_sap_queryDumpMrpRange(mSelectFactory.factoryCode);
                } else {
                    PublicDialogUtils.showMrpDialog(getContext(), mMrpList, new PublicDialogUtils.OnMrpClickListener() {
                        @Override
                        public void onClick(MrpModel select, Dialog dialog) {
                            // Picking an MRP range clears nothing else, since no other query in
                            // this screen depends on it.
                            mSelectMrp = select;
                            tv_mrp.setText(mSelectMrp.mrpRange);
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    //点击库存地点监听
    View.OnClickListener rl_kcddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectFactory == null) {
                showErrorDialog("请先选择工厂");
            } else {
                if (mWarehouseList == null || mWarehouseList.size() == 0) {
                    // Queries storage locations for the chosen factory with fixed paging and
                    // filter arguments; the result returns under the warehouse page URL.
                    mPublicPresenter.warehouse_page("1", "3000", mSelectFactory.factoryCode, null, null, "10");
                } else {
                    PublicDialogUtils.showWarehouseDialog(getContext(), mWarehouseList, new PublicDialogUtils.OnWarehouseClickListener() {
                        @Override
                        public void onClick(WarehouseModel select, Dialog dialog) {
                            mSelectWarehouse = select;
                            tv_kcdd.setText(mSelectWarehouse.code);
                            // Customers are queried by storage location code, so changing it
                            // invalidates the cached customer list.
                            clearCustomer();
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    //点击客户信息监听
    View.OnClickListener ll_khxxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in the order route, factory, storage location, and only the first
            // missing one is reported.
            if (mSelectRooute == null) {
                showErrorDialog("请先选择路线");
            } else {
                if (mSelectFactory == null) {
                    showErrorDialog("请先选择工厂");
                } else {
                    if (mSelectWarehouse == null) {
                        showErrorDialog("请先选择库存地点");
                    } else {
                        if (mCustomerList == null || mCustomerList.size() == 0) {
                            // All three upstream selections are non-null here, which the nested
                            // checks above guarantee.
                            mPublicPresenter.deliveryOrder_sap_queryCustomer(mSelectFactory.factoryCode, mSelectFactory.factoryCode, mSelectRooute.code, mSelectWarehouse.code);
                        } else {
                            PublicDialogUtils.showCustomerDialog(getContext(), mCustomerList, new PublicDialogUtils.OnCustomerClickListener() {
                                @Override
                                public void onClick(CustomerModel select, Dialog dialog) {
                                    mSelectCustomer = select;
                                    tv_customer.setText(mSelectCustomer.customerName);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    //点击查询监听
    View.OnClickListener tv_selClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation follows the on-screen order and stops at the first gap, so a user missing
            // both route and date sees only the route message.
            if (mSelectRooute == null) {
                showErrorDialog("请先选择路线");
            } else {
                if (mSelectDate == null) {
                    showErrorDialog("请先选择发货时间");
                } else {
                    if (mSelectFactory == null) {
                        showErrorDialog("请先选择工厂");
                    } else {
                        // The MRP requirement applies only while its row is visible, that is in
                        // transfer mode.
                        if (rl_mrp.getVisibility() == View.VISIBLE && mSelectMrp == null) {
                            showErrorDialog("请先选择MRP区域");
                        } else {
                            if (mSelectWarehouse == null) {
                                showErrorDialog("请先选择库存地点");
                            } else {
                                // Likewise the customer is required only in direct-sale mode where
                                // its row is shown.
                                if (ll_khxx.getVisibility() == View.VISIBLE && mSelectCustomer == null) {
                                    showErrorDialog("请先选择客户信息");
                                } else {
                                    // With no MRP range chosen the factory code is sent in its
                                    // place, and a missing customer is sent as an empty string, so
                                    // in direct-sale mode with factory F the second argument is F.
                                    mPublicPresenter.deliveryOrder_sap_queryMaterial(mSelectFactory.factoryCode, mSelectMrp == null ? mSelectFactory.factoryCode : mSelectMrp.mrpRange, mSelectRooute.code, mSelectCustomer == null ? "" : mSelectCustomer.customerCode, mSelectWarehouse.code);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    //清空Mrp信息
    public void clearMrp() {
        // Nulling the list, not just the selection, makes the next tap on the MRP row issue a new
        // request.
        mMrpList = null;
        mSelectMrp = null;
        tv_mrp.setText("");
    }

    //清空库存地点信息
    public void clearWarehouse() {
        // Same pattern as clearMrp, forcing a refetch of storage locations for the current
        // factory.
        mWarehouseList = null;
        mSelectWarehouse = null;
        tv_kcdd.setText("");
    }

    //清空客户信息
    public void clearCustomer() {
        // Same pattern again; called by route, factory and storage location changes because the
        // customer query uses all three.
        mCustomerList = null;
        mSelectCustomer = null;
        tv_customer.setText("");
    }

    //网络请求回调
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String url) {
            // Every request shows a loading dialog, which both sucess and error dismiss before
            // doing anything else.
            showLoadingDialog();
        }

        @Override
        public void sucess(String url, String message) {
            dismissAllDialog();
            // Dispatches on the request path; each branch parses the response's data field into a
            // list of the matching model type.
            switch (url) {
                case "/deliveryOrder/routes"://路线
                    JSONObject json_routes = JsonResultUtils.parseJson(message);
                    // When parseJson returns null nothing is shown beyond the dismissed loader and
                    // the list stays unset, so the next tap retries.
                    if (json_routes != null) {
                        mRouteList = HelperManager.getEntityHelper().toListEntity(json_routes.getString("data"), new TypeReference<LinkedList<RouteModel>>() {
                        });
                        // An empty result shows an error and leaves the list empty, which the
                        // click listener treats as not loaded.
                        if (mRouteList == null || mRouteList.size() == 0) {
                            showErrorDialog("未找到可用的运输路线");
                        } else {
                            // Re-entering the route listener now finds a non-empty list and opens
                            // the selection dialog instead of requesting again.
                            ll_route.callOnClick();
                        }
                    }
                    break;
                case "/factory/queryAll"://工厂
                    JSONObject json_queryAll = JsonResultUtils.parseJson(message);
                    if (json_queryAll != null) {
                        mFactoryList = HelperManager.getEntityHelper().toListEntity(json_queryAll.getString("data"), new TypeReference<LinkedList<FactoryModel>>() {
                        });
                        if (mFactoryList == null || mFactoryList.size() == 0) {
                            showErrorDialog("未找到工厂数据");
                        } else {
                            // Same re-entry pattern, this time opening the factory dialog.
                            rl_gc.callOnClick();
                        }
                    }
                    break;
                case "/deliveryOrder/sap/queryDumpMrpRange"://MRP
                    JSONObject json_queryDumpMrpRange = JsonResultUtils.parseJson(message);
                    if (json_queryDumpMrpRange != null) {
                        mMrpList = HelperManager.getEntityHelper().toListEntity(json_queryDumpMrpRange.getString("data"), new TypeReference<LinkedList<MrpModel>>() {
                        });
                        if (mMrpList == null || mMrpList.size() == 0) {
                            showErrorDialog("未找到Mrp区域数据");
                        } else {
                            // Re-fires the MRP listener; the factory is still selected, so its
                            // guard passes and the dialog opens.
                            rl_mrp.callOnClick();
                        }
                    }
                    break;
                case "/warehouse/page"://库存地点
                    JSONObject json_page = JsonResultUtils.parseJson(message);
                    if (json_page != null) {
                        mWarehouseList = HelperManager.getEntityHelper().toListEntity(json_page.getString("data"), new TypeReference<LinkedList<WarehouseModel>>() {
                        });
                        if (mWarehouseList == null || mWarehouseList.size() == 0) {
                            showErrorDialog("未找到库存地点数据");
                        } else {
                            // Re-fires the storage location listener, which then opens the dialog
                            // from the new list.
                            rl_kcdd.callOnClick();
                        }
                    }
                    break;
                case "/deliveryOrder/sap/queryCustomer"://客户信息
                    JSONObject json_queryCustomer = JsonResultUtils.parseJson(message);
                    if (json_queryCustomer != null) {
                        mCustomerList = HelperManager.getEntityHelper().toListEntity(json_queryCustomer.getString("data"), new TypeReference<LinkedList<CustomerModel>>() {
                        });
                        if (mCustomerList == null || mCustomerList.size() == 0) {
                            showErrorDialog("未找到客户信息");
                        } else {
                            // Re-fires the customer listener, which passes its three checks again
                            // and shows the dialog.
                            ll_khxx.callOnClick();
                        }
                    }
                    break;
                case "/deliveryOrder/sap/queryMaterial"://物料查询
                    JSONObject json_queryMaterial = JsonResultUtils.parseJson(message);
                    if (json_queryMaterial != null) {
                        // The material list is not cached in a field, so every tap on the query
                        // button issues a new request.
                        List<MaterielModel> materiels = HelperManager.getEntityHelper().toListEntity(json_queryMaterial.getString("data"), new TypeReference<LinkedList<MaterielModel>>() {
                        });
                        if (materiels == null || materiels.size() == 0) {
                            showErrorDialog("未查到物料信息");
                        } else {
                            MaterielFragment fragment = new MaterielFragment();
                            // Passes the same values that were sent with the query, including the
                            // factory-code fallback for MRP, but here a missing customer becomes
                            // null rather than an empty string.
                            fragment.setData(mType, materiels, mSelectDate, mSelectFactory.factoryCode, mSelectMrp == null ? mSelectFactory.factoryCode : mSelectMrp.mrpRange, mSelectRooute.code, mSelectWarehouse.code, mSelectCustomer == null ? null : mSelectCustomer.customerCode);
                            startFragment(fragment);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void error(String url, Exception error) {
            // Failures only close the loader; cached lists are unchanged, so the user can tap
            // again to retry.
            dismissAllDialog();
        }
    };
}
