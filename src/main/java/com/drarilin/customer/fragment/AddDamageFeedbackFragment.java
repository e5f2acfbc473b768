/*
 * Screen for picking damaged materials from one delivery order. The caller must call setData with
 * the order id and an output list before the view is built. init checks both values and requests
 * the order's materials, and the response fills mRows, which the adapter displays. Typing in the
 * search box filters mRows by code or name, and tapping a row toggles its isChecked flag. Submit
 * appends every checked row to the caller's list, sets RESULT_OK and pops back. The root layout
 * stays hidden until the material list arrives.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarilin.customer.R;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class AddDamageFeedbackFragment extends BaseFragment {
    QMUITopBar topbar;
    LinearLayout ll_root;
    LinearLayout ll_search;
    EditText et_search;
    RecyclerView rv_content;
    TextView tv_submit;

    /**
     * Bound to MyIBaseListener, so every request made here reports back through that listener.
     */
    private PublicPresenter mPublicPresenter;
    /**
     * mOutRows is the caller's list and is only appended to on submit. mRows is the full loaded
     * list; filtering never shrinks it and hands the adapter a separate list instead.
     */
    private LinkedList<MaterielModel> mOutRows, mRows;
    /**
     * Last search text. It starts empty, so an empty text change at startup does nothing.
     */
    private String mKey = "";
    /**
     * Delivery order id from setData; it is sent with the request and stamped on each loaded
     * material.
     */
    private String mKid;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_adddamagefeedback, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        //presenter
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        //监听器
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperManager.getInputMethodHelper().showInputMethod(et_search, getActivity());
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips work when the text equals the last key, so repeated callbacks with the
                // same text do not filter again.
                if (!mKey.equals(s.toString())) {
                    mKey = s.toString();
                    // Clearing the box restores the full list instead of filtering by an empty
                    // key.
                    if (TextUtils.isEmpty(mKey)) {
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        List<MaterielModel> filter = new ArrayList<MaterielModel>();
                        for (MaterielModel item : mRows) {
                            // Matching is a case-sensitive substring test on either the code or
                            // the name, and empty fields are skipped. For example, key "A1" keeps
                            // code "XA12" but not code "a1".
                            if ((!TextUtils.isEmpty(item.materialCode) && item.materialCode.contains(mKey))
                                    || (!TextUtils.isEmpty(item.material) && item.material.contains(mKey))) {
                                filter.add(item);
                            }
                        }
                        // The filtered list holds the same MaterielModel objects as mRows, so rows
                        // checked while a filter is active stay checked in mRows.
                        mAdapter.setData(filter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_submit.setOnClickListener(tv_submitClick);

        init();

        return view;
    }

    public void init() {
        initTopBar();
        // Hidden until the material request succeeds. If the request fails or the checks below
        // stop the request, the root stays hidden.
        ll_root.setVisibility(View.GONE);
        // Both setData values are required. A null output list is refused even when the id is
        // present, because submit writes into that list.
        if (TextUtils.isEmpty(mKid)) {
            showErrorDialog("请传入交货单ID");
        } else if (mOutRows == null) {
            showErrorDialog("请传入物料集合");
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);
            rv_content.setNestedScrollingEnabled(false);
            //获取交货单物料集合
            mPublicPresenter.deliveryOrder_searchMaterial(mKid, "");
        }
    }

    /**
     * Must be called before onCreateView, since init reads these fields at once. outRows is kept
     * by reference and filled on submit.
     */
    public void setData(String kid, LinkedList<MaterielModel> outRows) {
        this.mKid = kid;
        this.mOutRows = outRows;
    }

    public void initTopBar() {
        topbar.setTitle("添加货损")
                .setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            // Every request shows the loading dialog; both sucess and error close it again.
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            dismissAllDialog();
            switch (method) {
                case "/deliveryOrder/searchMaterial":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // Replaces mRows with the server list. The loop below fills fields the
                        // server left null, so later code can use them.
                        mRows = HelperManager.getEntityHelper().toListEntity(json.getString("data"), new TypeReference<LinkedList<MaterielModel>>() {
                        });
                        for (MaterielModel item : mRows) {
                            // Each row is tagged with this order's id, so rows passed back to the
                            // caller carry it.
                            item.deliveryOrderId = mKid;
                            // Missing counts default to zero, e.g. a null boxNumber becomes 0 and
                            // materielNumber works the same way.
                            if (item.materielNumber == null) {
                                item.materielNumber = new BigDecimal("0");
                            }
                            if (item.boxNumber == null) {
                                item.boxNumber = new BigDecimal("0");
                            }
                        }
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                        // The root is shown only after a successful, parseable response.
                        ll_root.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // On error only the dialog closes; no message is shown and the root stays hidden.
            dismissAllDialog();
        }
    };

    EntityRecyclerAdapter<MyViewHolder, MaterielModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MaterielModel>(null) {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            //绑定数据
            final MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materialCode.setText(materiel.materialCode);
                holder.tv_material.setText(materiel.material);
                // Estimate is formatted directly. Receive and quantity fall back to placeholder
                // text when null, and otherwise drop trailing zeros, so 12.500 shows as 12.5.
                holder.tv_estimate.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.estimate));
                holder.tv_receive.setText(materiel.receive == null ? "暂无" : HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.receive));
                holder.tv_quantity.setText(materiel.quantity == null ? "暂无" : HelperManager.getBigDecimalHelper().stripTrailingZeros(materiel.quantity));

                // isChecked is an int flag: 1 means selected, and any other value shows as
                // unchecked.
                if (materiel.isChecked == 1) {
                    holder.cb_sel.setChecked(true);
                } else {
                    holder.cb_sel.setChecked(false);
                }

                //设置选中事件
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击修改isChecked
                        materiel.isChecked = materiel.isChecked == 1 ? 0 : 1;
                        // Rebinding just this row redraws the checkbox from the new flag. The
                        // listener sits on the whole item view, so a tap anywhere on the row
                        // toggles it.
                        mAdapter.notifyItemChanged(position);
                    }
                };
                //设置条目的点击事件
                holder.itemView.setOnClickListener(listener);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //视图内容
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_adddamagefeedback, parent, false);
            return new MyViewHolder(v);
        }
    };

    /**
     * Looks up the row's checkbox and five text views once per inflated row, so binding does not
     * search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_sel;
        TextView tv_materialCode, tv_material, tv_estimate, tv_receive, tv_quantity;

        public MyViewHolder(View v) {
            super(v);

            cb_sel = (CheckBox) v.findViewById(R.id.cb_sel);
            tv_materialCode = (TextView) v.findViewById(R.id.tv_materialCode);
            tv_material = (TextView) v.findViewById(R.id.tv_material);
            tv_estimate = (TextView) v.findViewById(R.id.tv_estimate);
            tv_receive = (TextView) v.findViewById(R.id.tv_receive);
            tv_quantity = (TextView) v.findViewById(R.id.tv_quantity);
        }
    }

    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkedList<MaterielModel> checkedList = new LinkedList<>();
            // Checked state is read from mRows, not from the adapter, so rows hidden by the
            // current filter still count if they were checked earlier.
            for (MaterielModel item : mRows) {
                if (item.isChecked == 1) {
                    checkedList.add(item);
                }
            }

            // Submitting with nothing selected shows an error and leaves the screen open.
            if (checkedList.size() == 0) {
                showErrorDialog("请选择货损物料");
            } else {
                // The result reaches the caller only through the shared list; the Intent sent back
                // carries no extras.
                mOutRows.addAll(checkedList);
                setFragmentResult(Activity.RESULT_OK, new Intent());//设置数据
                popBackStack();
            }
        }
    };
}
