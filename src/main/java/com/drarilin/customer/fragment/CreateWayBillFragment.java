/*
 * Lets the user pick delivery orders for a waybill. Rows for the chosen factory are listed, and
 * each can be moved into a running selection one at a time, or all at once. The caller must call
 * setData with the rows, waybill and factory before the view is created, because init reads them
 * and refresh dereferences the waybill and factory. Picking another factory from a dialog
 * re-queries rows through PublicPresenter, whose callbacks land in MyIBaseListener, and any
 * returned rows already in the selection are dropped by id. The cart opens
 * CreateSelectWayBillFragment with the selection, and a successful result there triggers a recount
 * and a fresh query.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.FactoryModel;
import com.drarilin.customer.model.WayBillModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDialogUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class CreateWayBillFragment extends BaseFragment {

    QMUITopBar topbar;
    TextView tv_date;
    LinearLayout ll_factoryCode;
    TextView tv_factoryCode;
    RecyclerView rv_content;
    TextView cb_all;
    TextView tv_submit;
    ImageView iv_shoppingCart;
    TextView tv_selCount;

    private PublicPresenter mPublicPresenter;
    private WayBillModel mWayBill;
    private LinkedList<DeliveryOrderModel> mRows;
    /**
     * Cached after the first successful factory query; while it is null or empty, clicking the
     * factory row fetches factories instead of opening the dialog.
     */
    private List<FactoryModel> mFactoryList;
    private FactoryModel mSelectFactory;
    /**
     * Accumulated selection, created eagerly so showCount and the cart check work before anything
     * is added; nothing in this class clears it, so it carries across factory changes.
     */
    private LinkedList<DeliveryOrderModel> mSelectRows = new LinkedList<>();

    /**
     * Request code passed to startFragmentForResult and matched again in onFragmentResult.
     */
    private final int Result_CreateSelectWayBillFragment = 2;

    /**
     * Created with no data; rows are attached later through setData, either by init or by a
     * successful delivery-order query.
     */
    EntityRecyclerAdapter<MyViewHolder, DeliveryOrderModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, DeliveryOrderModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final DeliveryOrderModel deliveryOrder = getItem(position);
            if (deliveryOrder != null) {
                holder.cb_deliveryOrderId.setText(deliveryOrder.id);//单号
                // An empty code or name becomes an empty string around the dash, e.g. code W1 with
                // no name shows "W1-".
                holder.tv_deliveryWarehouse.setText((TextUtils.isEmpty(deliveryOrder.warehouseCode) ? "" : deliveryOrder.warehouseCode) + "-" + (TextUtils.isEmpty(deliveryOrder.warehouseName) ? "" : deliveryOrder.warehouseName));//发货仓库
                // Shows 其他 ("other") only when both the receiving warehouse code and the customer
                // code are empty; otherwise the code and the name each prefer the warehouse value
                // and fall back to the customer value independently, so a warehouse code can be
                // paired with a customer name.
                if (TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) && TextUtils.isEmpty(deliveryOrder.receiveCustomCode)) {
                    holder.tv_receiveWarehouse.setText("其他");//收货仓库
                } else {
                    holder.tv_receiveWarehouse.setText((TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) ? deliveryOrder.receiveCustomCode : deliveryOrder.receiveWarehouseCode
                    ) + "-" + (TextUtils.isEmpty(deliveryOrder.receiveWarehouseName) ? deliveryOrder.receiveCustomName : deliveryOrder.receiveWarehouseName));//收货仓库
                }
                // Cleared first because holders are reused across rows; without this, a row with
                // no times would show the previous row's values.
                holder.tv_deliveryTime.setText("");
                holder.tv_arriveTime.setText("");
                // The actual time is set after the planned one, so when both exist the actual one
                // wins; times are parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm.
                if (!TextUtils.isEmpty(deliveryOrder.takeDeliveryTime)) {
                    holder.tv_deliveryTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.takeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));//应发时间
                }
                if (!TextUtils.isEmpty(deliveryOrder.actualTakeDeliveryTime)) {
                    holder.tv_deliveryTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualTakeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));//实发时间
                }
                // Same override order: an actual arrival time replaces the estimated one.
                if (!TextUtils.isEmpty(deliveryOrder.arriveTime)) {
                    holder.tv_arriveTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.arriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));//预计时间
                }
                if (!TextUtils.isEmpty(deliveryOrder.actualArriveTime)) {
                    holder.tv_arriveTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualArriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));//实到时间
                }
                holder.tv_remark.setText(TextUtils.isEmpty(deliveryOrder.remark) ? "无备注信息" : deliveryOrder.remark);//备注
                holder.tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves this row from the visible list into the selection; a full
                        // notifyDataSetChanged is used because the removal shifts every later
                        // position.
                        mSelectRows.add(deliveryOrder);
                        mRows.remove(deliveryOrder);
                        mAdapter.notifyDataSetChanged();
                        showCount();
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_createwaybill, parent, false);
            return new MyViewHolder(v);
        }
    };

    /**
     * Moves every listed row into the selection at once and empties the visible list; no request
     * is made here.
     */
    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectRows.addAll(mRows);
            mRows.clear();
            mAdapter.notifyDataSetChanged();
            showCount();
        }
    };

    View.OnClickListener ll_factoryCodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no cached factories this only starts the query; the success handler then calls
            // callOnClick on this row, which re-enters here with the list loaded and opens the
            // dialog. An empty result shows an error instead, so the re-entry does not repeat.
            if (mFactoryList == null || mFactoryList.size() == 0) {
                mPublicPresenter.factory_queryAll("");
            } else {
                PublicDialogUtils.showFactoryDialog(getContext(), mFactoryList, new PublicDialogUtils.OnFactoryClickListener() {
                    @Override
                    public void onClick(FactoryModel factory, Dialog dialog) {
                        // Choosing a factory replaces the list by re-querying for it, while the
                        // existing selection is kept.
                        mSelectFactory = factory;
                        tv_factoryCode.setText(mSelectFactory.factoryCode);
                        dialog.dismiss();
                        refresh();
                    }
                });
            }
        }
    };

    View.OnClickListener iv_shoppingCartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty selection only shows an error; otherwise the selection and waybill are
            // handed to CreateSelectWayBillFragment, opened for a result under request code 2.
            if (mSelectRows.size() == 0) {
                showErrorDialog("请先添加交货单");
            } else {
                CreateSelectWayBillFragment createSelectWayBillFragment = new CreateSelectWayBillFragment();
                createSelectWayBillFragment.setData(mSelectRows, mWayBill);
                startFragmentForResult(createSelectWayBillFragment, Result_CreateSelectWayBillFragment);
            }
        }
    };

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // Every presenter request shows a loading dialog first; success and error both dismiss
            // all dialogs before anything else, so an error dialog opened afterwards stays up.
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            dismissAllDialog();
            // Dispatches on the request path, and other paths are ignored; when parseJson returns
            // null, nothing further happens for either path.
            switch (method) {
                case "/factory/queryAll":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // The factory list is read from the response's data field.
                        mFactoryList = HelperManager.getEntityHelper().toListEntity(json.getString("data"),
                                new TypeReference<LinkedList<FactoryModel>>() {
                                });
                        if (mFactoryList == null || mFactoryList.size() == 0) {
                            showErrorDialog("未找到工厂数据");
                        } else {
                            ll_factoryCode.callOnClick();
                        }
                    }
                    break;
                case "/deliveryOrder/queryFromSap":
                    JSONObject deliveryOrderJson = JsonResultUtils.parseJson(data);
                    if (deliveryOrderJson != null) {
                        // The new rows replace mRows entirely, so rows from a previously chosen
                        // factory are gone.
                        mRows = HelperManager.getEntityHelper().toListEntity(deliveryOrderJson.getString("data"),
                                new TypeReference<LinkedList<DeliveryOrderModel>>() {
                                });
                        if (mRows == null) {
                            mRows = new LinkedList<>();
                        }
                        mAdapter.setData(mRows);
                        // A null result is taken as an empty list. An empty result is still handed
                        // to the adapter and refreshed, so the previous factory's rows are cleared
                        // before the error is shown.
                        if (mRows == null || mRows.size() == 0) {
                            mAdapter.notifyDataSetChanged();
                            showErrorDialog("未查到交货单数据");
                        } else {
                            // drop rows that are already in the selection
                            for (int i = 0; i < mRows.size(); ) {
                                DeliveryOrderModel item = mRows.get(i);
                                if (HelperManager.getEntityHelper().indexOf(mSelectRows, "id", item.id) != -1) {
                                    mRows.remove(i);
                                } else {
                                    i++;
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // Failures only close the loading dialog; no message is shown and the current list is
            // left as it was.
            dismissAllDialog();
        }
    };

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_createwaybill, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        ll_factoryCode = (LinearLayout) view.findViewById(R.id.ll_factoryCode);
        tv_factoryCode = (TextView) view.findViewById(R.id.tv_factoryCode);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        cb_all = (TextView) view.findViewById(R.id.cb_all);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        iv_shoppingCart = (ImageView) view.findViewById(R.id.iv_shoppingCart);
        tv_selCount = (TextView) view.findViewById(R.id.tv_selCount);
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        tv_submit.setOnClickListener(tv_submitClick);
        ll_factoryCode.setOnClickListener(ll_factoryCodeClick);
        iv_shoppingCart.setOnClickListener(iv_shoppingCartClick);
        init();
        return view;
    }

    public CreateWayBillFragment() {

    }

    public void init() {
        initTopBar();
        // Checks run in the order rows, waybill, factory, and only the first failure is reported;
        // the layout manager and adapter are attached only when all three are present.
        if (mRows == null || mRows.size() == 0) {
            showErrorDialog("未查到交货单数据");
        } else if (mWayBill == null) {
            showErrorDialog("请传入运单数据");
        } else if (mSelectFactory == null) {
            showErrorDialog("请传入工厂数据");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            mAdapter.setData(mRows);
            rv_content.setAdapter(mAdapter);
            // The delivery date goes through the format helper's default parse and format, the
            // same conversion refresh sends with the query.
            tv_date.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mWayBill.deliveryDate)));
            tv_factoryCode.setText(mSelectFactory.factoryCode);
            showCount();
        }
    }

    public void initTopBar() {
        topbar.setTitle("创建运单").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Stores the given list itself, so moving or filtering rows through mRows changes the caller's
     * list until a query replaces mRows.
     */
    public void setData(LinkedList<DeliveryOrderModel> rows, WayBillModel wayBill, FactoryModel selectFactory) {
        mRows = rows;
        mWayBill = wayBill;
        mSelectFactory = selectFactory;
    }

    @Override
    public void refresh() {
        // Queries delivery orders for the selected factory, the waybill's transportation route and
        // its delivery date; mSelectFactory and mWayBill must both be non-null. The answer arrives
        // in MyIBaseListener under /deliveryOrder/queryFromSap.
        mPublicPresenter.deliveryOrder_queryFromSap(mSelectFactory.factoryCode, mWayBill.transportationRouteCode, HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(mWayBill.deliveryDate)));
    }

    public void showCount() {
        int count = mSelectRows.size();
        cb_all.setText("已添加0张交货单");
        // The highlight starts at 3, the length of the three-character prefix before the number,
        // and spans the count's digits: it ends at 4 for a count of 7, and 5 for a count of 25.
        cb_all.setText(HelperManager.getFormatHelper().getChangeColorText("已添加" + count + "张交货单", 3, 3 + String.valueOf(count).length(), getResources().getColor(R.color.selRed)));
        // The badge is hidden for a count of zero and otherwise shows the plain number, e.g. 7.
        tv_selCount.setVisibility(View.GONE);
        if (count > 0) {
            tv_selCount.setText(count + "");
            tv_selCount.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the cart request is handled: the count is recomputed and the list is
        // re-queried, and that query drops rows that are now in the selection.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Result_CreateSelectWayBillFragment:
                    showCount();
                    mAdapter.notifyDataSetChanged();
                    refresh();
                    break;
            }
        }
    }

    /**
     * Holds one row's views from listitem_createwaybill, looked up once when the row is inflated
     * and reused on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cb_deliveryOrderId;
        TextView tv_add;
        TextView tv_deliveryWarehouse;
        TextView tv_receiveWarehouse;
        TextView tv_deliveryTime;
        TextView tv_arriveTime;
        LinearLayout ll_remark;
        TextView tv_remark;

        public MyViewHolder(View v) {
            super(v);
            cb_deliveryOrderId = (TextView) v.findViewById(R.id.cb_deliveryOrderId);//交货单号
            tv_add = (TextView) v.findViewById(R.id.tv_add);//添加
            tv_deliveryWarehouse = (TextView) v.findViewById(R.id.tv_deliveryWarehouse);//发货仓库
            tv_receiveWarehouse = (TextView) v.findViewById(R.id.tv_receiveWarehouse);//收货仓库
            tv_deliveryTime = (TextView) v.findViewById(R.id.tv_deliveryTime);//应发实发时间
            tv_arriveTime = (TextView) v.findViewById(R.id.tv_arriveTime);//预计实到时间
            ll_remark = (LinearLayout) v.findViewById(R.id.ll_remark);//备注
            tv_remark = (TextView) v.findViewById(R.id.tv_remark);//备注内容
        }

    }

}
