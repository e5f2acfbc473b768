/*
 * Shows the user's messages as a paged list, requested 20 at a time through PublicPresenter, with
 * pull-to-refresh, load-more, rows that expand on tap and marking of unread messages as read. Each
 * page reply is stored under its page number and all stored pages are flattened, in page order,
 * into the single list the adapter shows. Replies come back through MyIBaseListener, keyed by
 * request path: "/message/page" rebuilds the list and ends the refresh or load-more animation, and
 * "/message/read" settles the oldest pending click. onCreateView must create the presenter before
 * init calls autoRefresh, because that starts the first request.
 */
package com.drarilin.customer.fragment;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.MessageModel;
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

public class MessageFragment extends BaseFragment {
    QMUITopBar topbar;
    SmartRefreshLayout srl_layout;
    TextView tv_zwsj;
    RecyclerView rv_content;

    /**
     * Page to request next. Pull-down refresh resets it to 1, and it only advances after a reply
     * with at least 20 rows, so a short last page is never skipped.
     */
    private int mPage = 1;//当前页
    /**
     * List handed to the adapter through setData. Each page reply clears it and refills it, so the
     * adapter always sees every cached page joined together.
     */
    private LinkedList<MessageModel> mRows = new LinkedList<>();
    /**
     * Cached rows per page number. The TreeMap keeps keys ascending, so flattening puts page 1
     * first; a repeated page number replaces its old rows instead of adding them twice.
     */
    private Map<Integer, List<MessageModel>> mapDataBeanLists = new TreeMap<>();
    private PublicPresenter mPublicPresenter;

    /**
     * Clicked messages whose readFlag was "10", oldest first, each waiting for its read reply.
     */
    private LinkedList<MessageModel> mReadMessages = new LinkedList<>();

    /**
     * Pull-down resets to page 1, so the success handler drops all cached pages before storing the
     * new first page.
     */
    OnRefreshListener onRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            mPage = 1;
            refresh();
        }
    };

    /**
     * Created with no data; the first successful page reply supplies mRows through setData.
     */
    EntityRecyclerAdapter<MyViewHolder, MessageModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MessageModel>(null) {

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            final MessageModel message = getItem(position);
            if (message != null) {
                // Only type "10" shows the label; any other type, including null, shows an empty
                // label.
                holder.tv_type.setText("10".equals(message.type) ? "异常": "");
                holder.tv_title.setText(message.title);
                holder.tv_content.setText(message.content);

                //是否已读
                if("10".equals(message.readFlag)) {
                    // Unread rows (readFlag "10") are black, with bold type and title; any other
                    // value gets defaultTab2 and normal weight. Both branches set every style
                    // because recycled holders keep the previous row's styling.
                    holder.tv_type.setTextColor(getResources().getColor(R.color.color_black));
                    holder.tv_type.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    holder.tv_title.setTextColor(getResources().getColor(R.color.color_black));
                    holder.tv_title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    holder.tv_content.setTextColor(getResources().getColor(R.color.color_black));
                } else {
                    holder.tv_type.setTextColor(getResources().getColor(R.color.defaultTab2));
                    holder.tv_type.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    holder.tv_title.setTextColor(getResources().getColor(R.color.defaultTab2));
                    holder.tv_title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    holder.tv_content.setTextColor(getResources().getColor(R.color.defaultTab2));
                }

                // Each bind collapses the row and resets isCollect to true, so an expanded row
                // closes again when it is rebound, for example after notifyDataSetChanged.
                holder.tv_content.setVisibility(View.GONE);
                holder.iv_downAndUp.setImageResource(R.mipmap.icon_down);
                message.isCollect = true;

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Bold is cleared at once on any click; the colours only change on a later
                        // rebind, after the read reply has set readFlag to "20".
                        holder.tv_type.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        holder.tv_title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

                        // isCollect true means collapsed; each click flips between showing and
                        // hiding the content and swaps the arrow icon.
                        if(message.isCollect) {
                            holder.tv_content.setVisibility(View.VISIBLE);
                            holder.iv_downAndUp.setImageResource(R.mipmap.icon_up);
                            message.isCollect = false;
                        } else {
                            holder.tv_content.setVisibility(View.GONE);
                            holder.iv_downAndUp.setImageResource(R.mipmap.icon_down);
                            message.isCollect = true;
                        }

                        // The request is sent and the message queued on every click while readFlag
                        // is still "10", so two clicks before the reply queue the same message
                        // twice.
                        if("10".equals(message.readFlag)) {
                            mPublicPresenter.message_read(message.kid);
                            mReadMessages.add(message);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_message, viewGroup, false);
            return new MyViewHolder(v);
        }
    };

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message, null);

        topbar = view.findViewById(R.id.topbar);
        srl_layout = view.findViewById(R.id.srl_layout);
        tv_zwsj = view.findViewById(R.id.tv_zwsj);
        rv_content = view.findViewById(R.id.rv_content);

        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        srl_layout.setOnRefreshListener(onRefreshListener);
        srl_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refresh();
            }
        });

        init();

        return view;
    }

    public void init() {
        initTopBar();

        tv_zwsj.setVisibility(View.GONE);

        // The adapter is attached before autoRefresh so the first reply has a list to fill.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(manager);
        rv_content.setAdapter(mAdapter);

        // Starts the refresh animation and fires onRefreshListener, which requests page 1.
        srl_layout.autoRefresh();
    }

    /**
     * 初始化标题
     */
    public void initTopBar() {
        topbar.setTitle("我的消息").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFragment.this.popBackStack();
            }
        });
    }

    @Override
    public void refresh() {
        // Page size "20" must match the 20-row check in the "/message/page" success branch, which
        // decides whether more pages exist.
        mPublicPresenter.message_page(mPage + "", "20");
    }

    /**
     * isEnd 是否加载完
     * isSuccess 加载数据成功还是失败
     */
    public void stopRefreshAnimation(boolean isEnd, boolean isSuccess) {
        // Always ends the pull-down refresh first, because the same method also closes a
        // load-more.
        srl_layout.finishRefresh(isSuccess);
        if(isEnd) {
            srl_layout.finishLoadMoreWithNoMoreData();
        } else {
            // Load-more is enabled again here, since an earlier short page may have disabled it.
            srl_layout.setNoMoreData(false);
            srl_layout.finishLoadMore(isSuccess);
        }
    }

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            switch (method) {
                case "/message/page":
                    //页面数据加载中，先隐藏无数据提示文本
                    tv_zwsj.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void sucess(String method, String data) {
            switch (method) {
                case "/message/page":
                    // A null result from parseJson counts as a failure: the animations stop as
                    // failed and the list keeps its old rows.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if(json != null) {
                        LinkedList<MessageModel> rows = HelperManager.getEntityHelper().toListEntity(json.getString("data"), new TypeReference<LinkedList<MessageModel>>() {
                        });
                        // On page 1, all cached pages are dropped so a refresh does not keep stale
                        // later pages.
                        if (mPage == 1) {
                            mapDataBeanLists.clear();
                        }
                        mapDataBeanLists.put(mPage, rows);

                        // The shown list is rebuilt from the cache, e.g. pages 1 and 2 with 20 and
                        // 7 rows give 27 rows.
                        mRows.clear();
                        for (Map.Entry<Integer, List<MessageModel>> entry : mapDataBeanLists.entrySet()) {
                            mRows.addAll(entry.getValue());
                        }

                        // The empty hint shows only when no page holds any row; before() hides it
                        // again on the next page request.
                        if(mRows.size() == 0) {
                            tv_zwsj.setVisibility(View.VISIBLE);
                        }

                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();

                        // A full page, e.g. 20 rows on page 1, moves mPage to 2 and keeps
                        // load-more on; 7 rows leave mPage as it is and mark that no more data
                        // exists.
                        if(rows.size() >= 20) {
                            mPage ++;
                            stopRefreshAnimation(false, true);
                        } else {
                            stopRefreshAnimation(true, true);
                        }
                    } else {
                        stopRefreshAnimation(false, false);
                    }
                    break;

                case "/message/read":
                    JSONObject readJson = JsonResultUtils.parseJson(data);
                    // The oldest pending click is removed whether or not the reply parsed, so each
                    // reply is paired with the earliest unanswered click in arrival order.
                    MessageModel read = mReadMessages.poll();
                    if(readJson != null) {
                        if(read != null) {
                            // Only a parsed reply marks the message read; the new flag shows on
                            // the row's next bind.
                            read.readFlag = "20";
                        }
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception e) {
            switch (method) {
                case "/message/page":
                    stopRefreshAnimation(false, false);
                    break;
                case "/message/read":
                    // A failed read request also removes one pending click, keeping the queue in
                    // step with later replies.
                    mReadMessages.poll();
                    break;
            }
        }
    };

    /**
     * Holds the four views of one message row, looked up once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type;
        TextView tv_title;
        ImageView iv_downAndUp;
        TextView tv_content;

        public MyViewHolder(View v) {
            super(v);

            tv_type = v.findViewById(R.id.tv_type);
            tv_title = v.findViewById(R.id.tv_title);
            iv_downAndUp = v.findViewById(R.id.iv_downAndUp);
            tv_content = v.findViewById(R.id.tv_content);
        }
    }
}
