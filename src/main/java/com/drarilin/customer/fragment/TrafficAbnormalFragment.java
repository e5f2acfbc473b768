/*
 * Shows a paged list of in-transit abnormal feedback records with pull-to-refresh and load-more.
 * Pull-to-refresh and load-more both request page mPage from PublicPresenter, and the answer
 * arrives in MyIBaseListener. The success handler keeps each page in a map keyed by page number,
 * rebuilds the flat list from the map and gives it to the adapter. A page of 20 or more rows moves
 * mPage on; a shorter page turns load-more off. setData must be called before the view is created.
 * Tapping a row opens the detail screen for a result, and a RESULT_OK result reloads the list from
 * page 1.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.TrafficAbnormalModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDataUtils;
import com.drarilin.publiclib.utils.BaseFragment;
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

/**
 * 车辆在途的异常反馈界面
 */
public class TrafficAbnormalFragment extends BaseFragment {
    SmartRefreshLayout srl_layout;
    RecyclerView rv_content;
    TextView tv_zwsj;

    /**
     * Next page to request. refresh sets it back to 1, and it goes up only after a page returns at
     * least 20 rows.
     */
    private int mPage = 1;
    /**
     * Request code given to the detail screen and matched again in onFragmentResult.
     */
    private final int Result_TrafficAbnormalDetailsFragment = 1;
    // main_tag_gl
    private String mType;
    /**
     * A TreeMap iterates in ascending page order, so the rebuilt list runs page 1, then 2, and so
     * on. Fetching the same page again replaces its entry instead of adding its rows twice.
     */
    private Map<Integer, List<TrafficAbnormalModel>> mapDataBeanLists = new TreeMap<>();
    /**
     * The flat list shown by the adapter. It is cleared and rebuilt from the map after every
     * successful page.
     */
    private LinkedList<TrafficAbnormalModel> mRows = new LinkedList<>();
    private PublicPresenter mPublicPresenter;

    @Override
    protected View onCreateView() {
        View view = View.inflate(getActivity(), R.layout.fragment_trafficabnormal, null);

        srl_layout = view.findViewById(R.id.srl_layout);

        tv_zwsj = view.findViewById(R.id.tv_zwsj);
        rv_content = view.findViewById(R.id.rv_content);

        // The listener is a field initializer, so it already exists when the presenter is built
        // here.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        srl_layout.setOnRefreshListener(onRefreshListener);
        // Load-more sends the same arguments as refresh but keeps the current mPage. With mType
        // "main_tag_gl" the third argument is "10"; otherwise it is "20".
        srl_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if ("main_tag_gl".equals(mType)) {
                    mPublicPresenter.abnormalFeedback_inTransit_page(mPage + "", "20", "10");
                } else {
                    mPublicPresenter.abnormalFeedback_inTransit_page(mPage + "", "20", "20");
                }
            }
        });

        // init reads mType, so setData has to be called before this point.
        init();

        return view;
    }

    public void init() {
        tv_zwsj.setVisibility(View.GONE);

        // With no type set, no adapter is attached and no refresh starts; only the error dialog
        // appears.
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入权限类型");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);

            // autoRefresh fires onRefreshListener, which calls refresh() and so loads the first
            // page.
            srl_layout.autoRefresh();
        }
    }

    public void setData(String type) {
        this.mType = type;
    }

    @Override
    public void refresh() {
        // Going back to page 1 makes the success handler drop every cached page before storing the
        // new one.
        mPage = 1;
        if ("main_tag_gl".equals(mType)) {
            mPublicPresenter.abnormalFeedback_inTransit_page(mPage + "", "20", "10");
        } else {
            mPublicPresenter.abnormalFeedback_inTransit_page(mPage + "", "20", "20");
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        srl_layout.finishRefresh(isSuccess);

        // When there are no more pages, the footer shows the no-more-data state. Otherwise the
        // flag is reset so that load-more works again after a refresh that follows an earlier end.
        if (isLoadEnd) {
            //停止刷新
            srl_layout.finishLoadMoreWithNoMoreData();
        } else {
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The detail screen reported a change, so the list reloads from page 1.
                case Result_TrafficAbnormalDetailsFragment: {
                    // 明细界面修改成功 重新刷新数据
                    srl_layout.autoRefresh();
                    break;
                }
            }
        }
    }

    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            refresh();
        }
    };

    /**
     * 适配器
     */
    EntityRecyclerAdapter<MyViewHolder, TrafficAbnormalModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, TrafficAbnormalModel>(null) {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_trafficabnormal, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final TrafficAbnormalModel trafficAbnormal = getItem(position);
            // Rows that getItem returns as null are left unbound.
            if (trafficAbnormal != null) {
                holder.tv_carrierName.setText(trafficAbnormal.carrierName);
                holder.tv_statusName.setText(PublicDataUtils.getTrafficAbnormalStatus(trafficAbnormal.status));
                // Status "10" is shown in red; every other status uses color_font8.
                if ("10".equals(trafficAbnormal.status)) {
                    holder.tv_statusName.setTextColor(getResources().getColor(R.color.selRed));
                } else {
                    holder.tv_statusName.setTextColor(getResources().getColor(R.color.color_font8));
                }
                // Car number "A123" with type "Van" gives "A123 | Van". A missing number with type
                // "Van" gives " | Van", and a missing type gives just "A123".
                holder.tv_car.setText((TextUtils.isEmpty(trafficAbnormal.carNumber) ? "" : trafficAbnormal.carNumber)
                        + (TextUtils.isEmpty(trafficAbnormal.vehicleTypeName) ? "" : " | " + trafficAbnormal.vehicleTypeName));
                holder.tv_driverName.setText(trafficAbnormal.driverName);
                holder.tv_createTime.setText("反馈时间 " + (TextUtils.isEmpty(trafficAbnormal.createTime) ? "" : trafficAbnormal.createTime));

                // 手机
                holder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(trafficAbnormal.driverMobile)) {
                            showErrorDialog("未找到司机手机号码");
                        } else {
                            showConfirmDialog("是否要拨打号码?", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HelperManager.getStartContentHelper().startPhone(trafficAbnormal.driverMobile, getContext());
                                }
                            });
                        }
                    }
                });

                // Opens the detail screen with this row's kid and waits for its result under
                // Result_TrafficAbnormalDetailsFragment.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到明细界面
                        TrafficAbnormalDetailsFragment tadf = new TrafficAbnormalDetailsFragment();
                        tadf.setData(trafficAbnormal.kid);
                        startFragmentForResult(tadf, Result_TrafficAbnormalDetailsFragment);
                    }
                });
            }
        }
    };

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_carrierName, tv_statusName, tv_car, tv_driverName, tv_createTime;
        ImageView iv_phone;

        public MyViewHolder(View v) {
            super(v);
            tv_carrierName = v.findViewById(R.id.tv_carrierName);
            tv_statusName = v.findViewById(R.id.tv_statusName);
            tv_car = v.findViewById(R.id.tv_car);
            tv_driverName = v.findViewById(R.id.tv_driverName);
            iv_phone = v.findViewById(R.id.iv_phone);
            tv_createTime = v.findViewById(R.id.tv_createTime);
        }
    }

    // 请求数据
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            switch (method) {
                // For the list request, the empty-state text is hidden and no loading dialog is
                // shown. Other methods get the loading dialog.
                case "/abnormalFeedback/inTransit/page":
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
                case "/abnormalFeedback/inTransit/page": {
                    JSONObject jsonobj = JsonResultUtils.parseJson(data);
                    // A null parse result counts as a failure: the animation stops as failed and
                    // the list stays as it was.
                    if (jsonobj != null) {
                        LinkedList<TrafficAbnormalModel> rows = HelperManager.getEntityHelper().toListEntity(jsonobj.getString("data"), new TypeReference<LinkedList<TrafficAbnormalModel>>() {
                        });
                        // A first-page answer discards all cached pages, so stale later pages do
                        // not survive a refresh.
                        if (mPage == 1) {
                            mapDataBeanLists.clear();
                        }

                        mapDataBeanLists.put(mPage, rows);
                        mRows.clear();

                        // Example: page 1 holding 20 rows and page 2 holding 5 rows rebuild into
                        // 25 rows in page order.
                        Iterator it = mapDataBeanLists.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            List<TrafficAbnormalModel> value = (List<TrafficAbnormalModel>) entry.getValue();
                            mRows.addAll(value);
                        }

                        // The empty-state text appears only when every cached page together holds
                        // no rows.
                        if (mRows.size() == 0) {
                            tv_zwsj.setVisibility(View.VISIBLE);
                        }

                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();

                        // A full page of 20 means more may follow. For example, 20 rows move mPage
                        // from 1 to 2, while 7 rows leave mPage as it is and mark the end.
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
                }
                default:
                    dismissAllDialog();
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // A failed page request leaves mPage and the list as they were, so the next load-more
            // asks for the same page again.
            switch (method) {
                case "/abnormalFeedback/inTransit/page":
                    stopRefreshAnimation(false, false);
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };
}
