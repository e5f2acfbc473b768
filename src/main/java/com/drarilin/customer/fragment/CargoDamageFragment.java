/*
 * Shows a paged list of cargo damage orders in a pull-to-refresh RecyclerView and opens a details
 * screen when a row is tapped. Refresh and load-more both ask the presenter for page mPage with
 * size "20", passing "10" as the last argument when mType is "main_tag_gl" and "20" otherwise. The
 * reply comes back through MyIBaseListener. Each page's rows are stored by page number in a
 * TreeMap, flattened in page order into mRows and handed to the adapter. setData must be called
 * before the view is created, because init checks mType and only then attaches the adapter and
 * starts the first refresh.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.CargoDamageModel;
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
 * 货损列表
 */
public class CargoDamageFragment extends BaseFragment {

    SmartRefreshLayout srl_layout;//刷新
    TextView tv_zwsj;//无数据
    RecyclerView rv_content;//内容列表

    /**
     * Pages keyed by page number. The TreeMap keeps keys ascending, so flattening puts page 1 rows
     * before page 2, and fetching a page again replaces its rows instead of adding duplicates.
     */
    private Map<Integer, List<CargoDamageModel>> mapDataBeanLists = new TreeMap<>();
    /**
     * Flat list handed to the adapter, rebuilt from mapDataBeanLists on every successful page
     * load.
     */
    private LinkedList<CargoDamageModel> mRows = new LinkedList<>();
    /**
     * Next page to request; refresh resets it to 1, and sucess advances it only when a full page
     * of 20 rows arrives.
     */
    private int mPage = 1;
    /**
     * Request code that onFragmentResult uses to recognise the result of the details screen.
     */
    private final int Result_CargoDamageDetailsFragment = 1;

    private PublicPresenter mPublicPresenter;

    /**
     * Compared against "main_tag_gl" to choose the last request argument; when it is null or
     * empty, init loads nothing.
     */
    private String mType;//权限类型

    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cargodamage, null);
        srl_layout = view.findViewById(R.id.srl_layout);
        tv_zwsj = view.findViewById(R.id.tv_zwsj);
        rv_content = view.findViewById(R.id.rv_content);
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        srl_layout.setOnRefreshListener(onRefreshListener);
        srl_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more requests mPage as it stands, because sucess has already moved it past
                // the last full page.
                if ("main_tag_gl".equals(mType)) {
                    mPublicPresenter.abnormalFeedback_damageOrder_page(mPage + "", "20", "10");
                } else {
                    mPublicPresenter.abnormalFeedback_damageOrder_page(mPage + "", "20", "20");
                }
            }
        });

        init();
        return view;
    }

    public void init() {
        tv_zwsj.setVisibility(View.GONE);
        // Without a type, only an error dialog appears: no adapter is attached and no refresh
        // starts.
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入权限类型");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);
            // autoRefresh fires onRefreshListener, so the first page goes through the same refresh
            // path as a manual pull.
            srl_layout.autoRefresh();//第一次进入触发自动刷新
        }
    }

    /**
     * Must run before onCreateView, since init reads mType once while the view is built.
     */
    public void setData(String type) {
        mType = type;
    }


    //刷新数据
    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            refresh();
        }
    };

    @Override
    public void refresh() {
        // Setting the page back to 1 makes sucess clear the cached pages, so a refresh replaces
        // the list instead of adding to it.
        mPage = 1;
        if ("main_tag_gl".equals(mType)) {
            mPublicPresenter.abnormalFeedback_damageOrder_page(mPage + "", "20", "10");
        } else {
            mPublicPresenter.abnormalFeedback_damageOrder_page(mPage + "", "20", "20");
        }
    }

    //刷新完成
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        // Closes both the refresh and the load-more indicator, whichever one started the request.
        // isLoadEnd true marks no more data so load-more stops firing; false clears that mark and
        // finishes load-more with isSuccess.
        srl_layout.finishRefresh(isSuccess);//传入false表示刷新失败
        if (isLoadEnd) {
            srl_layout.finishLoadMoreWithNoMoreData();
        } else {
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);//传入false表示加载失败
        }
    }

    /**
     * 创建内容列表方法
     */
    EntityRecyclerAdapter<MyViewHolder, CargoDamageModel> mAdapter =
            new EntityRecyclerAdapter<MyViewHolder, CargoDamageModel>(null) {
                @Override
                public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
                    final CargoDamageModel cargoDamage = getItem(position);
                    // Rows are bound only when the adapter has an item at the position; otherwise
                    // the holder is left as it was.
                    if (cargoDamage != null) {
                        holder.tv_kid.setText(cargoDamage.kid);
                        holder.tv_transportOrderId.setText(cargoDamage.transportOrderId);
                        holder.tv_claimNumber.setText(HelperManager
                                .getBigDecimalHelper().stripTrailingZeros(cargoDamage.claimNumber));
                        holder.tv_claimBoxNumber.setText(HelperManager
                                .getBigDecimalHelper().stripTrailingZeros(cargoDamage.claimBoxNumber));
                        holder.tv_claimAmount.setText(HelperManager
                                .getBigDecimalHelper().getAmountFormat(cargoDamage.claimAmount));
                        holder.tv_claimBoxAmount.setText(HelperManager
                                .getBigDecimalHelper().getAmountFormat(cargoDamage.claimBoxAmount));

                        holder.tv_carrierName.setText(cargoDamage.carrierName);
                        holder.tv_statusName.setText(PublicDataUtils.getCargoDamageStatus(cargoDamage.status));

                        // Only status "30" uses color_font8; any other value, null included, gets
                        // selRed.
                        if ("30".equals(cargoDamage.status)) {
                            holder.tv_statusName.setTextColor(getResources().getColor(R.color.color_font8));
                        } else {
                            holder.tv_statusName.setTextColor(getResources().getColor(R.color.selRed));
                        }

                        // The listener captures this row's model, so the details screen gets the
                        // kid of the bound row, and its result returns under
                        // Result_CargoDamageDetailsFragment.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CargoDamageDetailsFragment cargoDamageDetailsFragment = new CargoDamageDetailsFragment();
                                cargoDamageDetailsFragment.setData(cargoDamage.kid);
                                startFragmentForResult(cargoDamageDetailsFragment, Result_CargoDamageDetailsFragment);
                            }
                        });
                    }
                }

                @NonNull
                @Override
                public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_cargodamagepage, parent, false);
                    return new MyViewHolder(v);
                }
            };

    /**
     * Caches the eight TextViews of listitem_cargodamagepage so binding does not search the row
     * layout each time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_kid;
        TextView tv_statusName;
        TextView tv_transportOrderId;
        TextView tv_carrierName;
        TextView tv_claimNumber;
        TextView tv_claimAmount;
        TextView tv_claimBoxNumber;
        TextView tv_claimBoxAmount;

        public MyViewHolder(View v) {
            super(v);
            tv_kid = v.findViewById(R.id.tv_kid);
            tv_statusName = v.findViewById(R.id.tv_statusName);
            tv_transportOrderId = v.findViewById(R.id.tv_transportOrderId);
            tv_carrierName = v.findViewById(R.id.tv_carrierName);
            tv_claimNumber = v.findViewById(R.id.tv_claimNumber);
            tv_claimAmount = v.findViewById(R.id.tv_claimAmount);
            tv_claimBoxNumber = v.findViewById(R.id.tv_claimBoxNumber);
            tv_claimBoxAmount = v.findViewById(R.id.tv_claimBoxAmount);
        }
    }

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // The page request only hides the empty-data text; every other method shows the
            // loading dialog instead.
            switch (method) {
                case "/abnormalFeedback/damageOrder/page":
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
                case "/abnormalFeedback/damageOrder/page":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // The "data" field is parsed as a list of CargoDamageModel.
                        LinkedList<CargoDamageModel> rows = HelperManager
                                .getEntityHelper().toListEntity(json.getString("data"), new TypeReference<LinkedList<CargoDamageModel>>() {
                                });
                        // Example: with pages 1 and 2 cached, a refresh sets mPage to 1, so the
                        // map is cleared and only the new page 1 remains.
                        if (mPage == 1) {
                            mapDataBeanLists.clear();
                        }
                        // Storing under mPage replaces any earlier copy of that page, for example
                        // when a failed load-more is retried for page 3.
                        mapDataBeanLists.put(mPage, rows);
                        mRows.clear();
                        Iterator<Map.Entry<Integer, List<CargoDamageModel>>> it = mapDataBeanLists.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, List<CargoDamageModel>> entry = it.next();
                            mRows.addAll(entry.getValue());
                        }

                        // The empty text is only shown here; before hides it again when the next
                        // page request starts.
                        if (mRows.size() == 0) {
                            tv_zwsj.setVisibility(View.VISIBLE);
                        }

                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();

                        // A full page of 20 means more rows may exist, so mPage moves to the next
                        // page and load-more stays on. A short page, for example 7 rows, marks the
                        // end and leaves mPage unchanged.
                        if (rows.size() >= 20) {
                            mPage++;
                            stopRefreshAnimation(false, true);
                        } else {
                            stopRefreshAnimation(true, true);
                        }
                    } else {
                        // When parseJson yields null, both indicators end as failed, and the
                        // cached rows and mPage are kept.
                        stopRefreshAnimation(false, false);
                    }
                    break;
                default:
                    // Other methods only close the loading dialog that before opened for them.
                    dismissAllDialog();
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            switch (method) {
                case "/abnormalFeedback/damageOrder/page":
                    // A failed page call leaves mPage and the cached rows untouched, so the next
                    // load-more asks for the same page again.
                    stopRefreshAnimation(false, false);
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the details screen reloads the list, starting again from page 1
        // through autoRefresh.
        if (Activity.RESULT_OK == resultCode) {//成功
            switch (requestCode) {
                case Result_CargoDamageDetailsFragment:
                    srl_layout.autoRefresh();//刷新列表
                    break;
            }
        }
    }
}
