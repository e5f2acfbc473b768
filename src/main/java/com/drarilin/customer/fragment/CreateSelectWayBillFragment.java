/*
 * Lists the delivery orders already picked for a waybill, lets the user drop any of them, and
 * moves on to the waybill confirmation screen. setData must run before the view is created,
 * because onCreateView calls init, which checks both inputs and hands the selected list to the
 * adapter. Removing a row edits the list passed to setData, refreshes the count line and reports
 * RESULT_OK to the opening fragment. Submitting sums the estimated volume and weight of the
 * remaining orders. It writes those totals and the order list into the waybill and passes that
 * waybill to ConfirmCreateWayBillFragment.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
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

import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.WayBillModel;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.math.BigDecimal;
import java.util.LinkedList;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class CreateSelectWayBillFragment extends BaseFragment {
    QMUITopBar topbar;
    RecyclerView rv_content;
    TextView cb_all;
    TextView tv_submit;

    /**
     * The submit handler fills in the orders and totals before passing this on. init stops if it
     * is null.
     */
    private WayBillModel mWayBill; //运单信息
    /**
     * This is the same list object the caller passed to setData, so row removals here also show up
     * in the caller's list.
     */
    private LinkedList<DeliveryOrderModel> mSelectRows; //已选择的交货单数据

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_createselectwaybill, null);
        topbar = view.findViewById(R.id.topbar);
        rv_content = view.findViewById(R.id.rv_content);
        cb_all = view.findViewById(R.id.cb_all);
        tv_submit = view.findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(tv_submitClick);

        // Runs after the views are bound, because it uses topbar, rv_content and cb_all.
        init();
        return view;
    }

    ////////////////////////////////////////////视图处理////////////////////////////////////////////////////////////////////////////////////
    EntityRecyclerAdapter<MyViewHolder, DeliveryOrderModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, DeliveryOrderModel>(null) {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_createselectwaybill, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            final DeliveryOrderModel deliveryOrder = getItem(position);
            if (deliveryOrder == null)
                return;

            holder.cb_deliveryOrderId.setText(deliveryOrder.id);
            // A missing code or name becomes an empty string beside the dash, so a code W01 with
            // no name shows as W01-.
            holder.tv_deliveryWarehouse.setText((TextUtils.isEmpty(deliveryOrder.warehouseCode) ? "" : deliveryOrder.warehouseCode)
                    + "-" + (TextUtils.isEmpty(deliveryOrder.warehouseName) ? "" : deliveryOrder.warehouseName));

            // The label is 其他 only when both receiving codes are empty. Otherwise the warehouse
            // code and name are each preferred, and the customer values fill in independently when
            // either one is empty.
            if (TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) && TextUtils.isEmpty(deliveryOrder.receiveCustomCode))
                holder.tv_receiveWarehouse.setText("其他");
            else
                holder.tv_receiveWarehouse.setText((TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) ? deliveryOrder.receiveCustomCode : deliveryOrder.receiveWarehouseCode) + "-" +
                        (TextUtils.isEmpty(deliveryOrder.receiveWarehouseName) ? deliveryOrder.receiveCustomName : deliveryOrder.receiveWarehouseName));

            // Both times are cleared first because holders are reused, and a row with no times
            // must not keep another order's values.
            holder.tv_deliveryTime.setText("");
            holder.tv_arriveTime.setText("");
            // Actual times are set after planned ones, so when both exist the actual time wins.
            // Values are parsed as yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm.
            if (!TextUtils.isEmpty(deliveryOrder.takeDeliveryTime))
                holder.tv_deliveryTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.takeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
            if (!TextUtils.isEmpty(deliveryOrder.actualTakeDeliveryTime))
                holder.tv_deliveryTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualTakeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
            if (!TextUtils.isEmpty(deliveryOrder.arriveTime))
                holder.tv_arriveTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.arriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
            if (!TextUtils.isEmpty(deliveryOrder.actualArriveTime))
                holder.tv_arriveTime.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualArriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));

            holder.tv_remark.setText(TextUtils.isEmpty(deliveryOrder.remark) ? "无备注信息" : deliveryOrder.remark);
            holder.iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the order by object, not by position, from the shared list. It then
                    // refreshes the rows and the count and sets RESULT_OK for the opening
                    // fragment.
                    mSelectRows.remove(deliveryOrder);
                    mAdapter.notifyDataSetChanged();
                    showCount();
                    setFragmentResult(Activity.RESULT_OK, new Intent());
                }
            });
        }
    };

    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Totals start at 0, and orders with a null volume or weight add nothing to that
            // total. For volumes 1.2, null and 0.8, only 1.2 and 0.8 are summed.
            BigDecimal estimateTotalVolume = new BigDecimal("0");
            BigDecimal estimateTotalWeight = new BigDecimal("0");
            LinkedList<DeliveryOrderModel> deliveryOrderList = new LinkedList<>();
            for (DeliveryOrderModel item : mSelectRows) {
                deliveryOrderList.add(item);
                if (item.estimateTotalVolume != null)
                    estimateTotalVolume = HelperManager.getBigDecimalHelper().add(estimateTotalVolume, item.estimateTotalVolume);
                if (item.estimateTotalWeight != null)
                    estimateTotalWeight = HelperManager.getBigDecimalHelper().add(estimateTotalWeight, item.estimateTotalWeight);
            }

            // An empty selection shows an error and stops. Otherwise the waybill from setData is
            // changed in place before the confirm screen receives it.
            if (deliveryOrderList.size() == 0) {
                showErrorDialog("请选择交货单");
            } else {
                mWayBill.deliveryOrders = deliveryOrderList;
                mWayBill.estimateTotalVolume = estimateTotalVolume;
                mWayBill.estimateTotalWeight = estimateTotalWeight;
                ConfirmCreateWayBillFragment confirmCreateWayBillFragment = new ConfirmCreateWayBillFragment();
                confirmCreateWayBillFragment.setData(mWayBill);
                startFragment(confirmCreateWayBillFragment);
            }
        }
    };

    ////////////////////////////////////////////公共方法////////////////////////////////////////////////////////////////////////////////////
    public void init() {
        initTopBar();

        // The selection is checked before the waybill. Either failure shows an error and returns
        // before any adapter is attached.
        if (mSelectRows == null || mSelectRows.size() == 0) {
            showErrorDialog("未查到添加的交货单数据");
            return;
        }
        if (mWayBill == null) {
            showErrorDialog("请传入运单数据");
            return;
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(manager);
        // mAdapter was built at construction with a null list. The selection is handed over here.
        mAdapter.setData(mSelectRows);
        rv_content.setAdapter(mAdapter);

        showCount();
    }

    public void initTopBar() {
        topbar.setTitle("已选运单").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * This must be called before the fragment's view is created. Both references are kept as
     * given, not copied.
     */
    public void setData(LinkedList<DeliveryOrderModel> selectRows, WayBillModel wayBill) {
        mSelectRows = selectRows;
        mWayBill = wayBill;
    }

    /**
     * Counts the current selection. It runs from init and after each row removal.
     */
    public void showCount() {
        int count = mSelectRows.size();
        cb_all.setText("已添加0张交货单");
        // The highlight starts at 3 to skip 已添加 and spans the count's digits. For 8 orders the
        // bounds are 3 and 4, and for 15 orders they are 3 and 5.
        cb_all.setText(HelperManager.getFormatHelper().getChangeColorText("已添加" + count + "张交货单", 3, 3 + String.valueOf(count).length(), getResources().getColor(R.color.selRed)));
    }

    /**
     * Holds the views of one delivery-order row. The close icon is the remove button wired in
     * onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cb_deliveryOrderId;
        ImageView iv_close;
        TextView tv_deliveryWarehouse;
        TextView tv_receiveWarehouse;
        TextView tv_deliveryTime;
        TextView tv_arriveTime;
        LinearLayout ll_remark;
        TextView tv_remark;

        public MyViewHolder(View v) {
            super(v);
            cb_deliveryOrderId = v.findViewById(R.id.cb_deliveryOrderId);
            iv_close = v.findViewById(R.id.iv_close);
            tv_deliveryWarehouse = v.findViewById(R.id.tv_deliveryWarehouse);
            tv_receiveWarehouse = v.findViewById(R.id.tv_receiveWarehouse);
            tv_deliveryTime = v.findViewById(R.id.tv_deliveryTime);
            tv_arriveTime = v.findViewById(R.id.tv_arriveTime);
            ll_remark = v.findViewById(R.id.ll_remark);
            tv_remark = v.findViewById(R.id.tv_remark);
        }

    }
}
