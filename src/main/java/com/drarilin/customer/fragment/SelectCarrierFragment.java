/*
 * Shows a searchable, paged list of carriers and returns the tapped carrier to the screen that
 * opened it. Pages of 20 are requested through PublicPresenter.carrier_page. Results arrive in
 * MyIBaseListener.sucess, which stores each page by number, flattens all pages into mRows and
 * rebinds the adapter. Pull-to-refresh and the Enter key restart from page 1 with the current
 * keyword, and load-more asks for mPage. stopRefreshAnimation then ends the header and footer
 * animations. Tapping a row sets a result with the carrier's id, code and name and pops this
 * fragment.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.CarrierModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class SelectCarrierFragment extends BaseFragment{
    /**
     * Next page to request. It is reset to 1 by refresh and advanced only after a full page of 20
     * arrives, so after a short page a later load-more asks for the same page again and replaces
     * its map entry.
     */
    private int mPage=1;
    private LinkedList<CarrierModel> mRows=new LinkedList<>();
    /**
     * Rows kept per page number. TreeMap iterates keys in ascending order, so the flattened list
     * keeps page order. A page fetched twice overwrites its entry instead of duplicating rows.
     */
    private Map<Integer,List<CarrierModel>> mapDataBeanLists=new TreeMap<>();
    private PublicPresenter mPublicPresenter;
    /**
     * Search keyword sent with every page request. It changes only on Enter, so load-more keeps
     * paging the current search.
     */
    private String mKey="";

    QMUITopBar topbar;
    LinearLayout ll_search;
    EditText et_search;
    SmartRefreshLayout srl_layout;
    RecyclerView rv_content;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_selectcarrier, null);
        topbar = view.findViewById(R.id.topbar);
        ll_search = view.findViewById(R.id.ll_search);
        et_search = view.findViewById(R.id.et_search);
        srl_layout = view.findViewById(R.id.srl_layout);
        rv_content = view.findViewById(R.id.rv_content);

        // The presenter reports each request's start, success and failure to MyIBaseListener. It
        // must exist before init() calls refresh().
        mPublicPresenter=new PublicPresenter(SelectCarrierFragment.this, getContext(),MyIBaseListener);
        srl_layout.setOnRefreshListener(onRefreshListener);
        srl_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // mPage was already advanced by sucess past the last full page. The page size "20"
                // must match the threshold used in sucess.
                mPublicPresenter.carrier_page(mPage+"","20",mKey);
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperManager.getInputMethodHelper().showInputMethod(et_search, getActivity());
            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key listener fires for both press and release, so checking ACTION_DOWN
                // handles Enter once. Returning false lets the EditText still handle the key.
                if (KeyEvent.KEYCODE_ENTER==event.getKeyCode()&& event.getAction()==KeyEvent.ACTION_DOWN) {
                    mKey=et_search.getText().toString();
                    // autoRefresh runs onRefreshListener, which calls refresh() and reloads from
                    // page 1 with the new keyword.
                    srl_layout.autoRefresh();
                    HelperManager.getInputMethodHelper().hideInputMethod(getActivity());
                }
                return false;
            }
        });
        // Runs after the views and presenter are assigned, because it attaches the adapter and
        // sends the first request.
        init();
        return view;
    }

    public void init() {
        initTopBar();
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(manager);
        rv_content.setAdapter(mAdapter);
        refresh();
    }

    @Override
    public void refresh(){
        // Going back to page 1 makes sucess clear the stored pages, so a new search replaces the
        // list instead of appending to it.
        mPage=1;
        mPublicPresenter.carrier_page(mPage+"","20",mKey);
    }

    public void initTopBar(){
        topbar.setTitle("选择承运商").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    OnRefreshListener onRefreshListener=new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            SelectCarrierFragment.this.refresh();
        }
    };

    /**
     * Starts with no data. sucess supplies mRows through setData.
     */
    EntityRecyclerAdapter<MyViewHolder,CarrierModel> mAdapter=new EntityRecyclerAdapter<MyViewHolder,CarrierModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            CarrierModel carrier=getItem(position);
            // A position is bound only when getItem yields a carrier.
            if (null!=carrier) {
                holder.tv_content.setText(carrier.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent();
                        // The caller reads the carrierId, carrierCode and carrierName extras. The
                        // result is set before popBackStack removes this fragment.
                        intent.putExtra("carrierId", carrier.kid);
                        intent.putExtra("carrierCode", carrier.code);
                        intent.putExtra("carrierName", carrier.name);
                        setFragmentResult(Activity.RESULT_OK, intent);
                        popBackStack();
                    }
                });
            }
        }

        @Override
        public @NonNull MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_selectcarrier, parent, false);
            return new MyViewHolder(v);
        }
    };

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_content;

        public MyViewHolder(View v) {
            super(v);
            tv_content=v.findViewById(R.id.tv_content);
        }
    }

    IBaseListener MyIBaseListener=new IBaseListener() {

        @Override
        public void before(String method) {
            // Page requests show no loading dialog because the refresh layout shows its own
            // animation. Any other request shows the dialog.
            switch (method){
                case "/carrier/page":
                    break;
                default:
                    showLoadingDialog();
                    break;
            }
        }

        @Override
        public void sucess(String method, String data) {
            LinkedList<CarrierModel> rows;
            dismissAllDialog();
            switch (method){
                case "/carrier/page":
                    JSONObject json=JsonResultUtils.parseJson(data);
                    // A null parse result is treated as a failed load for both header and footer.
                    if(null!=json){
                        rows=HelperManager.getEntityHelper().toListEntity(json.getString("data"),new TypeReference<LinkedList<CarrierModel>>(){});
                        // Example: pages 1 and 2 loaded (40 rows). A refresh returns page 1,
                        // clears the map, and the list drops back to those 20 rows.
                        if(1==mPage)
                            mapDataBeanLists.clear();
                        mapDataBeanLists.put(mPage, rows);
                        // The same LinkedList instance is rebuilt on every response and handed to
                        // the adapter.
                        mRows.clear();
                        for (Map.Entry<Integer,List<CarrierModel>> entry : mapDataBeanLists.entrySet()) {
                            mRows.addAll(entry.getValue());
                        }
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                        // Example: 20 rows moves mPage from 1 to 2 and keeps load-more enabled. 7
                        // rows marks no more data and leaves mPage unchanged.
                        if(rows.size() >= 20) {//当前页行数不少于20则表示还有下一页
                            mPage++;
                            stopRefreshAnimation(false,true);
                        } else {
                            stopRefreshAnimation(true,true);
                        }
                    } else {
                        stopRefreshAnimation(false,false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            switch (method){
                case "/carrier/page":
                    // A failed page request ends both animations as failed. No dialog was opened
                    // for it, while other methods only dismiss the dialog.
                    stopRefreshAnimation(false,false);
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };

    /**
     * 加载结束方法
     * isLoadEnd：是否加载完数据
     * isSuccess：是否加载成功
     */
    public void stopRefreshAnimation(boolean isLoadEnd,boolean isSuccess){
        // The header is finished whether a refresh or a load-more started the request.
        srl_layout.finishRefresh(isSuccess);//参数为true,Header加载成功;为false,Header加载失败。
        if(isLoadEnd) {
            srl_layout.finishLoadMoreWithNoMoreData();//没有更多数据
        } else {
            // Clears a no-more-data state left by an earlier short page, for example when a new
            // search returns a full page again.
            srl_layout.setNoMoreData(false);//恢复没有更多数据的原始状态
            srl_layout.finishLoadMore(isSuccess);//参数为true,加载成功;为false,加载失败
        }
    }
}
