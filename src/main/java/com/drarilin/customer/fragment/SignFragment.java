/*
 * Loads one delivery order's materials for signing, lets the user set a signed quantity for each
 * row, and submits them. setData must supply the order ID before the view is built. init then
 * requests "/deliveryOrder/toSign", and its reply fills mRows and the adapter and reveals the list
 * and submit bar. Each row's text watcher writes edits straight into its MaterielModel inside
 * mRows, so the submit handler serializes that same list. A successful "/deliveryOrder/sign" sets
 * an OK result and, once the success dialog closes, opens damage feedback for the same ID.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.math.BigDecimal;
import java.util.LinkedList;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class SignFragment extends BaseFragment {
    private PublicPresenter mPublicPresenter;
    QMUITopBar topbar;
    NestedScrollView nsv_root;
    TextView tv_id;
    RecyclerView rv_content;
    QMUILinearLayout qmll_caozuo;
    TextView tv_submit;
    /**
     * Order ID from setData; init makes no request while it is null or empty.
     */
    private String mKid;
    /**
     * Rows from the last toSign reply, shared with the adapter and changed in place by each row's
     * watcher; null until that reply is parsed.
     */
    private LinkedList<MaterielModel> mRows;

    /**
     * Starts with no data; the toSign handler supplies the rows later. Row views are recycled, so
     * each bind must rewire every listener to the current item.
     */
    EntityRecyclerAdapter<MyViewHolder, MaterielModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MaterielModel>(null) {

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            // When getItem yields null, nothing is set, and the row keeps whatever its recycled
            // views showed last.
            final MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materialCode.setText(materiel.materialCode);
                holder.tv_material.setText(materiel.material);
                holder.tv_estimate.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.estimate));
                holder.tv_quantity.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.quantity));

                holder.tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field or a lone "." counts as 0, so tapping plus on it gives 1.
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(holder.et_number.getText().toString()) || ".".equals(holder.et_number.getText().toString()) ? "0" : holder.et_number.getText().toString());
                        // Adds one and shows the result, e.g. "2" becomes 3; the cursor then moves
                        // to the end so further typing appends. Setting the text also fires the
                        // row's watcher, which stores the new value in the model.
                        holder.et_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().add(number, new BigDecimal("1"))));
                        holder.et_number.setSelection(holder.et_number.getText().toString().length());
                    }
                });
                holder.tv_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parses the field the same way as plus, then subtracts one, e.g. "3"
                        // becomes 2. The watcher disables this button once the value drops below
                        // 1, so pressing it at 1 leaves 0 and stops there.
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(holder.et_number.getText().toString()) || ".".equals(holder.et_number.getText().toString()) ? "0" : holder.et_number.getText().toString());
                        holder.et_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().sub(number, new BigDecimal("1"))));
                        holder.et_number.setSelection(holder.et_number.getText().toString().length());
                    }
                });
                // A recycled holder still carries the watcher of the item it showed before.
                // Removing that watcher first keeps the setText below from writing this row's
                // value into the other item.
                holder.et_number.removeTextChangedListener((TextWatcher) holder.et_number.getTag());//移除之前的监听器
                MyTextWatcher textWatcher = new MyTextWatcher(holder, materiel);//new出新的监听器，
                holder.et_number.addTextChangedListener(textWatcher);//添加当前监听器
                holder.et_number.setTag(textWatcher);//设置新的监听器

                // Runs after the new watcher is attached, so the watcher at once syncs the model
                // and the minus button's enabled state with the value shown.
                holder.et_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.signQuantity));
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_sign, parent, false);
            return new MyViewHolder(v);
        }
    };

    /**
     * Blocks submission if any row's signed quantity is negative; null quantities pass the check.
     * Otherwise the whole row list, each row carrying deliveryOrderId and signQuantity, becomes
     * the request body.
     */
    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (MaterielModel item : mRows) {
                if (item.signQuantity != null && item.signQuantity.doubleValue() < 0) {
                    showErrorDialog("签收数量不能小于0");
                    return;
                }
            }
            String body = HelperManager.getEntityHelper().toString(mRows);
            mPublicPresenter.deliveryOrder_sign(body);
        }
    };

    /**
     * Routes presenter replies by endpoint path. Every call shows a loading dialog first, and both
     * the success and error paths close all dialogs before doing anything else.
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            dismissAllDialog();
            switch (method) {
                case "/deliveryOrder/toSign":
                    // If parseJson returns null, the list and submit bar stay hidden.
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        JSONObject jsonData = json.getJSONObject("data");
                        String deliveryOrderId = jsonData.getString("deliveryOrderId");
                        tv_id.setText(deliveryOrderId);
                        // Each toSign reply replaces mRows with a new list. Every row is then
                        // stamped with the order ID so that the submitted rows carry it.
                        mRows = HelperManager.getEntityHelper().toListEntity(jsonData.getString("materials"), new TypeReference<LinkedList<MaterielModel>>() {
                        });
                        for (MaterielModel item : mRows) {
                            item.deliveryOrderId = deliveryOrderId;
                            item.signQuantity = item.quantity;//默认签收数量与申请件数相等
                        }
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                        nsv_root.setVisibility(View.VISIBLE);
                        qmll_caozuo.setVisibility(View.VISIBLE);
                    }
                    break;
                case "/deliveryOrder/sign":
                    JSONObject signJson = JsonResultUtils.parseJson(data);
                    if (signJson != null) {
                        // Sets the fragment result to OK as soon as signing succeeds. The next
                        // screen opens only when the success dialog is dismissed, and it receives
                        // the same order ID with true.
                        setFragmentResult(Activity.RESULT_OK, new Intent());
                        showSuccessDialog("签收成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                DamageFeedbackFragment damageFeedbackFragment = new DamageFeedbackFragment();
                                damageFeedbackFragment.setData(mKid, true);
                                startFragment(damageFeedbackFragment);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // Errors only close dialogs; no message is shown and the list stays as it was.
            dismissAllDialog();
        }
    };


    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        nsv_root = (NestedScrollView) view.findViewById(R.id.nsv_root);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        qmll_caozuo = (QMUILinearLayout) view.findViewById(R.id.qmll_caozuo);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        // Created before init, which sends the first request through it.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        tv_submit.setOnClickListener(tv_submitClick);

        init();

        return view;
    }

    public void init() {
        initTopBar();

        // The content and action bar stay hidden until the toSign reply is parsed.
        nsv_root.setVisibility(View.GONE);
        qmll_caozuo.setVisibility(View.GONE);


        // Without an ID only an error dialog appears: no adapter is attached and no request is
        // made, so the screen stays empty.
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入交货单ID");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);
            // Nested scrolling is turned off so the list scrolls together with the enclosing
            // NestedScrollView.
            rv_content.setNestedScrollingEnabled(false);

            mPublicPresenter.deliveryOrder_toSign(mKid);
        }
    }

    public void initTopBar() {
        topbar.setTitle("签收").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materialCode;//物资类型
        TextView tv_material;//物资名称
        TextView tv_estimate;//预估重量
        TextView tv_quantity;//申请件数
        TextView tv_sub;//减
        EditText et_number;//签收数量
        TextView tv_add;//加

        public MyViewHolder(View v) {
            super(v);
            tv_materialCode = (TextView) v.findViewById(R.id.tv_materialCode);
            tv_material = (TextView) v.findViewById(R.id.tv_material);
            tv_estimate = (TextView) v.findViewById(R.id.tv_estimate);
            tv_quantity = (TextView) v.findViewById(R.id.tv_quantity);
            tv_sub = (TextView) v.findViewById(R.id.tv_sub);
            et_number = (EditText) v.findViewById(R.id.et_number);
            tv_add = (TextView) v.findViewById(R.id.tv_add);
        }
    }

    /**
     * Must be called before the fragment's view is created, because init reads the ID only at that
     * point.
     */
    public void setData(String kid) {
        mKid = kid;
    }

    /**
     * Ties one row's EditText to one model. A new instance is made on every bind so that edits
     * land in the item currently shown.
     */
    private class MyTextWatcher implements TextWatcher {
        private MyViewHolder mHolder;
        private MaterielModel mMateriel;

        public MyTextWatcher(MyViewHolder holder, MaterielModel materiel) {
            this.mHolder = holder;
            this.mMateriel = materiel;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone "." is skipped so the user can go on typing a decimal; meanwhile the model
            // keeps its previous value.
            if (!".".equals(s.toString())) {
                // Empty text counts as 0 and is stored as the signed quantity.
                BigDecimal number = new BigDecimal(TextUtils.isEmpty(s.toString()) ? "0" : s.toString());
                {
                    mMateriel.signQuantity = number;
                    // Minus is disabled below 1, e.g. 0.5 disables it and 1 enables it, so the
                    // buttons alone cannot push the value below 0.
                    if (number.doubleValue() < 1) {
                        mHolder.tv_sub.setEnabled(false);
                    } else {
                        mHolder.tv_sub.setEnabled(true);
                    }
                    // 超过两位小数时重新格式化
                    if (HelperManager.getBigDecimalHelper().getDecimalLength("" + number) > 2) {
                        // Rewriting the text runs this watcher again with the formatted value; the
                        // cursor then moves to the end.
                        mHolder.et_number.setText(HelperManager.getBigDecimalHelper().getAmountFormat(number));
                        mHolder.et_number.setSelection(mHolder.et_number.getText().toString().length());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
