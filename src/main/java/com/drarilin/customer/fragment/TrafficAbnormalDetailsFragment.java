/*
 * Loads and shows the details of one in-transit abnormal feedback, identified by the ID given
 * through setData before the view is created. init keeps the scroll root hidden and, unless the ID
 * is empty, asks PublicPresenter for the detail. The reply comes back through MyIBaseListener and
 * is parsed into mTrafficAbnormal, then refresh fills the views and reveals the root.
 * mTrafficAbnormal is the state shared by refresh, the phone button and the picture click
 * handlers. Affected warehouses are listed by mAdapter; each row holds its own nested delivery
 * order list, which starts collapsed to the height of its first order and expands through an arrow
 * button.
 */
package com.drarilin.customer.fragment;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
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
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.model.TrafficAbnormalModel;
import com.drarilin.customer.model.TrafficAbnormalServiceModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDataUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

/**
 * 在途异常反馈详情
 */
public class TrafficAbnormalDetailsFragment extends BaseFragment {

    QMUITopBar topbar;
    NestedScrollView nsv_root;
    TextView tv_carrierName;
    TextView tv_statusName;
    TextView tv_car;
    TextView tv_driverName;
    ImageView iv_phone;
    TextView tv_createTime;
    TextView tv_cause;
    QMUIFloatLayout qmfl_pictures;
    LinearLayout ll_cyscljg;
    TextView tv_feedback;
    RecyclerView rv_content;

    private PublicPresenter mPublicPresenter;
    /**
     * Feedback ID from setData; init sends no request when it is empty.
     */
    private String mKid;
    /**
     * Null until the detail request succeeds. refresh, the phone button and the picture handlers
     * all read it.
     */
    private TrafficAbnormalModel mTrafficAbnormal;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_trafficabnormaldetails, null);
        topbar = view.findViewById(R.id.topbar);
        nsv_root = view.findViewById(R.id.nsv_root);
        tv_carrierName = view.findViewById(R.id.tv_carrierName);
        tv_statusName = view.findViewById(R.id.tv_statusName);
        tv_car = view.findViewById(R.id.tv_car);
        tv_driverName = view.findViewById(R.id.tv_driverName);
        iv_phone = view.findViewById(R.id.iv_phone);
        tv_createTime = view.findViewById(R.id.tv_createTime);
        tv_cause = view.findViewById(R.id.tv_cause);
        qmfl_pictures = view.findViewById(R.id.qmfl_pictures);
        ll_cyscljg = view.findViewById(R.id.ll_cyscljg);
        tv_feedback = view.findViewById(R.id.tv_feedback);
        rv_content = view.findViewById(R.id.rv_content);

        // The presenter reports the start, success and failure of each request through
        // MyIBaseListener.
        mPublicPresenter = new PublicPresenter(this, this.getContext(), MyIBaseListener);

        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the loaded model. An empty number gives an error dialog; otherwise the
                // call starts only after the user confirms.
                if (TextUtils.isEmpty(mTrafficAbnormal.driverMobile)) {
                    TrafficAbnormalDetailsFragment.this.showErrorDialog("未找到司机手机号码");
                    return;
                }
                TrafficAbnormalDetailsFragment.this.showConfirmDialog("是否要拨打号码?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelperManager.getStartContentHelper().startPhone(mTrafficAbnormal.driverMobile, TrafficAbnormalDetailsFragment.this.getContext());
                    }
                });
            }
        });


        this.init();
        return view;
    }

    public void init() {
        // Kept hidden until refresh has data to show, so it stays hidden when the ID is missing or
        // the request fails.
        nsv_root.setVisibility(View.GONE);
        initTopBar();
        // Without an ID, neither the list nor the request is set up.
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入在途异常反馈ID");
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(manager);
        rv_content.setAdapter(mAdapter);
        // Stops the list from scrolling on its own inside the NestedScrollView, so the whole page
        // scrolls as one.
        rv_content.setNestedScrollingEnabled(false);

        // The reply arrives in MyIBaseListener.sucess under this endpoint's path as its tag.
        this.mPublicPresenter.abnormalFeedback_inTransit_detail(mKid);
    }

    public void setData(String kid) {
        this.mKid = kid;
    }

    public void initTopBar() {
        topbar.setTitle("在途异常反馈详情").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrafficAbnormalDetailsFragment.this.popBackStack();
            }
        });
    }

    /**
     * Shows a loading dialog before each request and closes all dialogs on success or error. Only
     * the detail tag is handled; a reply with any other tag only closes the dialogs.
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String tag) {
            TrafficAbnormalDetailsFragment.this.showLoadingDialog();
        }

        @Override
        public void sucess(String tag, String data) {
            TrafficAbnormalDetailsFragment.this.dismissAllDialog();
            switch (tag) {
                case "/abnormalFeedback/inTransit/detail":
                    // The model is built from the "data" field of the parsed reply. If parseJson
                    // returns null, refresh is skipped and the root stays hidden.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        mTrafficAbnormal = HelperManager.getEntityHelper().toEntity(json.getString("data"), TrafficAbnormalModel.class);
                        TrafficAbnormalDetailsFragment.this.refresh();
                    }
                    break;
            }

        }

        @Override
        public void error(String tag, Exception e) {
            // A failure only closes the dialogs, so the content stays hidden.
            TrafficAbnormalDetailsFragment.this.dismissAllDialog();
        }
    };

    /**
     * Fills every view from mTrafficAbnormal, so it may only run after the detail has loaded.
     */
    @Override
    public void refresh() {
        tv_carrierName.setText(mTrafficAbnormal.carrierName);
        tv_statusName.setText(PublicDataUtils.getTrafficAbnormalStatus(mTrafficAbnormal.status));
        // Status "10" is drawn in red and hides ll_cyscljg. Any other status uses color_font8 and
        // leaves ll_cyscljg as the layout sets it.
        if ("10".equals(mTrafficAbnormal.status)) {
            tv_statusName.setTextColor(getResources().getColor(R.color.selRed));
            ll_cyscljg.setVisibility(View.GONE);
        } else {
            tv_statusName.setTextColor(getResources().getColor(R.color.color_font8));
        }
        // Joins the plate and the vehicle type. For example, "A123" and "Van" give "A123 | Van",
        // an empty plate with "Van" gives " | Van", and an empty type gives just "A123".
        tv_car.setText((TextUtils.isEmpty(mTrafficAbnormal.carNumber) ? "" : mTrafficAbnormal.carNumber) + (TextUtils.isEmpty(mTrafficAbnormal.vehicleTypeName) ? "" : (" | " + mTrafficAbnormal.vehicleTypeName)));
        tv_driverName.setText(mTrafficAbnormal.driverName);
        tv_createTime.setText("反馈时间 " + (TextUtils.isEmpty(mTrafficAbnormal.createTime) ? "" : mTrafficAbnormal.createTime));
        tv_cause.setText(mTrafficAbnormal.cause);
        tv_feedback.setText(mTrafficAbnormal.feedback);
        // Each picture becomes a 70dp square thumbnail with 2dp rounded corners, added in list
        // order to the float layout.
        if (mTrafficAbnormal.pictures != null && mTrafficAbnormal.pictures.size() > 0) {
            int width = HelperManager.getDensityUtil().parsePx(70.0F);
            int height = HelperManager.getDensityUtil().parsePx(70.0F);
            int radius = HelperManager.getDensityUtil().parsePx(2.0F);
            String url = "";
            for (int i = 0; i < mTrafficAbnormal.pictures.size(); i++) {
                url = mTrafficAbnormal.pictures.get(i);
                // A final copy of i, so each click handler opens the preview at its own picture.
                final int index = i;
                ImageView iv_target = new ImageView(getContext());
                // The view is added before its layout params are read, because adding it gives it
                // default params from the float layout.
                qmfl_pictures.addView(iv_target);
                ViewGroup.LayoutParams params = iv_target.getLayoutParams();
                params.width = width;
                params.height = height;
                iv_target.setLayoutParams(params);
                iv_target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicturePreviewFragment picturePreviewFragment = new PicturePreviewFragment();
                        // The preview receives the whole picture list and starts at the tapped
                        // index.
                        picturePreviewFragment.setDataForUrl(mTrafficAbnormal.pictures, index);
                        TrafficAbnormalDetailsFragment.this.startFragment(picturePreviewFragment);
                    }
                });
                HelperManager.getGlideHelper().loadImage(getContext(), url, iv_target, R.mipmap.icon_image_loading, R.mipmap.icon_image_error, true, radius);
            }
        }
        // One row per affected warehouse.
        mAdapter.setData(mTrafficAbnormal.influenceReceiveWarehouses);
        mAdapter.notifyDataSetChanged();
        nsv_root.setVisibility(View.VISIBLE);
    }


    /**
     * Binds one warehouse per row. The row's nested delivery order list is collapsed at the end of
     * every bind, and the arrow button toggles it using the model's isCollect flag.
     */
    EntityRecyclerAdapter<MyViewHolder, TrafficAbnormalServiceModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, TrafficAbnormalServiceModel>(null) {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_trafficabnormaldetails, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final TrafficAbnormalServiceModel trafficAbnormalService = this.getItem(position);
            if (trafficAbnormalService != null) {
                holder.tv_warehouseCode.setText(trafficAbnormalService.warehouseCode);
                holder.tv_warehouseName.setText(trafficAbnormalService.warehouseName);
                holder.mDeliveryOrdersAdapter.setData(trafficAbnormalService.deliveryOrders);
                holder.mDeliveryOrdersAdapter.notifyDataSetChanged();

                // Hidden first because rows are reused, then shown only when the warehouse has
                // more than one order, since a single order leaves nothing to expand.
                holder.iv_up.setVisibility(View.GONE);
                if (trafficAbnormalService.deliveryOrders != null && trafficAbnormalService.deliveryOrders.size() > 1) {
                    holder.iv_up.setVisibility(View.VISIBLE);
                }
                holder.iv_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCollect true means collapsed: a tap expands the list and shows
                        // icon_up; otherwise the list collapses and shows icon_down.
                        if (trafficAbnormalService.isCollect) {
                            dischargeLogistics(holder.rv_deliveryOrders, trafficAbnormalService);
                            holder.iv_up.setImageResource(R.mipmap.icon_up);
                        } else {
                            collectLogistics(holder.rv_deliveryOrders, holder.mDeliveryOrdersAdapter, trafficAbnormalService);
                            holder.iv_up.setImageResource(R.mipmap.icon_down);
                        }
                    }
                });
                // Each bind collapses the list again and sets isCollect to true.
                collectLogistics(holder.rv_deliveryOrders, holder.mDeliveryOrdersAdapter, trafficAbnormalService);
            }
        }
    };


    /**
     * Collapses the list to the height of one row. It builds a throwaway row from the adapter,
     * matches its remark visibility to the first order, measures it, and uses the measured height
     * as the list height. It returns early when the adapter reports no items.
     */
    public void collectLogistics(RecyclerView rv_target, EntityRecyclerAdapter adapter, TrafficAbnormalServiceModel trafficAbnormalService) {
        if (adapter.getItemCount() == 0) return;
        RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(rv_target, 0);
        // The first order's remark decides whether the measured row includes the remark block, so
        // the collapsed height fits what that row will show.
        if (TextUtils.isEmpty(trafficAbnormalService.deliveryOrders.get(0).remark)) {
            viewHolder.itemView.findViewById(R.id.ll_remark).setVisibility(View.GONE);
        }
        // A spec of 0 means UNSPECIFIED with size 0, so the row reports its natural height.
        viewHolder.itemView.measure(0, 0);
        int deliveryOrdersItemHeight = viewHolder.itemView.getMeasuredHeight();
        ViewGroup.LayoutParams params = rv_target.getLayoutParams();
        params.height = deliveryOrdersItemHeight;
        rv_target.setLayoutParams(params);
        trafficAbnormalService.isCollect = true;
    }

    /**
     * Expands the list back to wrap its content and clears isCollect.
     */
    public void dischargeLogistics(RecyclerView rv_target, TrafficAbnormalServiceModel trafficAbnormalService) {
        if (rv_target.getChildCount() == 0) return;//不存在卸货点配送单，则不用处理
        ViewGroup.LayoutParams params = rv_target.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rv_target.setLayoutParams(params);
        trafficAbnormalService.isCollect = false;
    }


    /**
     * A warehouse row. Its nested list is set up once here and rebound to each warehouse's orders.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_warehouseCode;
        TextView tv_warehouseName;
        RecyclerView rv_deliveryOrders;
        ImageView iv_up;

        /**
         * Each holder owns its own adapter. As a field initializer, it exists before the
         * constructor body attaches it to rv_deliveryOrders.
         */
        EntityRecyclerAdapter<MyDeliveryOrdersHolder, DeliveryOrderModel> mDeliveryOrdersAdapter = new EntityRecyclerAdapter<MyDeliveryOrdersHolder, DeliveryOrderModel>(null) {
            @NonNull
            @Override
            public MyDeliveryOrdersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_trafficabnormaldeliveryorders, parent, false);
                return new MyDeliveryOrdersHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull MyDeliveryOrdersHolder holder, int position) {
                final DeliveryOrderModel deliveryOrder = this.getItem(position);
                if (deliveryOrder != null) {
                    holder.tv_deliveryOrderId.setText(deliveryOrder.deliveryOrderId);
                    // A missing volume or weight shows as empty text instead of going through the
                    // amount formatter.
                    holder.tv_totalVolume.setText(deliveryOrder.totalVolume == null ? "" : HelperManager.getBigDecimalHelper().getAmountFormat(deliveryOrder.totalVolume));
                    holder.tv_totalWeight.setText(deliveryOrder.totalWeight == null ? "" : HelperManager.getBigDecimalHelper().getAmountFormat(deliveryOrder.totalWeight));
                    holder.tv_remark.setText(deliveryOrder.remark);
                    // Hidden first because rows are reused, then shown only when the order has a
                    // remark.
                    holder.ll_remark.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(deliveryOrder.remark)) {
                        holder.ll_remark.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        public MyViewHolder(View v) {
            super(v);
            tv_warehouseCode = v.findViewById(R.id.tv_warehouseCode);
            tv_warehouseName = v.findViewById(R.id.tv_warehouseName);
            rv_deliveryOrders = v.findViewById(R.id.rv_deliveryOrders);
            iv_up = v.findViewById(R.id.iv_up);

            LinearLayoutManager manager = new LinearLayoutManager(TrafficAbnormalDetailsFragment.this.getContext());
            rv_deliveryOrders.setLayoutManager(manager);
            rv_deliveryOrders.setAdapter(mDeliveryOrdersAdapter);
            rv_deliveryOrders.setNestedScrollingEnabled(false);
        }
    }


    public class MyDeliveryOrdersHolder extends RecyclerView.ViewHolder {
        TextView tv_deliveryOrderId;
        TextView tv_totalVolume;
        TextView tv_totalWeight;
        LinearLayout ll_remark;
        TextView tv_remark;

        public MyDeliveryOrdersHolder(View v) {
            super(v);
            tv_deliveryOrderId = v.findViewById(R.id.tv_deliveryOrderId);
            tv_totalVolume = v.findViewById(R.id.tv_totalVolume);
            tv_totalWeight = v.findViewById(R.id.tv_totalWeight);
            ll_remark = v.findViewById(R.id.ll_remark);
            tv_remark = v.findViewById(R.id.tv_remark);
        }
    }


}
