/*
 * Lets the user confirm and save a waybill built from delivery orders handed in through setData
 * before the view is created. init groups those orders into pickup rows by warehouse code and
 * receive rows by receiver code, shows each group in its own list, and asks the presenter for
 * vehicle types. Click handlers and pickers write the user's choices straight into mWayBill. The
 * create handler checks the form, copies each row's time back onto every order that shares its
 * code, then sends the serialized waybill. MyIBaseListener handles both server replies by path:
 * the vehicle type list fills the picker arrays, and a successful save pops back to
 * SelectDeliveryOrderFragment.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drarilin.customer.R;
import com.drarilin.customer.control.WheelView;
import com.drarilin.customer.model.CarTypeModel;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.WayBillModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDialogUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.BaseEntity;

public class ConfirmCreateWayBillFragment extends BaseFragment {
    QMUITopBar topbar;
    //承运商控件
    LinearLayout ll_carrier;
    TextView tv_carrierName;
    //车辆类型控件
    LinearLayout ll_cllx;
    TextView tv_cllx;
    //运输方式控件
    LinearLayout ll_ysfs;
    TextView tv_ysfs;
    /**
     * Forwarder row. It stays hidden unless transport code "20" or "30" is chosen, and its text is
     * saved as exportCost or airliftCost.
     */
    LinearLayout ll_yshd;
    EditText et_yshd;
    //发货时间
    LinearLayout ll_fhsj;
    TextView tv_fhsj;
    //运单标签
    LinearLayout ll_orderFlag;
    TextView tv_orderFlag;

    EditText et_remark;
    //提货信息
    RecyclerView rv_thxx;
    //送达信息
    RecyclerView rv_sdxx;

    TextView tv_create;

    private PublicPresenter mPublicPresenter;
    /**
     * Request code passed to startFragmentForResult for the carrier picker and matched again in
     * onFragmentResult.
     */
    private final int Result_SelectCarrierFragment = 1;
    /**
     * Parallel arrays with vehicleTypeName at index i and kid at the same index. They stay null
     * until the "/vehicleType/list" reply arrives, and ll_cllxClick refuses to open while they are
     * null or empty.
     */
    public String[] mVehicleTypeName;
    public String[] mVehicleTypeId;
    /**
     * Set only by setData. Every handler writes into it directly, so it must be non-null before
     * the view is built.
     */
    private WayBillModel mWayBill;
    /**
     * One row per distinct warehouseCode. The first delivery order with that code supplies
     * factoryCode, name and date, and later orders with the same code add nothing.
     */
    private List<Warehouse> mWarehouseRows = new LinkedList<>();
    /**
     * One row per distinct receiveCode. Its date is the latest non-empty arriveTime among the
     * orders sharing that code.
     */
    private List<ReceiveWarehouse> mReceiveWarehouseows = new LinkedList<>();

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_confirmcreatewaybill, null);
        topbar = view.findViewById(R.id.topbar);
        ll_carrier = view.findViewById(R.id.ll_carrier);
        tv_carrierName = view.findViewById(R.id.tv_carrierName);
        tv_cllx = view.findViewById(R.id.tv_cllx);
        ll_ysfs = view.findViewById(R.id.ll_ysfs);
        tv_ysfs = view.findViewById(R.id.tv_ysfs);
        ll_yshd = view.findViewById(R.id.ll_yshd);
        et_yshd = view.findViewById(R.id.et_yshd);
        et_remark = view.findViewById(R.id.et_remark);
        rv_thxx = view.findViewById(R.id.rv_thxx);
        rv_sdxx = view.findViewById(R.id.rv_sdxx);
        tv_create = view.findViewById(R.id.tv_create);

        ll_cllx = view.findViewById(R.id.ll_cllx);

        ll_fhsj = view.findViewById(R.id.ll_fhsj);
        tv_fhsj = view.findViewById(R.id.tv_fhsj);

        ll_orderFlag = view.findViewById(R.id.ll_orderFlag);
        tv_orderFlag = view.findViewById(R.id.tv_orderFlag);

        // The presenter reports its calls to MyIBaseListener, which shows and hides the loading
        // dialog and fills vehicle types or finishes the save.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        ll_carrier.setOnClickListener(ll_carrierClick);
        ll_ysfs.setOnClickListener(ll_ysfsClick);
        tv_create.setOnClickListener(tv_createClick);

        ll_cllx.setOnClickListener(ll_cllxClick);

        ll_fhsj.setOnClickListener(ll_fhsjClick);
        ll_orderFlag.setOnClickListener(ll_orderFlagClick);
        // Runs last because it uses the views and adapters bound above and starts the vehicle type
        // request.
        init();
        return view;
    }

    public void init() {
        initTopBar();

        // Both rows start hidden because no transport type is chosen yet. ll_ysfsClick shows them
        // depending on the chosen code.
        ll_yshd.setVisibility(View.GONE);
        ll_cllx.setVisibility(View.GONE);

        // Without a waybill the method stops here, so both lists stay empty and vehicle types are
        // never requested.
        if (mWayBill == null) {
            showErrorDialog("请传入运单数据");
            return;
        } else {
            tv_fhsj.setText(mWayBill.deliveryDate);
        }

        //提货列表(提货地、提货时间)
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Each list is bound to its adapter before rows exist, and setData below supplies the
        // rows.
        rv_thxx.setLayoutManager(manager);
        rv_thxx.setAdapter(mWarehouseAdapter);
        //添加分割线
        rv_thxx.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Nested scrolling is turned off so the lists scroll with the enclosing page.
        rv_thxx.setNestedScrollingEnabled(false);

        //送达列表
        LinearLayoutManager receiveWarehouseManager = new LinearLayoutManager(getContext());
        rv_sdxx.setLayoutManager(receiveWarehouseManager);
        rv_sdxx.setAdapter(mReceiveWarehouseAdapter);
        //添加分割线
        rv_sdxx.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        rv_sdxx.setNestedScrollingEnabled(false);


        // Example: orders A(W1 to R1, 10:00), B(W1 to R2) and C(W2 to R1, 12:00) give pickup rows
        // W1 and W2 and receive rows R1 and R2. R1 ends at 12:00 because C is later than A, and W1
        // keeps A's take time.
        for (DeliveryOrderModel model : mWayBill.deliveryOrders) {
            // Finds a row whose "code" field equals the order's warehouse code. A result of -1
            // means no row has it yet.
            int index = HelperManager.getEntityHelper().indexOf(mWarehouseRows, "code", model.warehouseCode);
            if (index == -1) {
                Warehouse warehouse = new Warehouse();
                warehouse.factoryCode = model.factoryCode;
                warehouse.code = model.warehouseCode;
                warehouse.name = model.warehouseName;
                warehouse.date = model.takeDeliveryTime;
                mWarehouseRows.add(warehouse);
            }

            // Same lookup for receivers. Unlike pickup rows, an existing receive row can still
            // change its time below.
            index = HelperManager.getEntityHelper().indexOf(mReceiveWarehouseows, "code", model.receiveCode);
            if (index == -1) {
                ReceiveWarehouse receiveWarehouse = new ReceiveWarehouse();
                receiveWarehouse.code = model.receiveCode;
                receiveWarehouse.name = model.receiveName;
                receiveWarehouse.date = model.arriveTime;
                mReceiveWarehouseows.add(receiveWarehouse);
            } else {
                ReceiveWarehouse receiveWarehouse = mReceiveWarehouseows.get(index);
                //如果时间没有值，以这个运单时间为基准
                if (TextUtils.isEmpty(receiveWarehouse.date)) {
                    receiveWarehouse.date = model.arriveTime;
                }

                //如果新的时间比现在值，则设置为新的时间
                if (!TextUtils.isEmpty(model.arriveTime)) {
                    // rowTime holds the row's current value and orderTime this order's time. The row
                    // moves forward only when this order is later.
                    long rowTime = HelperManager.getFormatHelper().stringToDate(receiveWarehouse.date, "yyyy-MM-dd HH:mm:ss").getTime();
                    long orderTime = HelperManager.getFormatHelper().stringToDate(model.arriveTime, "yyyy-MM-dd HH:mm:ss").getTime();
                    if (rowTime < orderTime) {
                        receiveWarehouse.date = model.arriveTime;
                    }
                }
            }
        }

        // Hands the built lists to the adapters. Later edits to a row's date change these same
        // objects, so tv_createClick reads what the pickers set.
        mWarehouseAdapter.setData(mWarehouseRows);
        mWarehouseAdapter.notifyDataSetChanged();

        mReceiveWarehouseAdapter.setData(mReceiveWarehouseows);
        mReceiveWarehouseAdapter.notifyDataSetChanged();

        // Asked for after the lists are built. The reply arrives in MyIBaseListener.sucess under
        // "/vehicleType/list".
        mPublicPresenter.vehicleType_list();
    }

    public void initTopBar() {
        topbar.setTitle("确认创建运单")
                .setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // The back button only pops this fragment and sets no result.
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Keeps the caller's object itself, not a copy, so every choice made on this screen changes
     * that object. It must be called before onCreateView, or init shows an error.
     */
    public void setData(WayBillModel wayBill) {
        mWayBill = wayBill;
    }

    /**
     * Only RESULT_OK replies are used, so a cancelled carrier pick leaves the earlier carrier in
     * place.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {//返回码判断。
            switch (requestCode) {
                case Result_SelectCarrierFragment:
                    mWayBill.carrierId = data.getStringExtra("carrierId");
                    mWayBill.carrierCode = data.getStringExtra("carrierCode");
                    mWayBill.carrierName = data.getStringExtra("carrierName");
                    // The label text, not carrierId, is what tv_createClick checks to decide
                    // whether a carrier was chosen.
                    tv_carrierName.setText(mWayBill.carrierName);
                    break;
                default:
                    break;
            }
        }
    }

    View.OnClickListener ll_carrierClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new picker opens on each click, and its answer comes back through onFragmentResult
            // under Result_SelectCarrierFragment.
            SelectCarrierFragment selectCarrierFragment = new SelectCarrierFragment();
            startFragmentForResult(selectCarrierFragment, Result_SelectCarrierFragment);
        }
    };

    View.OnClickListener ll_ysfsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // items and values pair by index, so choosing "海运" returns value "20". The wheel opens
            // at index 0.
            String[] items = new String[]{"汽运", "海运", "空运", "自提", "快递"};
            String[] values = new String[]{"10", "20", "30", "40", "50"};
            PublicDialogUtils.showWheelDialog(getContext(), items, values, 0, new PublicDialogUtils.OnWheelClickListener() {
                @Override
                public void onClick(WheelView wv_content, String text, String value, int position) {
                    mWayBill.transportType = value;

                    // Clears the forwarder text so a value typed for one mode is not saved under
                    // another.
                    et_yshd.setText("");

                    // Only code "10" asks for a vehicle type. Any other mode clears the chosen
                    // type, so switching back to "10" needs a fresh pick before saving.
                    if ("10".equals(value)) {
                        ll_cllx.setVisibility(View.VISIBLE);
                    } else {
                        mWayBill.vehicleTypeId = null;
                        mWayBill.vehicleTypeName = null;
                        tv_cllx.setText("");
                        ll_cllx.setVisibility(View.GONE);
                    }

                    // "10", "40" and "50" need no forwarder. "20" and "30" set a hint that
                    // tv_createClick also shows as the error when the field is empty.
                    if ("10".equals(value) || "40".equals(value) || "50".equals(value)) {
                        ll_yshd.setVisibility(View.GONE);
                    } else if ("20".equals(value)) {
                        et_yshd.setHint("请输入远洋货代");
                        ll_yshd.setVisibility(View.VISIBLE);
                    } else if ("30".equals(value)) {
                        et_yshd.setHint("请输入航空货代");
                        ll_yshd.setVisibility(View.VISIBLE);
                    }

                    // Set last. tv_createClick treats a non-empty label as proof that a transport
                    // type was chosen.
                    tv_ysfs.setText(text);
                }
            });
        }
    };

    View.OnClickListener tv_createClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in this order and stop at the first failure with one dialog. All of them
            // read on-screen labels or visibility except the delivery date, which is read from
            // mWayBill.
            if (TextUtils.isEmpty(tv_orderFlag.getText().toString())) {
                showErrorDialog("请选择运单标签");
            } else if (TextUtils.isEmpty(tv_carrierName.getText().toString())) {
                showErrorDialog("请选择承运商");
            } else if (TextUtils.isEmpty(tv_ysfs.getText().toString())) {
                showErrorDialog("请选择运输方式");
            } else if (ll_yshd.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_yshd.getText().toString())) {
                showErrorDialog(et_yshd.getHint().toString());
            } else if (ll_cllx.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tv_cllx.getText().toString())) {
                showErrorDialog("请选择车辆类型");
            } else if (TextUtils.isEmpty(mWayBill.deliveryDate)) {
                showErrorDialog("请选择发货时间");
            } else {
                //遍历提货信息
                Iterator iterator = mWarehouseRows.iterator();
                while (iterator.hasNext()) {
                    Warehouse warehouse = (Warehouse) iterator.next();
                    if (TextUtils.isEmpty(warehouse.date)) {
                        showErrorDialog("请选择提货时间");
                        return;
                    }
                }

                //遍历送达信息
                iterator = mReceiveWarehouseows.iterator();
                while (iterator.hasNext()) {
                    ReceiveWarehouse warehouse = (ReceiveWarehouse) iterator.next();
                    if (TextUtils.isEmpty(warehouse.date)) {
                        showErrorDialog("请选择送达时间");
                        return;
                    }
                }

                // Both costs are cleared first and then at most one is set. With transport "30"
                // and forwarder text "X", airliftCost is "X" and exportCost is "".
                mWayBill.airliftCost = "";
                mWayBill.exportCost = "";
                if ("20".equals(mWayBill.transportType)) {
                    mWayBill.exportCost = et_yshd.getText().toString();
                } else if ("30".equals(mWayBill.transportType)) {
                    mWayBill.airliftCost = et_yshd.getText().toString();
                }
                mWayBill.remark = et_remark.getText().toString();

                //遍历提货和送达
                for (DeliveryOrderModel model : mWayBill.deliveryOrders) {
                    int index = HelperManager.getEntityHelper().indexOf(mWarehouseRows, "code", model.warehouseCode);
                    if (index != -1) {
                        Warehouse warehouse = mWarehouseRows.get(index);
                        model.takeDeliveryTime = warehouse.date;
                    }

                    index = HelperManager.getEntityHelper().indexOf(mReceiveWarehouseows, "code", model.receiveCode);
                    if (index != -1) {
                        ReceiveWarehouse warehouse = mReceiveWarehouseows.get(index);
                        model.arriveTime = warehouse.date;
                    }
                }

                // The whole waybill, including the updated orders, is serialized into the request
                // body. before() shows the loading dialog while it runs.
                String body = HelperManager.getEntityHelper().toString(mWayBill);
                mPublicPresenter.transportOrder_save(body);
            }
        }
    };

    View.OnClickListener ll_cllxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also shown while the vehicle type reply is still pending, because the arrays are
            // null until then.
            if (mVehicleTypeName == null || mVehicleTypeName.length == 0) {
                showErrorDialog("暂无可选的车辆类型");
                return;
            }

            // An initial position of -1 is passed here, unlike the 0 used by the other wheel
            // pickers.
            PublicDialogUtils.showWheelDialog(getContext(), mVehicleTypeName, mVehicleTypeId, -1, new PublicDialogUtils.OnWheelClickListener() {
                @Override
                public void onClick(WheelView wv_content, String text, String value, int position) {
                    mWayBill.vehicleTypeId = value;
                    mWayBill.vehicleTypeName = text;
                    tv_cllx.setText(mWayBill.vehicleTypeName);
                }
            });
        }
    };

    View.OnClickListener ll_fhsjClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the current delivery date parsed with seconds and stores the
            // choice back in the same pattern. The choice is made at minute precision
            // (TYPE_YMDHM).
            PublicDialogUtils.showDatePickDialog(getContext(), "选择发货时间", DateType.TYPE_YMDHM,
                    HelperManager.getFormatHelper().stringToDate(mWayBill.deliveryDate, "yyyy-MM-dd HH:mm:ss"), new OnSureLisener() {
                        @Override
                        public void onSure(Date date) {
                            mWayBill.deliveryDate = HelperManager.getFormatHelper().dateToString(date, "yyyy-MM-dd HH:mm:ss");
                            tv_fhsj.setText(mWayBill.deliveryDate);
                        }
                    });
        }
    };


    View.OnClickListener ll_orderFlagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Order flag codes pair with labels by index, for example "退货" gives "20".
            String[] items = new String[]{"发货", "退货", "返器具"};
            String[] values = new String[]{"10", "20", "30"};
            PublicDialogUtils.showWheelDialog(getContext(), items, values, 0, new PublicDialogUtils.OnWheelClickListener() {
                @Override
                public void onClick(WheelView wv_content, String text, String value, int position) {
                    mWayBill.orderFlag = value;
                    tv_orderFlag.setText(text);
                }
            });
        }
    };

    /**
     * Pickup rows. A tap opens a time picker and saves the chosen time into that row object.
     */
    private final EntityRecyclerAdapter<MyWarehouseViewHolder, Warehouse> mWarehouseAdapter = new EntityRecyclerAdapter<MyWarehouseViewHolder, Warehouse>() {
        @Override
        public void onBindViewHolder(@NonNull MyWarehouseViewHolder holder, final int position) {
            final Warehouse warehouse = getItem(position);
            if (warehouse != null) {
                // Shows factoryCode and code joined by "-". For example, "F1" and "W1" give
                // "F1-W1", and an empty code gives just "F1".
                holder.tv_name.setText((TextUtils.isEmpty(warehouse.factoryCode) ? "" : warehouse.factoryCode) + (TextUtils.isEmpty(warehouse.code) ? "" : "-" + warehouse.code));
                holder.tv_date.setHint("请选择提货时间");
                holder.tv_date.setText(warehouse.date);
                // The shown text drops the seconds, for example a stored time ending in ":30:00"
                // is shown ending in ":30". The stored value keeps the full pattern.
                holder.tv_date.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(warehouse.date, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.showDatePickDialog(ConfirmCreateWayBillFragment.this.getContext(), "选择提货时间", DateType.TYPE_YMDHM,
                                HelperManager.getFormatHelper().stringToDate(warehouse.date, "yyyy-MM-dd HH:mm:ss"), new OnSureLisener() {
                                    @Override
                                    public void onSure(Date date) {
                                        warehouse.date = HelperManager.getFormatHelper().dateToString(date, "yyyy-MM-dd HH:mm:ss");
                                        // Only this position is rebound. The position was captured
                                        // when the row was bound, and the list never changes order
                                        // after init.
                                        notifyItemChanged(position);
                                    }
                                });
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyWarehouseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_thxx, parent, false);
            return new MyWarehouseViewHolder(v);
        }
    };

    /**
     * Receive rows. They use the same item layout as pickup rows but label each row with the
     * receiver name.
     */
    private final EntityRecyclerAdapter<MyReceiveWarehouseViewHolder, ReceiveWarehouse> mReceiveWarehouseAdapter = new EntityRecyclerAdapter<MyReceiveWarehouseViewHolder, ReceiveWarehouse>() {
        @Override
        public void onBindViewHolder(@NonNull MyReceiveWarehouseViewHolder holder, final int position) {
            final ReceiveWarehouse receiveWarehouse = getItem(position);
            if (receiveWarehouse != null) {
                holder.tv_name.setText(receiveWarehouse.name);
                holder.tv_date.setHint("请选择送达时间");
                holder.tv_date.setText(receiveWarehouse.date);
                holder.tv_date.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(receiveWarehouse.date, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.showDatePickDialog(ConfirmCreateWayBillFragment.this.getContext(), "选择送达时间", DateType.TYPE_YMDHM,
                                HelperManager.getFormatHelper().stringToDate(receiveWarehouse.date, "yyyy-MM-dd HH:mm:ss"), new OnSureLisener() {
                                    @Override
                                    public void onSure(Date date) {
                                        // The new time replaces the latest arrive time chosen in
                                        // init, and it is later copied to every order with this
                                        // receive code.
                                        receiveWarehouse.date = HelperManager.getFormatHelper().dateToString(date, "yyyy-MM-dd HH:mm:ss");
                                        notifyItemChanged(position);
                                    }
                                });
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyReceiveWarehouseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_thxx, parent, false);
            return new MyReceiveWarehouseViewHolder(v);
        }
    };

    /**
     * One listener serves both presenter calls and tells them apart by methodName path. before
     * shows the loading dialog, and both sucess and error dismiss it.
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String methodName) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String methodName, String json) {
            dismissAllDialog();

            switch (methodName) {
                case "/transportOrder/save"://保存运单
                    // The save counts as done only when parseJson returns non-null. Otherwise
                    // nothing more happens here.
                    JSONObject saveJson = JsonResultUtils.parseJson(json);
                    if (saveJson != null) {
                        // The OK result is set before the dialog. Dismissing the dialog pops back
                        // to SelectDeliveryOrderFragment.
                        setFragmentResult(Activity.RESULT_OK, new Intent());
                        showSuccessDialog("创建成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                popBackStack(SelectDeliveryOrderFragment.class);
                            }
                        });
                    }
                    break;
                case "/vehicleType/list":
                    JSONObject vehicleTypeJson = JsonResultUtils.parseJson(json);
                    if (vehicleTypeJson != null) {
                        // The "data" field is parsed into a list of CarTypeModel.
                        LinkedList<CarTypeModel> rows = HelperManager.getEntityHelper().toListEntity(vehicleTypeJson.getString("data"), new TypeReference<LinkedList<CarTypeModel>>() {
                        });

                        // Both arrays are sized to the row count and filled by the same index, so
                        // the picker's value for name i is kid i. An empty list leaves them empty,
                        // and ll_cllxClick then refuses to open.
                        mVehicleTypeName = new String[rows.size()];
                        mVehicleTypeId = new String[rows.size()];
                        for (int i = 0; i < rows.size(); i++) {
                            CarTypeModel carTypeModel = rows.get(i);
                            mVehicleTypeName[i] = carTypeModel.name;
                            mVehicleTypeId[i] = carTypeModel.kid;
                        }
                    }
                    break;
            }
        }

        @Override
        public void error(String methodName, Exception e) {
            // Only closes dialogs and shows no message.
            dismissAllDialog();
        }
    };

    /**
     * Pickup row entity. Its "code" field is the key that indexOf searches in init and
     * tv_createClick.
     */
    class Warehouse extends BaseEntity<Warehouse> {
        public String factoryCode;
        public String code;
        public String name;
        public String date;

        /**
         * A private constructor, so rows are created only inside this fragment while grouping
         * orders.
         */
        private Warehouse() {
        }
    }

    /**
     * Receive row entity, keyed by "code" the same way. It has no factoryCode.
     */
    class ReceiveWarehouse extends BaseEntity<ReceiveWarehouse> {
        public String code;
        public String name;
        public String date;

        private ReceiveWarehouse() {
        }
    }

    /**
     * Static holder for listitem_thxx that caches the name and date views for pickup rows.
     */
    public static class MyWarehouseViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_date;

        public MyWarehouseViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Same fields and layout as MyWarehouseViewHolder, but a separate type for the receive
     * adapter.
     */
    public static class MyReceiveWarehouseViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_date;

        public MyReceiveWarehouseViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }
}
