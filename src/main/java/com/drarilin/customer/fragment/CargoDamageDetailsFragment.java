/*
 * Read-only detail view of one cargo damage order. setData supplies the order id before the view
 * is built. init hides the content and, when an id is present, requests the detail. The response
 * is parsed into mCargoDamage and drawn by refresh: header fields, formatted amounts, a colored
 * status label and the per-material claim rows in the adapter. The scroll content appears only
 * after refresh. The operations bar is hidden in init and is never shown here.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.model.CargoDamageModel;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDataUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class CargoDamageDetailsFragment extends BaseFragment {
    QMUITopBar topbar;
    NestedScrollView nsv_root;
    TextView tv_kid, tv_transportOrderId, tv_carrierName, tv_statusName, tv_totalAmount, tv_claimAmount, tv_claimBoxAmount;
    RecyclerView rv_content;

    /**
     * Operations bar; it is hidden in init, and no code here makes it visible.
     */
    QMUILinearLayout ll_caozuo;

    private PublicPresenter mPublicPresenter;
    private String mKid;

    /**
     * Set only from a successful detail response. refresh reads its fields directly, so refresh
     * should run only after this is set.
     */
    private CargoDamageModel mCargoDamage;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cargodamagedetails, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        nsv_root = (NestedScrollView) view.findViewById(R.id.nsv_root);
        tv_kid = (TextView) view.findViewById(R.id.tv_kid);
        tv_statusName = (TextView) view.findViewById(R.id.tv_statusName);
        tv_transportOrderId = (TextView) view.findViewById(R.id.tv_transportOrderId);
        tv_carrierName = (TextView) view.findViewById(R.id.tv_carrierName);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        ll_caozuo = (QMUILinearLayout) view.findViewById(R.id.ll_caozuo);

        tv_totalAmount = (TextView) view.findViewById(R.id.tv_totalAmount);
        tv_claimAmount = (TextView) view.findViewById(R.id.tv_claimAmount);
        tv_claimBoxAmount = (TextView) view.findViewById(R.id.tv_claimBoxAmount);

        //presenter
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        init();
        return view;
    }

    public void init() {
        //隐藏控件
        nsv_root.setVisibility(View.GONE);
        ll_caozuo.setVisibility(View.GONE);
        initTopBar();
        // With no id an error dialog appears, no request is sent, and the content stays hidden.
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入货损单ID");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);
            rv_content.setNestedScrollingEnabled(false);
            //获取货损单详情
            mPublicPresenter.abnormalFeedback_damageOrder_detail(mKid);
        }
    }

    public void initTopBar() {
        topbar.setTitle("货损单详情")
                .setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Must be called before the view is created, because init reads the id right away.
     */
    public void setData(String kid) {
        this.mKid = kid;
    }

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            // The dialog closes before parsing, so it goes away even when the body does not parse.
            dismissAllDialog();
            switch (method) {
                case "/abnormalFeedback/damageOrder/detail":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    // If the body does not parse, nothing is drawn and the content stays hidden.
                    if (json != null) {
                        mCargoDamage = HelperManager.getEntityHelper().toEntity(json.getString("data"), CargoDamageModel.class);
                        refresh();
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            dismissAllDialog();
        }
    };

    @Override
    public void refresh() {
        tv_kid.setText(mCargoDamage.kid);
        tv_transportOrderId.setText(mCargoDamage.transportOrderId);

        // Money totals go through getAmountFormat, while the per-row counts use
        // stripTrailingZeros.
        tv_totalAmount.setText(HelperManager.getBigDecimalHelper().getAmountFormat(mCargoDamage.totalAmount));
        tv_claimAmount.setText(HelperManager.getBigDecimalHelper().getAmountFormat(mCargoDamage.claimAmount));
        tv_claimBoxAmount.setText(HelperManager.getBigDecimalHelper().getAmountFormat(mCargoDamage.claimBoxAmount));

        // The label text comes from PublicDataUtils for the raw status code. Only status "30" gets
        // color_font8; every other value, including null, is shown in selRed.
        tv_statusName.setText(PublicDataUtils.getCargoDamageStatus(mCargoDamage.status));
        if ("30".equals(mCargoDamage.status)) {
            tv_statusName.setTextColor(getResources().getColor(R.color.color_font8));
        } else {
            tv_statusName.setTextColor(getResources().getColor(R.color.selRed));
        }
        tv_carrierName.setText(mCargoDamage.carrierName);

        // The order's material list replaces the adapter data, and notifyDataSetChanged rebinds
        // all rows.
        mAdapter.setData(mCargoDamage.list);
        mAdapter.notifyDataSetChanged();
        //显示控件
        nsv_root.setVisibility(View.VISIBLE);
    }

    EntityRecyclerAdapter<MyViewHolder, MaterielModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MaterielModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            //绑定数据
            final MaterielModel materiel = getItem(position);
            // This list binds materielCode and materielDesc, not the materialCode and material
            // fields used by the damage picker. Null items are skipped, and their row views are
            // left as they were.
            if (materiel != null) {
                holder.tv_materielCode.setText(materiel.materielCode);
                holder.tv_materielDesc.setText(materiel.materielDesc);

                // Counts drop trailing zeros, e.g. 3.00 shows as 3; the two money fields below use
                // the amount format.
                holder.tv_claimNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.claimNumber));
                holder.tv_claimBoxNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.claimBoxNumber));
                holder.tv_claimAmount.setText(HelperManager.getBigDecimalHelper().getAmountFormat(materiel.claimAmount));
                holder.tv_claimBoxAmount.setText(HelperManager.getBigDecimalHelper().getAmountFormat(materiel.claimBoxAmount));
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //视图内容
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_cargodamagedetails, parent, false);
            return new MyViewHolder(v);
        }
    };

    /**
     * Looks up the six text views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materielCode, tv_materielDesc, tv_claimNumber, tv_claimAmount, tv_claimBoxNumber, tv_claimBoxAmount;

        public MyViewHolder(View v) {
            super(v);
            tv_materielCode = (TextView) v.findViewById(R.id.tv_materielCode);
            tv_materielDesc = (TextView) v.findViewById(R.id.tv_materielDesc);
            tv_claimNumber = (TextView) v.findViewById(R.id.tv_claimNumber);
            tv_claimAmount = (TextView) v.findViewById(R.id.tv_claimAmount);
            tv_claimBoxNumber = (TextView) v.findViewById(R.id.tv_claimBoxNumber);
            tv_claimBoxAmount = (TextView) v.findViewById(R.id.tv_claimBoxAmount);
        }
    }
}
