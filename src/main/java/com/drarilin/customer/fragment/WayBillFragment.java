/*
 * Shows a paged, searchable list of waybills split into status tabs, and opens a detail screen
 * when a row is tapped. Selecting a tab, pull-to-refresh and typing in the search box all lead to
 * refresh(), which resets paging and asks PublicPresenter for page 1 of the selected tab's status.
 * The presenter reports back through MyIBaseListener, which stores each page under its page
 * number, rebuilds the flat row list for the adapter, and decides whether load-more may continue.
 * setData must be called before the view is created, because init() reads the type and status it
 * stores.
 */
package com.drarilin.customer.fragment;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.WayBillModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDataUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

/**
 * Its lifecycle hooks, dialogs, handler and navigation come from BaseFragment. The views are bound
 * in onCreateView, which must run before any listener or the adapter touches them.
 */
public class WayBillFragment extends BaseFragment {
    QMUITopBar topbar;
    QMUITabSegment tabs;
    SmartRefreshLayout srl_layout;
    TextView tv_zwsj;
    RecyclerView rv_content;
    EditText et_search;

    private PublicPresenter mPublicPresenter;
    /**
     * Flat list handed to the adapter. The same instance is cleared and refilled on every
     * successful page, never replaced.
     */
    private LinkedList<WayBillModel> mRows = new LinkedList<>();
    /**
     * Pages keyed by page number. Being a TreeMap, iteration yields pages in ascending order, so
     * rows come out in server order whatever order the responses arrive in.
     */
    private Map<Integer, List<WayBillModel>> mapDataBeanLists = new TreeMap<>();
    /**
     * Next page to request. It is reset to 1 by refresh() and advanced only after a full page of
     * 20 rows arrives.
     */
    private int mPage = 1;
    /**
     * Holds only the tabs actually added, each as a name/tag map. initTabs searches it to turn the
     * requested status into a tab index.
     */
    private List<HashMap<String, String>> mTabs = new LinkedList<>();
    private String mType;
    private String mStatus;
    /**
     * Parallel to mTabsName. A tab's index is used directly as an index into this array when
     * building requests and binding rows.
     */
    private String[] mTabsValue = {"10", "20", "30", "40", "50", "55", "60"};
    private String[] mTabsName = {"待派车", "待接单", "待装载", "装载中", "运输中", "待签收", "已签收"};
    /**
     * Starts empty, so the text watcher reacts only once the text really differs from what was
     * last searched.
     */
    private String searchContent = "";

    @Override
    protected View onCreateView() {
        View view = View.inflate(getActivity(), R.layout.fragment_waybill, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        tabs = (QMUITabSegment) view.findViewById(R.id.tabs);
        srl_layout = (SmartRefreshLayout) view.findViewById(R.id.srl_layout);
        tv_zwsj = (TextView) view.findViewById(R.id.tv_zwsj);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        et_search = (EditText) view.findViewById(R.id.et_search);
        // The presenter reports every request's lifecycle to MyIBaseListener.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        //触发刷新时回调
        srl_layout.setOnRefreshListener(onRefreshListener);
        //触发加载更多时回调
        srl_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests page mPage of the selected tab. After a full page, mPage has already
                // been advanced in the success handler, so this fetches the following page. The
                // fourth argument is "10" for the "main_tag_gl" type and "20" otherwise.
                if ("main_tag_gl".equals(mType))
                    mPublicPresenter.transportOrder_page(mPage + "", "20", mTabsValue[tabs.getSelectedIndex()], "10", searchContent);
                else
                    mPublicPresenter.transportOrder_page(mPage + "", "20", mTabsValue[tabs.getSelectedIndex()], "20", searchContent);
            }
        });
        tabs.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Each tab selection, including the programmatic one made in initTabs, starts a
                // refresh.
                selectTab(index);
            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The equality check drops callbacks where the text did not actually change, so no
                // extra search is posted.
                if (!s.toString().equals(searchContent)) {
                    searchContent = s.toString();
                    // Debounce: each keystroke cancels the pending search and reschedules it 500
                    // ms later. A burst of typing therefore causes one request, for the final
                    // text.
                    getMyHandler().removeCallbacks(MyRunnable);
                    getMyHandler().postDelayed(MyRunnable, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        init();
        return view;
    }

    /**
     * Must be called before the fragment's view is created: init() runs inside onCreateView and
     * depends on mType being set.
     */
    public void setData(String type, String status) {
        this.mType = type;
        this.mStatus = status;
    }

    public void init() {
        initTopBar();
        tv_zwsj.setVisibility(View.GONE);
        // Without a type the list is left without an adapter or tabs, and only the error dialog is
        // shown.
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入权限类型");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);
            initTabs();
        }
    }

    public void initTopBar() {
        topbar.setTitle("全部运单").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Because "60" is the last entry, skipping it leaves every remaining tab index equal to its
     * position in mTabsValue, which the request and bind code rely on.
     */
    public void initTabs() {
        for (int i = 0; i < mTabsName.length; i++) {
            // the "jxz" status hides the "60" tab
            if ("jxz".equals(mStatus) && mTabsValue[i].equals("60")) {
                continue;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("name", mTabsName[i]);
            map.put("tag", mTabsValue[i]);
            mTabs.add(map);
            tabs.addTab(new QMUITabSegment.Tab(map.get("name")));
        }
        tabs.setDefaultNormalColor(getResources().getColor(R.color.defaultTab));
        tabs.setDefaultSelectedColor(getResources().getColor(R.color.selRed));
        tabs.setMode(QMUITabSegment.MODE_SCROLLABLE);
        tabs.setHasIndicator(true);
        tabs.setIndicatorPosition(false);
        tabs.setIndicatorWidthAdjustContent(true);
        tabs.notifyDataChanged();
        // If mStatus matches no tag, selectIndex stays 0 and the first tab is chosen. The
        // selection is posted 500 ms later, whereas the no-status case selects at once.
        if (!TextUtils.isEmpty(mStatus)) {
            int selectIndex = 0;
            for (int i = 0; i < mTabs.size(); i++) {
                if (mStatus.equals(mTabs.get(i).get("tag"))) {
                    selectIndex = i;
                    break;
                }
            }
            final int finalSelectIndex = selectIndex;
            getMyHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabs.selectTab(finalSelectIndex);
                }
            }, 500);
        } else {
            tabs.selectTab(0);
        }
    }

    /**
     * autoRefresh fires onRefreshListener, which calls refresh(). The scroll then puts the chosen
     * tab's left edge 300 px right of the strip's left edge, or scrolls left if that is negative.
     */
    public void selectTab(int index) {
        srl_layout.autoRefresh();
        tabs.scrollTo(tabs.getTab(index).getContentLeft() - 300, 0);
    }

    @Override
    public void refresh() {
        // A refresh always restarts from page 1. The success handler then clears the stored pages,
        // so older pages and the previous search's rows disappear.
        mPage = 1;
        if ("main_tag_gl".equals(mType))
            mPublicPresenter.transportOrder_page(mPage + "", "20", mTabsValue[tabs.getSelectedIndex()], "10", searchContent);
        else
            mPublicPresenter.transportOrder_page(mPage + "", "20", mTabsValue[tabs.getSelectedIndex()], "20", searchContent);
    }

    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            refresh();
        }
    };

    /**
     * Binds rows of mRows. Every view whose visibility, text or colour is changed conditionally is
     * first reset, because holders are recycled between waybills.
     */
    EntityRecyclerAdapter<MyViewHolder, WayBillModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, WayBillModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            final WayBillModel wayBill = this.getItem(position);
            if (wayBill != null) {
                // Reset to hidden first so a recycled row does not keep the GPS icon of a previous
                // waybill.
                holder.iv_logo_gps.setVisibility(View.GONE);
                if (wayBill.iotLocate) {
                    holder.iv_logo_gps.setVisibility(View.VISIBLE);
                }
                holder.tv_transportationRouteDesc.setText(wayBill.transportationRouteDesc);
                holder.tv_name.setText(wayBill.carrierName);
                if (!TextUtils.isEmpty(wayBill.deliveryDate)) {
                    // status is parsed as an integer. For example, status "50" prefixes the date
                    // with 实际 and status "40" prefixes it with 预计.
                    if (Integer.parseInt(wayBill.status) > 40) {
                        holder.tv_emit_time.setText("实际 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(wayBill.deliveryDate), "yyyy-MM-dd"));
                    } else {
                        holder.tv_emit_time.setText("预计 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(wayBill.deliveryDate), "yyyy-MM-dd"));
                    }
                } else {
                    holder.tv_emit_time.setText("-");
                }
                // Prefers the actual send date, then the estimated one, and otherwise shows "-".
                if (!TextUtils.isEmpty(wayBill.sendDate)) {
                    holder.tv_delivery_time.setText("实际 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(wayBill.sendDate), "yyyy-MM-dd"));
                } else if (!TextUtils.isEmpty(wayBill.estimateSendDate)) {
                    holder.tv_delivery_time.setText("预计 " + HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(wayBill.estimateSendDate), "yyyy-MM-dd"));
                } else {
                    holder.tv_delivery_time.setText("-");
                }
                holder.tv_kid.setText(wayBill.kid);
                holder.tv_VolumeAndWeight.setText("货物信息：" + HelperManager.getBigDecimalHelper().getAmountFormat(wayBill.totalVolume) + " m³ | " + HelperManager.getBigDecimalHelper().getAmountFormat(wayBill.totalWeight) + " kg");
                //车牌号
                holder.tv_driverCarNumber.setText(wayBill.driverCarNumber);
                // The normal colour is reapplied on every bind, since the empty case below
                // recolours the view.
                holder.tv_driverCarNumber.setTextColor(getResources().getColor(R.color.color_font5));
                if (TextUtils.isEmpty(wayBill.driverCarNumber)) {
                    // The placeholder text appears only while the first tab, tag "10", is
                    // selected. On other tabs an empty value is shown as blank.
                    holder.tv_driverCarNumber.setText(("10".equals(mTabsValue[tabs.getSelectedIndex()]) ? "暂未派车" : ""));
                    holder.tv_driverCarNumber.setTextColor(getResources().getColor(R.color.defaultTab2));
                }
                //司机名称
                holder.tv_driverName.setText(wayBill.driverName);
                holder.tv_driverName.setTextColor(getResources().getColor(R.color.color_font5));
                if (TextUtils.isEmpty(wayBill.driverName)) {
                    holder.tv_driverName.setText(("10".equals(mTabsValue[tabs.getSelectedIndex()]) ? "暂未派车" : ""));
                    holder.tv_driverName.setTextColor(getResources().getColor(R.color.defaultTab2));
                }
                holder.tv_statusName.setText(PublicDataUtils.getWayBillStatusName(wayBill.status));
                // The divider and remark block are hidden by default and shown only for a
                // non-empty remark.
                holder.tv_dividing.setVisibility(View.GONE);
                holder.ll_remark.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(wayBill.remark)) {
                    holder.tv_remark.setText(wayBill.remark);
                    holder.tv_dividing.setVisibility(View.VISIBLE);
                    holder.ll_remark.setVisibility(View.VISIBLE);
                }
                // Type codes 20–50 pick specific icons. Any other value, including null, falls
                // back to the car icon.
                if ("20".equals(wayBill.transportType)) {
                    holder.iv_transportType.setImageResource(R.mipmap.icon_ship);
                } else if ("30".equals(wayBill.transportType)) {
                    holder.iv_transportType.setImageResource(R.mipmap.icon_plane);
                } else if ("40".equals(wayBill.transportType)) {
                    holder.iv_transportType.setImageResource(R.mipmap.icon_zt);
                } else if ("50".equals(wayBill.transportType)) {
                    holder.iv_transportType.setImageResource(R.mipmap.icon_kd);
                } else {
                    holder.iv_transportType.setImageResource(R.mipmap.icon_car);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WayBillDetailsFragment wayBillDetailsFragment = new WayBillDetailsFragment();
                        // Opens the detail screen for this waybill's kid, passing true as
                        // setData's second argument.
                        wayBillDetailsFragment.setData(wayBill.kid, true);
                        startFragment(wayBillDetailsFragment);
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_waybill, parent, false);
            return new MyViewHolder(v);
        }
    };

    /**
     * Posted by the search debounce. It calls the refresh listener directly, so a search runs
     * refresh() with the current searchContent and the selected tab.
     */
    Runnable MyRunnable = new Runnable() {
        @Override
        public void run() {
            onRefreshListener.onRefresh(srl_layout);
        }
    };

    /**
     * The refresh animation is always finished. isLoadEnd marks that no further pages exist and
     * disables load-more. Otherwise the no-more-data flag is cleared, so a new refresh re-enables
     * load-more after an earlier list was exhausted.
     */
    public void stopRefreshAnimation(boolean isLoadEnd, boolean isSuccess) {
        srl_layout.finishRefresh(isSuccess);
        if (isLoadEnd) {
            srl_layout.finishLoadMoreWithNoMoreData();
        } else {
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);
        }
    }

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // List requests hide the empty-state text before loading. Every other request shows a
            // blocking loading dialog instead.
            switch (method) {
                case "/transportOrder/page":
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
                case "/transportOrder/page":
                    // If the parsed result is null, the page is not stored, mPage is left as it
                    // was, and both animations end as failed.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        LinkedList<WayBillModel> rows = HelperManager.getEntityHelper().toListEntity(json.getString("data"), new TypeReference<LinkedList<WayBillModel>>() {
                        });
                        if (mPage == 1) {
                            // A page-1 response discards all earlier pages. Other pages are stored
                            // under their number, so fetching the same page again replaces it
                            // rather than duplicating rows.
                            mapDataBeanLists.clear();
                        }
                        mapDataBeanLists.put(mPage, rows);
                        mRows.clear();
                        for (Map.Entry<Integer, List<WayBillModel>> entry : mapDataBeanLists.entrySet()) {
                            mRows.addAll(entry.getValue());
                        }
                        // The empty-state text is shown only when no rows remain across all stored
                        // pages.
                        if (mRows.size() == 0) {
                            tv_zwsj.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                        // A full page of 20 suggests more data. For example, page 1 returns 20
                        // rows, so mPage becomes 2; page 2 then returns 7, giving 27 rows, and
                        // load-more stops.
                        if (rows.size() >= 20) {
                            mPage = mPage + 1;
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
            // A failed list request ends both animations as unsuccessful and leaves mPage and the
            // stored pages unchanged. Other methods only close the dialogs.
            switch (method) {
                case "/transportOrder/page":
                    stopRefreshAnimation(false, false);
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };

    /**
     * Caches the row views looked up once from listitem_waybill, so binding does no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_transportType;
        TextView tv_transportationRouteDesc;
        TextView tv_kid;
        TextView tv_VolumeAndWeight;
        TextView tv_driverCarNumber;
        TextView tv_driverName;
        TextView tv_statusName;
        TextView tv_dividing;
        LinearLayout ll_remark;
        TextView tv_remark;
        TextView tv_name;
        TextView tv_emit_time;
        TextView tv_delivery_time;
        ImageView iv_logo_gps;

        public MyViewHolder(View v) {
            super(v);
            iv_transportType = (ImageView) v.findViewById(R.id.iv_transportType);
            tv_transportationRouteDesc = (TextView) v.findViewById(R.id.tv_transportationRouteDesc);
            tv_kid = (TextView) v.findViewById(R.id.tv_kid);
            tv_VolumeAndWeight = (TextView) v.findViewById(R.id.tv_VolumeAndWeight);
            tv_driverCarNumber = (TextView) v.findViewById(R.id.tv_driverCarNumber);
            tv_driverName = (TextView) v.findViewById(R.id.tv_driverName);
            tv_statusName = (TextView) v.findViewById(R.id.tv_statusName);
            tv_dividing = (TextView) v.findViewById(R.id.tv_dividing);
            ll_remark = (LinearLayout) v.findViewById(R.id.ll_remark);
            tv_remark = (TextView) v.findViewById(R.id.tv_remark);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_emit_time = (TextView) v.findViewById(R.id.tv_emit_time);
            tv_delivery_time = (TextView) v.findViewById(R.id.tv_delivery_time);
            iv_logo_gps = (ImageView) v.findViewById(R.id.iv_logo_gps);
        }
    }
}
