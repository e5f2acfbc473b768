/*
 * Shows a paged, pull-to-refresh list of delivery orders of one type, which must be set through
 * setData before the view is built. onCreateView finds the views and wires the presenter and the
 * refresh and load-more listeners, then init sets the title and starts an automatic refresh. Every
 * list request goes through PublicPresenter, which reports back through MyIBaseListener under the
 * method "/deliveryOrder/list". On success each page's rows are stored by page number, the whole
 * list is rebuilt in page order and handed to the adapter. Tapping a row opens a details or
 * signing screen for a result, and an OK result reloads the list from page 1.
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

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.DeliveryOrderModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDataUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class DeliveryOrderFragment extends BaseFragment {
    QMUITopBar topbar;
    SmartRefreshLayout srl_layout;
    /**
     * Empty-list message: hidden by init and before every list request, and shown only when all
     * loaded pages together hold no rows.
     */
    TextView tv_zwsj;

    RecyclerView rv_content;

    private PublicPresenter mPublicPresenter;

    /**
     * Order type set by setData; it must be assigned before onCreateView runs. If it is empty,
     * init shows an error and never attaches the adapter or loads data.
     */
    private String mType;
    /**
     * Next page number to request. refresh resets it to 1, and a successful list response
     * increments it only when that page came back full. For example, if page 1 returns 20 rows it
     * becomes 2; if page 2 then returns 7 rows it stays at 2 and loading more is marked finished.
     */
    private int mPage = 1;

    /**
     * Flat list handed to the adapter. After each successful response it is cleared and refilled
     * from every page in mapDataBeanLists.
     */
    private LinkedList<DeliveryOrderModel> mRows = new LinkedList<DeliveryOrderModel>();
    /**
     * Rows of each loaded page keyed by page number. Because a TreeMap iterates keys in ascending
     * order, pages join in the right order. Reloading a page replaces its entry, so its rows are
     * not duplicated.
     */
    private Map<Integer, List<DeliveryOrderModel>> mapDataBeanLists = new TreeMap<>();


    /**
     * Request codes passed to startFragmentForResult and matched again in onFragmentResult.
     */
    private final int Result_DeliveryOrderDetailsFragment = 1;
    private final int Result_SignFragment = 2;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_deliveryorder, null);
        this.topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        this.srl_layout = (SmartRefreshLayout) view.findViewById(R.id.srl_layout);
        this.tv_zwsj = (TextView) view.findViewById(R.id.tv_zwsj);
        this.rv_content = (RecyclerView) view.findViewById(R.id.rv_content);

        // The presenter reports request progress and results to MyIBaseListener, so both must
        // exist before any refresh can fire.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        srl_layout.setOnRefreshListener(onRefreshListener);
        srl_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for mPage, which already points at the next unseen page because a
                // full page increments it on success. The page size "20" matches the threshold
                // checked in sucess.
                mPublicPresenter.deliveryOrder_list(mType, mPage + "", "20");
            }
        });

        // init runs last because autoRefresh triggers onRefreshListener, which needs the presenter
        // and the views already set up.
        init();
        return view;
    }

    public void init() {
        //topbar
        initTopBar();
        tv_zwsj.setVisibility(View.GONE);
        //列表
        if (TextUtils.isEmpty(mType)) {
            // With no type, the list stays unbound and no request is made.
            showErrorDialog("请传入交货单类型");
        } else {
            if ("waitDelivered".equals(mType)) {
                this.topbar.setTitle("待交货").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if ("waitSigned".equals(mType)) {
                this.topbar.setTitle("待签收").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if ("signed".equals(mType)) {
                this.topbar.setTitle("已签收").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
            LinearLayoutManager manager = new LinearLayoutManager(this.getContext());
            this.rv_content.setLayoutManager(manager);
            this.rv_content.setAdapter(mAdapter);
            // autoRefresh plays the refresh animation and fires onRefreshListener, so refresh
            // loads page 1.
            this.srl_layout.autoRefresh();
        }
    }

    @Override
    public void refresh() {
        // Setting the page back to 1 also makes sucess clear all stored pages, so rows from
        // earlier loads are dropped.
        mPage = 1;
        mPublicPresenter.deliveryOrder_list(mType, mPage + "", "20");
    }

    public void setData(String type) {
        this.mType = type;
    }

    public void initTopBar() {
        // The title starts blank and init replaces it only for the three known types. Any other
        // non-empty type still loads, but with no title.
        topbar.setTitle("");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result reloads, and both request codes reload the same way, from page 1. Any
        // other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Result_DeliveryOrderDetailsFragment:
                    this.srl_layout.autoRefresh();
                    break;
                case Result_SignFragment:
                    this.srl_layout.autoRefresh();
                    break;
            }
        }
    }


    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh();
        }
    };

    /**
     * Ends both animations because the same response serves pull-to-refresh and load-more. When
     * isLoadEnd is true the footer shows no more data and stops asking for pages. Otherwise the
     * no-more-data state is cleared, so a list that ended earlier can page again after a refresh.
     */
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        srl_layout.finishRefresh(isSuccess);   //结束刷新
        if (isLoadEnd) {
            srl_layout.finishLoadMoreWithNoMoreData(); //没有新数据了
        } else {
            srl_layout.setNoMoreData(false);  //重置更多数据的状态
            srl_layout.finishLoadMore(isSuccess);//结束加载更多
        }
    }


    //交货单列表
    EntityRecyclerAdapter<MyViewHolder, DeliveryOrderModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, DeliveryOrderModel>(null) {

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_deliveryorder2, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // If getItem returns null nothing is bound, and a recycled row keeps its earlier
            // content.
            final DeliveryOrderModel deliveryOrder = getItem(position);
            if (deliveryOrder != null) {
                //单号
                holder.tv_kid.setText(deliveryOrder.kid);

                // A missing code or name becomes an empty string, so an order with neither shows
                // just "-".
                holder.tv_warehouseName.setText((TextUtils.isEmpty(deliveryOrder.warehouseCode) ? "" : deliveryOrder.warehouseCode)
                        + "-" + (TextUtils.isEmpty(deliveryOrder.warehouseName) ? "" : deliveryOrder.warehouseName));
                // "其他" appears only when both the receiving warehouse code and the custom code are
                // empty. Otherwise each part falls back on its own, so the code may come from the
                // warehouse and the name from the custom fields.
                if (TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) && TextUtils.isEmpty(deliveryOrder.receiveCustomCode)) {
                    holder.tv_receiveWarehouseName.setText("其他");
                } else {
                    holder.tv_receiveWarehouseName.setText((TextUtils.isEmpty(deliveryOrder.receiveWarehouseCode) ? deliveryOrder.receiveCustomCode : deliveryOrder.receiveWarehouseCode)
                            + "-" + (TextUtils.isEmpty(deliveryOrder.receiveWarehouseName) ? deliveryOrder.receiveCustomName : deliveryOrder.receiveWarehouseName));
                }
                // The actual time is used when present and the planned time otherwise. Either is
                // parsed as "yyyy-MM-dd HH:mm:ss" and shown as "MM-dd HH:mm".
                holder.tv_takeDeliveryTime.setText(TextUtils.isEmpty(deliveryOrder.actualTakeDeliveryTime) ?
                        HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.takeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm") :
                        HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualTakeDeliveryTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
                holder.tv_arriveTime.setText(TextUtils.isEmpty(deliveryOrder.actualArriveTime) ?
                        HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.arriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm") :
                        HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryOrder.actualArriveTime, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm"));
                // Status visibility and arrive-time color are reset on every bind because holders
                // are recycled. Only the waitSigned and signed types make the status visible again
                // and change the color.
                holder.tv_statusName.setVisibility(View.GONE);
                holder.tv_statusName.setText(PublicDataUtils.getDeliveryOrderStatus(deliveryOrder.status));

                holder.tv_arriveTime.setTextColor(getResources().getColor(R.color.defaultTab2));

                if ("waitSigned".equals(mType)) {
                    holder.tv_statusName.setVisibility(View.VISIBLE);
                    holder.tv_arriveTime.setTextColor(getResources().getColor(R.color.color_font6));
                } else if ("signed".equals(mType)) {
                    holder.tv_statusName.setVisibility(View.VISIBLE);
                    holder.tv_arriveTime.setTextColor(getResources().getColor(R.color.color_font6));
                }


                holder.tv_carrierName.setText(deliveryOrder.carrierName);
                // The vehicle type is added with a " | " separator only when it is present, so a
                // missing type leaves no trailing separator.
                holder.tv_car.setText((TextUtils.isEmpty(deliveryOrder.driverCarNumber) ? "" : deliveryOrder.driverCarNumber)
                        + (TextUtils.isEmpty(deliveryOrder.vehicleTypeName) ? "" : " | " + deliveryOrder.vehicleTypeName));
                holder.tv_driverName.setText(deliveryOrder.driverName);

                holder.tv_remark.setText(deliveryOrder.remark);

                // Hidden first, then shown for a non-empty remark, so a recycled row never keeps
                // another order's remark row.
                holder.ll_remark.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(deliveryOrder.remark)) {
                    holder.ll_remark.setVisibility(View.VISIBLE);
                }

                // Listeners are set again on each bind so they capture this position's order
                // rather than one bound earlier to the same holder.
                holder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(deliveryOrder.driverMobile)) {
                            showErrorDialog("未找到司机手机号码");
                        } else {
                            // The call starts only after the user confirms in the dialog.
                            showConfirmDialog("是否要拨打号码?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HelperManager.getStartContentHelper().startPhone(deliveryOrder.driverMobile, getContext());
                                }
                            });
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type decides where a tap goes. waitDelivered opens details with
                        // flags (true, false), signed opens details with (false, true), and
                        // waitSigned opens signing. Any other type ignores the tap.
                        if ("waitDelivered".equals(mType)) {
                            DeliveryOrderDetailsFragment deliveryOrderDetailsFragment = new DeliveryOrderDetailsFragment();
                            deliveryOrderDetailsFragment.setData(deliveryOrder.kid, true, false);
                            startFragmentForResult(deliveryOrderDetailsFragment, Result_DeliveryOrderDetailsFragment);
                        } else if ("waitSigned".equals(mType)) {
                            SignFragment signFragment = new SignFragment();
                            signFragment.setData(deliveryOrder.kid);
                            startFragmentForResult(signFragment, Result_SignFragment);
                        } else if ("signed".equals(mType)) {
                            DeliveryOrderDetailsFragment deliveryOrderDetailsFragment = new DeliveryOrderDetailsFragment();
                            deliveryOrderDetailsFragment.setData(deliveryOrder.kid, false, true);
                            startFragmentForResult(deliveryOrderDetailsFragment, Result_DeliveryOrderDetailsFragment);
                        }
                    }
                });

            }
        }
    };

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // List requests rely on the refresh and load-more animations instead of a dialog. Any
            // other method shows a loading dialog, which the default branches of sucess and error
            // dismiss.
            switch (method) {
                case "/deliveryOrder/list":
                    tv_zwsj.setVisibility(View.GONE);
                    break;
                default:
                    showLoadingDialog();
                    break;
            }
        }

        @Override
        public void sucess(String method, String data) {
            switch (method) {
                case "/deliveryOrder/list":
                    // A null parse result counts as a failure: animations end unsuccessfully, and
                    // the stored pages and mPage stay unchanged.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        LinkedList<DeliveryOrderModel> rows = HelperManager.getEntityHelper().
                                toListEntity(json.getString("data"), new TypeReference<LinkedList<DeliveryOrderModel>>() {
                                });
                        // Only a page-1 response discards the stored pages, which keeps load-more
                        // pages across requests.
                        if (mPage == 1) {
                            mapDataBeanLists.clear();
                        }
                        mapDataBeanLists.put(mPage, rows);
                        mRows.clear();
                        Iterator<Map.Entry<Integer, List<DeliveryOrderModel>>> entries = mapDataBeanLists.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<Integer, List<DeliveryOrderModel>> entry = entries.next();
                            mRows.addAll(entry.getValue());
                        }
                        // The message is never hidden here; before already hid it when this
                        // request started.
                        if (mRows.size() == 0) {
                            tv_zwsj.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                        // A page of 20 or more rows is taken to mean more may follow. Fewer rows,
                        // including zero, mark the end of the list.
                        if (rows.size() >= 20) {
                            mPage++;
                            stopRefreshAnimation(false, true);
                        } else {
                            stopRefreshAnimation(true, true);
                        }
                    } else {
                        stopRefreshAnimation(false, false);
                    }
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            switch (method) {
                case "/deliveryOrder/list":
                    // On failure mPage stays the same, so the next load-more asks for the same
                    // page again.
                    stopRefreshAnimation(false, false);
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };

    /**
     * Looks up each row's views once when the holder is created, so onBindViewHolder only fills
     * them in.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_kid;
        TextView tv_warehouseName;
        TextView tv_receiveWarehouseName;
        TextView tv_takeDeliveryTime;
        TextView tv_statusName;
        TextView tv_arriveTime;
        TextView tv_carrierName;
        TextView tv_car;
        TextView tv_driverName;
        ImageView iv_phone;
        LinearLayout ll_remark;
        TextView tv_remark;

        public MyViewHolder(View v) {
            super(v);
            this.tv_kid = v.findViewById(R.id.tv_kid);
            this.tv_warehouseName = v.findViewById(R.id.tv_warehouseName);
            this.tv_receiveWarehouseName = v.findViewById(R.id.tv_receiveWarehouseName);
            this.tv_takeDeliveryTime = v.findViewById(R.id.tv_takeDeliveryTime);
            this.tv_statusName = v.findViewById(R.id.tv_statusName);
            this.tv_arriveTime = v.findViewById(R.id.tv_arriveTime);
            this.tv_carrierName = v.findViewById(R.id.tv_carrierName);
            this.tv_car = v.findViewById(R.id.tv_car);
            this.tv_driverName = v.findViewById(R.id.tv_driverName);
            this.iv_phone = v.findViewById(R.id.iv_phone);
            this.ll_remark = v.findViewById(R.id.ll_remark);
            this.tv_remark = v.findViewById(R.id.tv_remark);
        }
    }

}
