/*
 * Shows a review screen of planned deliveries grouped by date, lets the user trim materials and
 * change quantities, then submits the list to one of two delivery-order creation calls. setData
 * must run before the view is created, because onCreateView calls init, which checks the type and
 * the list and hands the list to the outer adapter. Each outer row owns a nested adapter over that
 * date's subLists. Removing a material there calls resetInitData, which drops any date left empty
 * and refreshes the count line. Submitting turns the whole list into a string, and PublicPresenter
 * reports back through MyIBaseListener, whose success path closes the screen.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class CreateMaterielFragment extends BaseFragment {
    QMUITopBar topbar;
    RecyclerView rv_content;
    TextView tv_jhjh;
    TextView tv_submit;

    /**
     * The outer adapter, the row remove buttons, resetInitData, showCount and the submit handler
     * all share this list, and it is assigned only in setData.
     */
    private List<MaterielFragment.CreateDeliveryBody> mCreateDeliveryBody; //计划交货信息
    /**
     * The submit handler compares this with materiel_type_zc. init refuses to show the list when
     * this is null or empty.
     */
    private String mType; //计划交货单类型 materiel_type_zc 转储单，其他 直送直发
    private PublicPresenter mPublicPresenter;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_createmateriel, null);
        topbar = view.findViewById(R.id.topbar);
        rv_content = view.findViewById(R.id.rv_content);
        tv_jhjh = view.findViewById(R.id.tv_jhjh);
        tv_submit = view.findViewById(R.id.tv_submit);

        // Presenter callbacks go to MyIBaseListener, which drives the loading dialog and the
        // result dialogs.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        tv_submit.setOnClickListener(tv_submitClick);

        // init must come after the views are bound, since it uses topbar, rv_content and tv_jhjh.
        init();
        return view;
    }

    ////////////////////////////////////////////视图处理////////////////////////////////////////////////////////////////////////////////////
    EntityRecyclerAdapter<MyViewHolder, MaterielFragment.CreateDeliveryBody> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MaterielFragment.CreateDeliveryBody>(mCreateDeliveryBody) {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_createmateriel, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // A null entry leaves the row as it was last bound.
            final MaterielFragment.CreateDeliveryBody deliveryBody = getItem(position);
            if (deliveryBody == null)
                return;

            // The stored date string is parsed with the one-argument stringToDate and shown as
            // month and day only.
            holder.tv_date.setText(HelperManager.getFormatHelper().dateToString(HelperManager.getFormatHelper().stringToDate(deliveryBody.date), "MM-dd"));
            // The holder may have been recycled from another date, so each bind swaps in this
            // date's materials and redraws them.
            holder.mMaterielAdapter.setData(deliveryBody.subLists);
            holder.mMaterielAdapter.notifyDataSetChanged();
            // Removing a date drops it from the shared list, redraws every row and refreshes the
            // count line.
            holder.iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCreateDeliveryBody.remove(position);
                    notifyDataSetChanged();
                    showCount();
                }
            });
        }
    };

    View.OnClickListener tv_submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty list stops submission with an error. Otherwise the body is the string form
            // of the whole list, as produced by the entity helper.
            if (mCreateDeliveryBody.size() == 0) {
                showErrorDialog("请添加交货计划");
                return;
            }
            String body = HelperManager.getEntityHelper().toString(mCreateDeliveryBody);
            // materiel_type_zc selects the dump-order call. Every other type, null included, goes
            // to the direct-order call.
            if ("materiel_type_zc".equals(mType)) {
                mPublicPresenter.deliveryOrder_sap_creatDumpDeliverOrder(body);
            } else {
                mPublicPresenter.deliveryOrder_sap_creatDirectDeliverOrder(body);
            }
        }
    };

    ////////////////////////////////////////////公共方法////////////////////////////////////////////////////////////////////////////////////
    public void init() {
        initTopBar();

        // The top bar is set up before these checks, so the back button still works after either
        // error dialog.
        if (TextUtils.isEmpty(mType)) {
            showErrorDialog("请传入交货单类型");
            return;
        }

        if (mCreateDeliveryBody == null || mCreateDeliveryBody.size() == 0) {
            showErrorDialog("请传入交货计划信息");
            return;
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(manager);
        // mAdapter was built when the fragment was constructed, before setData ran, so it was
        // given a null list. The real list is handed over here.
        mAdapter.setData(mCreateDeliveryBody);
        rv_content.setAdapter(mAdapter);
        rv_content.setNestedScrollingEnabled(false);

        showCount();

        // Orders the entries by their parsed date, earliest first. If o1 parses to an earlier time
        // than o2, Long.compare returns a negative value and o1 stays ahead.
        HelperManager.getFormatHelper().sort(mCreateDeliveryBody, new Comparator<MaterielFragment.CreateDeliveryBody>() {
            @Override
            public int compare(MaterielFragment.CreateDeliveryBody o1, MaterielFragment.CreateDeliveryBody o2) {
                return Long.compare(HelperManager.getFormatHelper().stringToDate(o1.date).getTime(), HelperManager.getFormatHelper().stringToDate(o2.date).getTime());
            }
        });
    }

    /**
     * Sets the bold title and adds a back button that pops this fragment off the stack.
     */
    public void initTopBar() {
        topbar.setTitle("确认创建交货单").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * This must be called before the fragment's view is created. The list reference is kept as
     * given, so removals made here change the caller's list.
     */
    public void setData(String type, List<MaterielFragment.CreateDeliveryBody> createDeliveryBody) {
        mType = type;
        mCreateDeliveryBody = createDeliveryBody;
    }

    /**
     * Removes every date whose subLists has become empty, and redraws the list and count only if
     * something was removed.
     */
    public void resetInitData() {
        boolean isChanged = false;
        for (int i = 0; i < mCreateDeliveryBody.size(); ) {
            MaterielFragment.CreateDeliveryBody item = mCreateDeliveryBody.get(i);
            // The index advances only when nothing is removed, because remove shifts the next
            // entry into slot i. For [A empty, B empty, C], A and then B are removed at index 0, C
            // is kept, and the loop ends with one entry.
            if (item.subLists.size() == 0) {
                isChanged = true;
                mCreateDeliveryBody.remove(i);
            } else {
                i++;
            }
        }
        if (isChanged) {
            mAdapter.notifyDataSetChanged();
            showCount();
        }
    }

    /**
     * Rewrites the summary line from the current list size. It runs from init, after each date
     * removal, and from resetInitData when that drops a date.
     */
    public void showCount() {
        // The highlight starts at 3 to skip the three-character prefix 已添加 and spans the count's
        // digits. For 7 dates the bounds are 3 and 4, and for 12 dates they are 3 and 5.
        tv_jhjh.setText(HelperManager.getFormatHelper().getChangeColorText("已添加" + mCreateDeliveryBody.size() + "天的交货计划", 3, 3 + String.valueOf(mCreateDeliveryBody.size()).length(), getResources().getColor(R.color.selRed)));
    }

    /**
     * Outer row for one date. Each instance builds its own nested material adapter and
     * RecyclerView, so different dates never share an adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;
        TextView tv_remark;
        ImageView iv_remove;
        RecyclerView rv_createmateriel;

        /**
         * Created with no data. The outer adapter's onBindViewHolder supplies this date's
         * subLists.
         */
        EntityRecyclerAdapter<MyMaterielViewHolder, MaterielFragment.CreateMaterielElement> mMaterielAdapter = new EntityRecyclerAdapter<MyMaterielViewHolder, MaterielFragment.CreateMaterielElement>(null) {
            @NonNull
            @Override
            public MyMaterielViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_materiel3, parent, false);
                return new MyMaterielViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull final MyMaterielViewHolder holder, final int position) {
                final MaterielFragment.CreateMaterielElement element = getItem(position);
                if (element == null) {
                    return;
                }

                // materielNumber1 is the quantity string, and the plus and minus handlers below
                // write it back to the element in place.
                holder.tv_materielCode.setText(element.materielCode);
                holder.tv_materielDesc.setText(element.materielDesc);
                holder.tv_number.setText(element.materielNumber1);
                // The minus button's state follows the quantity on every bind, because holders are
                // reused across rows. An empty quantity counts as 0, as in the handlers below.
                if (new BigDecimal(TextUtils.isEmpty(element.materielNumber1) ? "0" : element.materielNumber1).doubleValue() <= 1) {
                    holder.tv_sub.setEnabled(false);
                } else {
                    holder.tv_sub.setEnabled(true);
                }

                // Removes the material from this date's data. resetInitData then drops the date
                // itself if its subLists is now empty, so removing a date's only material makes
                // the whole date disappear.
                holder.iv_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData().remove(position);
                        notifyDataSetChanged();
                        resetInitData();
                    }
                });

                holder.tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty quantity counts as 0, so the first press gives 1. The sum is
                        // stored back as a string with trailing zeros stripped: 2 becomes 3 and
                        // 1.5 becomes 2.5. Minus is enabled once the value is above 1.
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(element.materielNumber1) ? "0" : element.materielNumber1);
                        element.materielNumber1 = HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().add(number, new BigDecimal("1")));
                        holder.tv_number.setText(element.materielNumber1);
                        if (new BigDecimal(element.materielNumber1).doubleValue() <= 1) {
                            holder.tv_sub.setEnabled(false);
                        } else {
                            holder.tv_sub.setEnabled(true);
                        }
                    }
                });

                holder.tv_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BigDecimal number = new BigDecimal(TextUtils.isEmpty(element.materielNumber1) ? "0" : element.materielNumber1);
                        // Subtracts 1 the same way, and the button disables at or below 1. So 2
                        // goes to 1 and stops there, while 1.5 goes to 0.5 before the button
                        // disables.
                        element.materielNumber1 = HelperManager.getBigDecimalHelper().stripTrailingZeros(HelperManager.getBigDecimalHelper().sub(number, new BigDecimal("1")));
                        holder.tv_number.setText(element.materielNumber1);
                        if (new BigDecimal(element.materielNumber1).doubleValue() <= 1) {
                            holder.tv_sub.setEnabled(false);
                        } else {
                            holder.tv_sub.setEnabled(true);
                        }
                    }
                });
            }
        };

        public MyViewHolder(View v) {
            super(v);
            tv_date = v.findViewById(R.id.tv_date);
            tv_remark = v.findViewById(R.id.tv_remark);
            iv_remove = v.findViewById(R.id.iv_remove);
            rv_createmateriel = v.findViewById(R.id.rv_createmateriel);

            // The nested list gets its own vertical layout and a divider between materials. Nested
            // scrolling is turned off, so scrolling is left to the outer list.
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_createmateriel.setLayoutManager(manager);
            rv_createmateriel.setAdapter(mMaterielAdapter);
            rv_createmateriel.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            rv_createmateriel.setNestedScrollingEnabled(false);
        }

    }

    /**
     * Holds the views that the nested adapter fills and wires for one material.
     */
    public class MyMaterielViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materielCode;
        ImageView iv_remove;
        TextView tv_materielDesc;
        TextView tv_sub;
        TextView tv_number;
        TextView tv_add;

        public MyMaterielViewHolder(View v) {
            super(v);
            tv_materielCode = v.findViewById(R.id.tv_materielCode);
            iv_remove = v.findViewById(R.id.iv_remove);
            tv_materielDesc = v.findViewById(R.id.tv_materielDesc);
            tv_sub = v.findViewById(R.id.tv_sub);
            tv_number = v.findViewById(R.id.tv_number);
            tv_add = v.findViewById(R.id.tv_add);
        }

    }

    ////////////////////////////////////////////网络协议部分////////////////////////////////////////////////////////////////////////////////////////
    IBaseListener MyIBaseListener = new IBaseListener() {
        /**
         * 网络调用前，打开进度条
         *
         * @param method 接口路径
         */
        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        /**
         * 网络调用成功后，处理数据
         *
         * @param method 接口路径
         * @param data   返回数据
         */
        @Override
        public void sucess(String method, String data) {
            // Dialogs are closed first, whatever the method.
            dismissAllDialog();
            JSONObject json;
            switch (method) {
                case "/deliveryOrder/sap/creatDumpDeliverOrder":
                case "/deliveryOrder/sap/creatDirectDeliverOrder":
                    // Both create calls share this handling. A null parse result ends the handling
                    // here, with no fragment result set.
                    json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // Sets RESULT_OK for the opening fragment before showing the success
                        // dialog. Dismissing that dialog closes this screen.
                        setFragmentResult(Activity.RESULT_OK, new Intent());
                        showSuccessDialog("创建成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                popBackStack();
                            }
                        });
                    }
                    break;
            }
        }

        /**
         * 网络调用发生异常，处理数据
         *
         * @param method 接口路径
         * @param error  异常实体
         */
        @Override
        public void error(String method, Exception error) {
            // A failure only closes the dialogs and leaves the list untouched.
            dismissAllDialog();
        }
    }
            ;
}
