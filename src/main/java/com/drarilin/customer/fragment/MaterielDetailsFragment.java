/*
 * Renders one card per MaterielModel row into a vertical container inside a scroll view, using the
 * type and rows given by setData. That call must happen before the view is created, because init
 * reads them during onCreateView. In "materiel_type_zc" mode each card shows element tiles split
 * into two float layouts, with VE elements moved into a small list. Other types show a safety
 * stock value and the first element's number instead. Each card's add button opens a quantity
 * dialog and forwards the result to the parent MaterielFragment's addPlan, and move scrolls to a
 * given card.
 */
package com.drarilin.customer.fragment;

import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilin.customer.R;
import com.drarilin.customer.model.MaterielElementModel;
import com.drarilin.customer.model.MaterielModel;
import com.drarilin.customer.utils.PublicDialogUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class MaterielDetailsFragment extends BaseFragment {
    NestedScrollView nsl_root;
    LinearLayout ll_root;

    /**
     * Taken from getParentFragment in init and cast, so this fragment must be hosted as a child of
     * MaterielFragment or init throws ClassCastException.
     */
    private MaterielFragment mParent; // 需要在公开方法里初始化
    /**
     * mType and mRows are only set through setData.
     */
    private String mType;
    private List<MaterielModel> mRows;

    @Override
    protected View onCreateView() {
        View rootView;

        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_materieldetails, null);

        nsl_root = rootView.findViewById(R.id.nsl_root);
        ll_root = rootView.findViewById(R.id.ll_root);

        init();

        return  rootView;
    }

    public void init() {
        // Missing type or rows shows an error dialog and returns before any card is built, leaving
        // ll_root empty.
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入交货单类型");
            return;
        }

        if (mRows == null || mRows.size() == 0) {
            showErrorDialog("请传入物料信息");
            return;
        }

        mParent = (MaterielFragment) getParentFragment();

        for (int i = 0; i < mRows.size(); i++) {
            final MaterielModel item = mRows.get(i);

            // Cards are added in row order, so the child index in ll_root equals the row index in
            // mRows, which move relies on.
            View view = getLayoutInflater().inflate(R.layout.listitem_materieldetails, null);
            ll_root.addView(view);
            TextView tv_date = view.findViewById(R.id.tv_date);
            LinearLayout ll_cn_title = view.findViewById(R.id.ll_cn_title);
            QMUIFloatLayout qmfl_cn= view.findViewById(R.id.qmfl_cn);
            LinearLayout ll_cw_title = view.findViewById(R.id.ll_cw_title);
            QMUIFloatLayout qmfl_cw= view.findViewById(R.id.qmfl_cw);
            RecyclerView rv_materieldetails_content = view.findViewById(R.id.rv_materieldetails_content);
            TextView tv_add = view.findViewById(R.id.tv_add);
            LinearLayout ll_zx= view.findViewById(R.id.ll_zx);
            TextView tv_kc= view.findViewById(R.id.tv_kc);
            TextView tv_qq= view.findViewById(R.id.tv_qq);

            // All optional sections start hidden; the branches below reveal only the ones this
            // mode and row need.
            ll_cn_title.setVisibility(View.GONE);
            qmfl_cn.setVisibility(View.GONE);
            ll_cw_title.setVisibility(View.GONE);
            qmfl_cw.setVisibility(View.GONE);
            rv_materieldetails_content.setVisibility(View.GONE);
            ll_zx.setVisibility(View.GONE);

            // Nested scrolling is off so the inner list scrolls as part of the outer
            // NestedScrollView instead of on its own.
            rv_materieldetails_content.setNestedScrollingEnabled(false);

            // The row's date string is parsed and redisplayed as month-day only (pattern MM-dd).
            tv_date.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(item.date), "MM-dd"));
            // The default color is replaced only for color codes "10", "20" and "30"; any other
            // value, including null, keeps it.
            tv_date.setTextColor(getResources().getColor(R.color.color_font5));
            if ("10".equals(item.color)) {
                tv_date.setTextColor(getResources().getColor(R.color.selRed));
            } else if ("20".equals(item.color)) {
                tv_date.setTextColor(getResources().getColor(R.color.color_font15));
            } else if ("30".equals(item.color)) {
                tv_date.setTextColor(getResources().getColor(R.color.green));
            }

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_materieldetails_content.setLayoutManager(manager);

            List<MaterielElementModel> materielElementList = new LinkedList<>();


            // Sections appear only for non-empty lists. Example: inSublists of [A, VE, B] gives
            // tiles A and B in qmfl_cn, and VE goes to the list.
            if ("materiel_type_zc".equals(mType)) {
                if (item.inSublists != null && item.inSublists.size() > 0) {
                    ll_cn_title.setVisibility(View.VISIBLE);
                    qmfl_cn.setVisibility(View.VISIBLE);

                    for (MaterielElementModel cnItem : item.inSublists) {
                        // VE 存在详情里
                        if (!"VE".equals(cnItem.elementCode)) {
                            addItemView(cnItem.elementName, cnItem.number, qmfl_cn);
                        } else {
                            materielElementList.add(cnItem);
                        }
                    }
                }

                if (item.outSublists != null && item.outSublists.size() > 0) {
                    ll_cw_title.setVisibility(View.VISIBLE);
                    qmfl_cw.setVisibility(View.VISIBLE);

                    for (MaterielElementModel cwItem : item.outSublists) {
                        // VE 存在详情里
                        if (!"VE".equals(cwItem.elementCode)) {
                            addItemView(cwItem.elementName, cwItem.number, qmfl_cw);
                        } else {
                            materielElementList.add(cwItem);
                        }
                    }
                }
            } else {
                // Non-zc types show safetyStock and the number of the first inSublists element, or
                // "0" when that list is null or empty.
                ll_zx.setVisibility(View.VISIBLE);

                tv_kc.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(item.safetyStock));
                tv_qq.setText(item.inSublists != null && item.inSublists.size() > 0 ? HelperManager.getBigDecimalHelper().stripTrailingZeros(item.inSublists.get(0).number) : "0");
            }

            // The list is filled only in the zc branch, so for other types it stays hidden.
            if (materielElementList.size() > 0) {
                rv_materieldetails_content.setVisibility(View.VISIBLE);
                ElementAdapter elementAdapter = new ElementAdapter();
                elementAdapter.setData(materielElementList);
                rv_materieldetails_content.setAdapter(elementAdapter);
            }

            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicDialogUtils.showMaterielNumber1Dialog(getContext(), new PublicDialogUtils.OnMaterielNumber1ClickListener() {
                        @Override
                        public void onSuccess(String value) {
                            // Frame protocol fields come from the first inSublists element only
                            // when the type is "materiel_type_zx"; otherwise null is passed for
                            // both.
                            String frameProtocolNumber =  null;
                            String frameProtocolLineProject = null;
                            if ("materiel_type_zx".equals(mType) && item.inSublists != null && item.inSublists.size() > 0) {
                                frameProtocolNumber = item.inSublists.get(0).frameProtocolNumber;
                                frameProtocolLineProject = item.inSublists.get(0).frameProtocolLineProject;
                            }
                            // The dialog's entered value goes to the parent together with this
                            // card's code, description and raw date string.
                            mParent.addPlan(item.materielCode, item.materielDesc, item.date, value, frameProtocolNumber, frameProtocolLineProject);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one tile of a caption over a number, each 11 sp and 14 sp, in a container whose width
     * comes from parsePx(55).
     */
    public void addItemView(String name, BigDecimal number, ViewGroup parent) {
        LinearLayout ll_item = new LinearLayout(getContext());
        ll_item.setOrientation(LinearLayout.VERTICAL);
        ll_item.setGravity(Gravity.CENTER);
        // The tile is added before its layout params are read, because a view has no layout params
        // until a parent assigns them in addView.
        parent.addView(ll_item);
        ViewGroup.LayoutParams params = ll_item.getLayoutParams();
        params.width = HelperManager.getDensityUtil().parsePx(55);
        ll_item.setLayoutParams(params);

        TextView tv_title = new TextView(getContext());
        tv_title.setTextSize(11);
        tv_title.setTextColor(getResources().getColor(R.color.defaultTab2));
        tv_title.setText(name);
        tv_title.setGravity(Gravity.CENTER);
        ll_item.addView(tv_title);

        TextView tv_number = new TextView(getContext());
        tv_number.setTextSize(14);
        tv_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(number));
        // Negative numbers are drawn red; zero, positive and null numbers are drawn black.
        if (number != null && number.doubleValue() < 0) {
            tv_number.setTextColor(getResources().getColor(R.color.selRed));
        } else {
            tv_number.setTextColor(getResources().getColor(R.color.color_black));
        }
        tv_number.setGravity(Gravity.CENTER);
        ll_item.addView(tv_number);
        // The cast holds because ll_item is a LinearLayout, whose addView assigns
        // LinearLayout.LayoutParams; these params give the number a top margin under the caption.
        LinearLayout.LayoutParams tv_number_params = (LinearLayout.LayoutParams)tv_number.getLayoutParams();
        tv_number_params.setMargins(0, HelperManager.getDensityUtil().parsePx(10), 0, 0);
        tv_number.setLayoutParams(tv_number_params);
    }

    /**
     * Must be called before the fragment's view is created, since init reads both values from
     * onCreateView.
     */
    public void setData(String type, List<MaterielModel> rows) {
        mType = type;
        mRows = rows;
    }

    public void move(int position) {
        // Scrolls so the card's top edge sits at the top of the scroll view; position must be less
        // than the number of cards built.
        nsl_root.scrollTo(0, ll_root.getChildAt(position).getTop());
    }

    /**
     * Lists VE elements: zc mode shows the element name, and other modes show customerDesc, both
     * with trailing zeros stripped from the number.
     */
    private class ElementAdapter extends EntityRecyclerAdapter<MyViewHolder, MaterielElementModel> {
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder vh, int i) {
            MaterielElementModel item = getItem(i);
            if (item != null) {
                if ("materiel_type_zc".equals(mType)) {
                    vh.tv_element_name.setText(item.elementName);
                } else  {
                    vh.tv_element_name.setText(item.customerDesc);
                }

                vh.tv_element_number.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(item.number));
            }
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated against the RecyclerView without attaching, so the row gets layout params
            // suited to that parent.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_materielelement, viewGroup, false);
            return new MyViewHolder(v);
        }
    }

    // Provide a reference to the views for each data item
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_element_name;
        TextView tv_element_number;

        /**
         * Looks up both text views once per holder so binding does not repeat findViewById.
         */
        public MyViewHolder(View v) {
            super(v);
            tv_element_name = v.findViewById(R.id.tv_element_name);
            tv_element_number = v.findViewById(R.id.tv_element_number);
        }
    }
}
