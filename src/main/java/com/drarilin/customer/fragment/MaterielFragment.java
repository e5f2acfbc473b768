/*
 * Lets the user pick materials for a delivery order, look up each material's delivery plan, and
 * collect planned quantities by date before handing them to a creation screen. setData must run
 * before the view is built, because init checks the type, rows, date, factory, route and warehouse
 * that setData stored and stops at the first missing one with an error dialog. Tapping a row in
 * the left list sends a plan query through PublicPresenter. MyIBaseListener receives the reply,
 * fills the packing figures and swaps a MaterielDetailsFragment into the right pane. addPlan
 * gathers entries into mCreateDeliveryBody, one body per date, and the cart icon passes that list
 * to CreateMaterielFragment.
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class MaterielFragment extends BaseFragment {
    LinearLayout ll_search;
    EditText et_search;
    RecyclerView rv_content;
    TextView tv_packingNumber, tv_shippingBase;
    FrameLayout fl_materiel_right;
    RecyclerView rv_date;
    QMUITopBarLayout topbar;
    TextView tv_jhjh;
    ImageView iv_shoppingCart;
    TextView tv_selCount;

    /**
     * Order type: "materiel_type_zc" selects the dump-plan query and the WJ element in addPlan,
     * while every other value takes the direct-plan path and the frame protocol fields.
     */
    private String mType;
    /**
     * Full material list from setData; the search filter builds its subsets from it, and an empty
     * key puts it back into the adapter as is.
     */
    public List<MaterielModel> mRows;
    private Date mDeliverDate;
    private String mFactoryCode;
    private String mMrpRange;
    private String mTransportationRouteCode;
    private String mWarehouseCode;
    private String mCustomerCode;
    /**
     * Pending plans, at most one body per distinct date string; its size is the count shown in the
     * badge and the caption.
     */
    private List<CreateDeliveryBody> mCreateDeliveryBody = new LinkedList<>();

    private PublicPresenter mPublicPresenter;

    /**
     * Adapter position of the highlighted row, or -1 when none is selected; it indexes the list
     * currently shown, which may be a filtered subset of mRows.
     */
    private int mSelectIndex = -1;
    /**
     * Last search text acted on; onTextChanged compares against it so the list is rebuilt only
     * when the text really differs.
     */
    private String mKey = "";

    /**
     * Assigned only when a plan query succeeds; date rows call move on it.
     */
    private MaterielDetailsFragment mDetailsFragment;

    /**
     * Request code passed to startFragmentForResult and matched again in onFragmentResult.
     */
    private final int Result_CreateMaterielFragment=1;

    /**
     * Left list of materials; each row shows code and description, highlights the selected
     * position and starts the plan query when tapped.
     */
    EntityRecyclerAdapter<MyViewHolder, MaterielModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, MaterielModel>(null) {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_materiel2, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            final MaterielModel materiel = getItem(position);
            if (materiel != null) {
                holder.tv_materielCode.setText(materiel.materielCode);
                // The default color is set first because holders are recycled, so a row that had a
                // warning color would otherwise keep it; warnType values other than "1", "2" or
                // "3" keep this default.
                holder.tv_materielCode.setTextColor(getResources().getColor(R.color.color_font5));
                if ("1".equals(materiel.warnType)) {
                    holder.tv_materielCode.setTextColor(getResources().getColor(R.color.selRed));
                } else if ("2".equals(materiel.warnType)) {
                    holder.tv_materielCode.setTextColor(getResources().getColor(R.color.color_font15));
                } else if ("3".equals(materiel.warnType)) {
                    holder.tv_materielCode.setTextColor(getResources().getColor(R.color.color_font18));
                }
                holder.tv_materielDesc.setText(materiel.materielDesc);
                // The activated state is cleared before it is set for the same recycling reason,
                // so only the row at mSelectIndex stays highlighted.
                holder.itemView.setActivated(false);
                if (position == mSelectIndex) {
                    holder.itemView.setActivated(true);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already selected does nothing, so no second
                        // query is sent for it.
                        if (position != mSelectIndex) {
                            mSelectIndex = position;
                            mAdapter.notifyDataSetChanged();
                            // Old figures are zeroed and the detail pane is hidden until the new
                            // query succeeds. On error they stay that way, and the row is no longer
                            // selected, so tapping it again retries.
                            tv_packingNumber.setText("0");
                            tv_shippingBase.setText("0");
                            fl_materiel_right.setVisibility(View.GONE);
                            // The query carries the stored header fields, this row's code as
                            // materialCodeLow and the delivery date formatted as a string.
                            RequestBody requestBody = new RequestBody();
                            requestBody.factoryCode = mFactoryCode;
                            requestBody.mrpRange = mMrpRange;
                            requestBody.materialCodeLow = materiel.materielCode;
                            requestBody.date = HelperManager.getFormatHelper().dateToString(mDeliverDate);
                            requestBody.transportationRouteCode = mTransportationRouteCode;
                            requestBody.warehouseCode = mWarehouseCode;
                            requestBody.customerCode = mCustomerCode;
                            String body = HelperManager.getEntityHelper().toString(requestBody);
                            // The path requested here decides which case of MyIBaseListener.sucess
                            // handles the reply.
                            if ("materiel_type_zc".equals(mType)) {
                                mPublicPresenter.deliveryOrder_sap_queryDumpMaterialPlan(body);
                            } else {
                                mPublicPresenter.deliveryOrder_sap_queryDirectMaterialPlan(body);
                            }
                        }
                    }
                });
            }
        }
    };
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_materielCode, tv_materielDesc;
        public MyViewHolder(View v) {
            super(v);
            tv_materielCode = v.findViewById(R.id.tv_materielCode);
            tv_materielDesc = v.findViewById(R.id.tv_materielDesc);
        }
    }

    /**
     * Date strip: a tap passes the tapped position, 0 to 6 as filled by init, to the details
     * fragment's move.
     */
    EntityRecyclerAdapter<MyDateViewHolder, String> mDateAdapter = new EntityRecyclerAdapter<MyDateViewHolder, String>(null) {
        @NonNull
        @Override
        public MyDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_materiel_date, parent, false);
            return new MyDateViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyDateViewHolder holder, final int position) {
            String item = getItem(position);
            if (item != null) {
                holder.tv_date.setText(item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDetailsFragment.move(position);
                    }
                });
            }
        }
    };
    public class MyDateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;
        public MyDateViewHolder(View v) {
            super(v);
            tv_date = v.findViewById(R.id.tv_date);
        }
    }

    /**
     * One delivery day: header fields copied from this fragment plus the material lines added for
     * that date.
     */
    public class CreateDeliveryBody{
        public String factoryCode; // 工厂
        public String mrpRange; // mrp范围
        public String date; // 发货需求日期
        public String transportationRouteCode; // 路线
        public String warehouseCode; // 库存地点
        public List<CreateMaterielElement> subLists;
    }

    /**
     * One material line of a delivery day; depending on the type, either element and elementName
     * or the two frame protocol fields are filled.
     */
    public class CreateMaterielElement{
        public String factoryCode; // 工厂
        public String inventoryLocation; // 库存地点
        public String materielCode; // 物料编码
        public String materielDesc; // 物料描述
        public String element; // 要素
        public String elementName; // 要素名称
        public String transportationRouteCode; // 路线
        public String frameProtocolNumber; // 框架协议号
        public String frameProtocolLineProject; // 框架协议行项目
        public String customerCode; // 客户代码
        public String mrpRange; // MRP范围
        public String materielNumber1;
    }

    /**
     * Body of the plan query, serialized by the entity helper in the row click handler.
     */
    private class RequestBody{
        public String factoryCode;
        public String mrpRange;
        public String materialCodeLow;
        public String date;
        public String transportationRouteCode;
        public String warehouseCode;
        public String customerCode;
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_materiel, null);
        ll_search = view.findViewById(R.id.ll_search);
        et_search = view.findViewById(R.id.et_search);
        rv_content = view.findViewById(R.id.rv_content);
        tv_packingNumber = view.findViewById(R.id.tv_packingNumber);
        tv_shippingBase = view.findViewById(R.id.tv_shippingBase);
        fl_materiel_right = view.findViewById(R.id.fl_materiel_right);
        rv_date = view.findViewById(R.id.rv_date);
        topbar = view.findViewById(R.id.topbar);
        tv_jhjh = view.findViewById(R.id.tv_jhjh);
        iv_shoppingCart = view.findViewById(R.id.iv_shoppingCart);
        tv_selCount = view.findViewById(R.id.tv_selCount);

        // MyIBaseListener is a field initializer, so it already exists when the presenter is built
        // here.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the search bar opens the keyboard on the text field.
                HelperManager.getInputMethodHelper().showInputMethod(et_search, getActivity());
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mKey.equals(s.toString())) {
                    mKey = s.toString();
                    // Positions change with the list, so the selection is cleared.
                    mSelectIndex = -1;
                    if (TextUtils.isEmpty(mKey)) {
                        mAdapter.setData(mRows);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Matching is a plain case-sensitive substring test on the code or on a
                        // non-empty description; for the key "12", rows with codes "A120" and
                        // "123" both stay.
                        List<MaterielModel> filter = new ArrayList<>();
                        for (MaterielModel item : mRows) {
                            if (item.materielCode.contains(mKey)
                                    || (!TextUtils.isEmpty(item.materielDesc) && item.materielDesc.contains(mKey))) {
                                filter.add(item);
                            }
                        }
                        mAdapter.setData(filter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iv_shoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means no day has been added yet, so the create screen is not
                // opened.
                if (mCreateDeliveryBody.size() == 0) {
                    showErrorDialog("请先添加交货计划");
                } else {
                    CreateMaterielFragment createMaterielFragment = new CreateMaterielFragment();
                    createMaterielFragment.setData(mType, mCreateDeliveryBody);
                    startFragmentForResult(createMaterielFragment,Result_CreateMaterielFragment);
                }
            }
        });

        init();
        return view;
    }

    /**
     * Each check shows a dialog and returns, leaving both lists without adapters; the MRP range is
     * required only for the zc type and the customer code only for the zx type.
     */
    public void init() {
        initTopBar();
        // The date strip and the count badge start hidden; showCount reveals the badge once a day
        // is added.
        rv_date.setVisibility(View.GONE);
        tv_selCount.setVisibility(View.GONE);
        if(TextUtils.isEmpty(mType)){
            showErrorDialog("请传入交货单类型");
            return;
        }
        if(mRows==null||mRows.size()==0){
            showErrorDialog("请传入物料信息");
            return;
        }
        if(mDeliverDate==null){
            showErrorDialog("请选择发货时间");
            return;
        }
        if(TextUtils.isEmpty(mFactoryCode)){
            showErrorDialog("请传入工厂");
            return;
        }
        if("materiel_type_zc".equals(mType)&&TextUtils.isEmpty(mMrpRange)){
            showErrorDialog("请传入MRP区域");
            return;
        }
        if(TextUtils.isEmpty(mTransportationRouteCode)){
            showErrorDialog("请传入路线");
            return;
        }
        if(TextUtils.isEmpty(mWarehouseCode)){
            showErrorDialog("请传入库存地点");
            return;
        }
        if("materiel_type_zx".equals(mType)&&TextUtils.isEmpty(mCustomerCode)){
            showErrorDialog("请传入客户信息");
            return;
        }
        // The initial caption reports 0 days and colors characters 3 to 4, the single digit after
        // the three-character prefix.
        tv_jhjh.setText(HelperManager.getFormatHelper().getChangeColorText("已添加0天的交货计划",3,4, getResources().getColor(R.color.selRed)));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rv_content.setLayoutManager(manager);
        mAdapter.setData(mRows);
        rv_content.setAdapter(mAdapter);
        rv_content.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager dateManager = new LinearLayoutManager(getContext());
        rv_date.setLayoutManager(dateManager);
        List<String> dateList = new LinkedList<>();
        // Seven dates from the delivery date onward, formatted MM-dd; a delivery date of 03-30
        // yields 03-30 through 04-05.
        for (int i = 0; i < 7; i++) {
            dateList.add(HelperManager.getFormatHelper().dateToString(HelperManager.getDateHelper().addDay(mDeliverDate, i), "MM-dd"));
        }
        mDateAdapter.setData(dateList);
        rv_date.setAdapter(mDateAdapter);
        rv_date.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    public void initTopBar(){
        topbar.setTitle("添加物料").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Stores the inputs that init validates; must be called before the fragment's view is created.
     */
    public void setData(String type, List<MaterielModel> rows, Date deliverDate,
                        String factoryCode, String mrpRange, String transportationRouteCode, String warehouseCode, String customerCode){
        mType = type; mRows = rows; mDeliverDate = deliverDate; mFactoryCode = factoryCode; mMrpRange = mrpRange;
        mTransportationRouteCode = transportationRouteCode; mWarehouseCode = warehouseCode; mCustomerCode = customerCode;
    }

    /**
     * Quantities are filed under the day whose date string equals date, and an empty date or
     * number adds nothing. Adding the same material twice for one date appends two lines rather
     * than merging them.
     */
    public void addPlan(String materielCode, String materielDesc, String date, String number, String frameProtocolNumber, String frameProtocolLineProject){
        if(TextUtils.isEmpty(date)||TextUtils.isEmpty(number)){
            return;
        }
        CreateDeliveryBody target = null;
        for (CreateDeliveryBody item: mCreateDeliveryBody) {
            if(date.equals(item.date)){
                target = item;
                break;
            }
        }
        // The first line for a date creates the day with this fragment's header fields and appends
        // it, which raises the day count by one.
        if(target==null) {
            target = new CreateDeliveryBody();
            target.factoryCode = mFactoryCode;
            target.mrpRange = mMrpRange;
            target.date = date;
            target.transportationRouteCode = mTransportationRouteCode;
            target.warehouseCode = mWarehouseCode;
            target.subLists = new LinkedList<>();
            mCreateDeliveryBody.add(target);
        }

        CreateMaterielElement element = new CreateMaterielElement();
        element.factoryCode = mFactoryCode;
        element.materielCode = materielCode;
        element.materielDesc = materielDesc;
        element.inventoryLocation = mWarehouseCode;
        element.transportationRouteCode = mTransportationRouteCode;
        element.customerCode = mCustomerCode;
        element.mrpRange = mMrpRange;
        // The zc type marks each line with the fixed element code and name, and the frame protocol
        // arguments are ignored; other types store the frame protocol fields and leave element
        // empty.
        if ("materiel_type_zc".equals(mType)) {
            element.element = "WJ";
            element.elementName = "转储计划";
        } else {
            element.frameProtocolNumber = frameProtocolNumber;
            element.frameProtocolLineProject = frameProtocolLineProject;
        }
        element.materielNumber1 = number;
        target.subLists.add(element);
        showCount();
    }

    /**
     * The badge and the caption both count days, not lines: two materials on one date and one on
     * another give 2.
     */
    public void showCount(){
        tv_selCount.setVisibility(View.GONE);
        tv_selCount.setText(""+mCreateDeliveryBody.size());
        if(mCreateDeliveryBody.size()>0){
            tv_selCount.setVisibility(View.VISIBLE);
        }
        // The colored range starts after the three-character prefix and ends at 4 plus count/10,
        // so counts 0 to 9 color one character and 10 to 99 color two; for example, 12 gives 3 to
        // 5.
        tv_jhjh.setText(HelperManager.getFormatHelper().getChangeColorText("已添加"+mCreateDeliveryBody.size()+"天的交货计划",3,4+(mCreateDeliveryBody.size()/10),getResources().getColor(R.color.selRed)));
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case Result_CreateMaterielFragment:
                // The count is refreshed whatever the result, since the create screen was given
                // this list.
                showCount();
                if (resultCode == Activity.RESULT_OK) {
                    // On success this screen also closes itself after 500 ms.
                    getMyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popBackStack();
                        }
                    }, 500);
                }
                break;
            default:break;
        }
    }

    /**
     * Callbacks for every presenter request: before shows the loading dialog, and both success and
     * error dismiss it.
     */
    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String result) {
            dismissAllDialog();
            switch (method){
                case "/deliveryOrder/sap/queryDumpMaterialPlan"://查询转储订单交货计划
                    // The "data" field is parsed into a material list; when parseJson returns
                    // null, the pane stays hidden and no message appears.
                    JSONObject json = JsonResultUtils.parseJson(result);
                    if(json!=null){
                        List<MaterielModel> materielList = HelperManager.getEntityHelper().toListEntity(json.getString("data"), new TypeReference<LinkedList<MaterielModel>>(){});
                        if(materielList==null||materielList.size()==0){
                            showErrorDialog("查不到详细物料信息");
                        }else{
                            // Only the first element supplies the packing number and the shipping
                            // base, with trailing zeros stripped; for example, "12.500" is shown
                            // as "12.5".
                            tv_packingNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materielList.get(0).packingNumber));
                            tv_shippingBase.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materielList.get(0).shippingBase));
                            fl_materiel_right.setVisibility(View.VISIBLE);
                            // Each success builds a new details fragment and replaces the previous
                            // one under the same tag; commitAllowingStateLoss lets the commit
                            // proceed even after the state has been saved.
                            FragmentManager fm = getChildFragmentManager();// 获得碎片管理器
                            FragmentTransaction transaction = fm.beginTransaction();// 开启事务
                            mDetailsFragment = new MaterielDetailsFragment();
                            mDetailsFragment.setData(mType, materielList);
                            transaction.replace(R.id.fl_materiel_right, mDetailsFragment, "materiel_tag_details");
                            transaction.commitAllowingStateLoss(); // 提交事务
                        }
                    }
                    break;
                case "/deliveryOrder/sap/queryDirectMaterialPlan"://查询订单交货计划
                    // Same handling as the dump-plan case, for replies from the direct-plan
                    // endpoint.
                    json = JsonResultUtils.parseJson(result);
                    if(json!=null){
                        List<MaterielModel> materielList = HelperManager.getEntityHelper().toListEntity(json.getString("data"), new TypeReference<LinkedList<MaterielModel>>(){});
                        if(materielList==null||materielList.size()==0){
                            showErrorDialog("查不到详细物料信息");
                        }else{
                            tv_packingNumber.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materielList.get(0).packingNumber));
                            tv_shippingBase.setText(HelperManager.getBigDecimalHelper().stripTrailingZeros(materielList.get(0).shippingBase));
                            fl_materiel_right.setVisibility(View.VISIBLE);
                            FragmentManager fm = getChildFragmentManager();// 获得碎片管理器
                            FragmentTransaction transaction = fm.beginTransaction();// 开启事务
                            mDetailsFragment = new MaterielDetailsFragment();
                            mDetailsFragment.setData(mType, materielList);
                            transaction.replace(R.id.fl_materiel_right, mDetailsFragment, "materiel_tag_details");
                            transaction.commitAllowingStateLoss(); // 提交事务
                        }
                    }
                    break;
            }
        }

        @Override
        public void error(String method, Exception exception) {
            // On failure the loading dialog closes and the selection is cleared; the zeroed figures
            // and hidden detail pane from the click remain.
            dismissAllDialog();
            mSelectIndex = -1;
            mAdapter.notifyDataSetChanged();
        }
    };
}
