/*
 * Lets the user pick one car from a searchable list and submit it for binding to a GPS device
 * through PublicPresenter.iot_bindGps. setData must be called before the view is created, because
 * onCreateView ends by calling init, which reads the device and the car list to label the button
 * and fill the adapter. Each change to the search text filters the full list into the adapter and
 * clears the selection. Tapping a row toggles mSelectIndex, and the bind button sends the car at
 * that adapter position. The presenter's listener callbacks show the loading dialog, dismiss it,
 * and on success lead back through a success dialog.
 */
package com.drarilin.customer.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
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
import com.drarilin.customer.R;
import com.drarilin.customer.model.CarModel;
import com.drarilin.customer.model.GpsDeviceModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.LinkedList;
import java.util.List;

import my.function_library.Controls.EntityRecyclerAdapter;
import my.function_library.HelperClass.HelperManager;

public class GpsBindFragment extends BaseFragment {

    private QMUITopBar topbar;
    private TextView tv_buyoutCarrierName,tv_zwsj;
    private TextView tv_bind;
    private LinearLayout ll_search,ll_title,ll_ymdtitle;
    private EditText et_search;
    private RecyclerView rv_content;
    private GpsDeviceModel mGpsDevice;
    /**
     * Full, unfiltered list handed over by setData; the search filter reads from it and restores
     * it when the query is cleared, while the adapter may hold a filtered copy.
     */
    private List<CarModel> mCarList;
    private PublicPresenter mPublicPresenter;
    /**
     * Adapter position of the chosen row, or -1 for none; both the row highlighting and the bind
     * button read it.
     */
    private int mSelectIndex = -1;
    /**
     * Last query applied, compared in onTextChanged so the list is only refiltered when the text
     * really differs.
     */
    private String searchContent = "";

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gpsbind, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        tv_bind = (TextView) view.findViewById(R.id.tv_bind);
        tv_buyoutCarrierName = (TextView) view.findViewById(R.id.tv_buyoutCarrierName);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        et_search = (EditText) view.findViewById(R.id.et_search);
        rv_content = (RecyclerView) view.findViewById(R.id.rv_content);
        tv_zwsj = (TextView) view.findViewById(R.id.tv_zwsj);
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        ll_ymdtitle = (LinearLayout) view.findViewById(R.id.ll_ymdtitle);

        // The listener passed here receives the before, sucess and error callbacks for every
        // request this presenter makes from this screen.
        mPublicPresenter = new PublicPresenter(this,getContext(),MyIBaseListener);

        ll_search.setOnClickListener(ll_searchClick);
        tv_bind.setOnClickListener(tv_bindClick);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(searchContent)) {
                    searchContent = s.toString();
                    // The selection is cleared because positions shift when the shown list
                    // changes, so an old index could point at a different car.
                    mSelectIndex = -1;
                    if (TextUtils.isEmpty(searchContent)) {
                        mAdapter.setData(mCarList);
                        mAdapter.notifyDataSetChanged();
                        refreshLayout();
                    } else {
                        // Keeps cars whose plate contains the query; for the query "A1", the plate
                        // "XA123" is kept, while "B456" and a car with an empty or null plate are
                        // dropped.
                        List<CarModel> carList = new LinkedList<>();
                        for (CarModel item : mCarList) {
                            if (!TextUtils.isEmpty(item.driverCarNumber) && item.driverCarNumber.contains(searchContent)){
                                carList.add(item);
                            }
                        }
                        mAdapter.setData(carList);
                        mAdapter.notifyDataSetChanged();
                        refreshLayout();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs last, after all views and listeners are wired, since init fills the adapter and
        // sets view visibility.
        init();
        return view;
    }

    /**
     * Only stores the references; the screen reads them when its view is created, so this must be
     * called before the fragment is started.
     */
    public void setData(GpsDeviceModel gpsDevice, List<CarModel> gpsCarInfoDtoList){
        this.mGpsDevice = gpsDevice;
        this.mCarList = gpsCarInfoDtoList;
    }

    public void init(){
        initTopBar();

        tv_zwsj.setVisibility(View.GONE);

        // Without a device the screen only shows an error dialog; the list, its adapter and the
        // button label are left unset.
        if (mGpsDevice == null){
            showErrorDialog("请传入Gps设备");
        } else {

            // Only when buyout equals "10" is the buyer name filled in; the two branches also give
            // the bind button different labels.
            if ("10".equals(mGpsDevice.buyout)){
                tv_buyoutCarrierName.setText(mGpsDevice.buyoutCarrierName);
                tv_bind.setText("确认绑定");
            } else {
                tv_bind.setText("确认领用");
            }

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rv_content.setLayoutManager(manager);
            rv_content.setAdapter(mAdapter);

            mAdapter.setData(mCarList);
            refreshLayout();
        }
    }

    public void initTopBar(){
        topbar.setTitle("GPS领用").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Shows the header and list when the adapter holds at least one car, and shows tv_zwsj instead
     * when it holds none (null or size 0). ll_ymdtitle is hidden first and shown again in either
     * case only when buyout is "10".
     */
    public void refreshLayout(){

        ll_ymdtitle.setVisibility(View.GONE);

        List<CarModel> list = mAdapter.getData();
        if (list == null || list.size() == 0){
            ll_title.setVisibility(View.GONE);
            if ("10".equals(mGpsDevice.buyout)) {
                ll_ymdtitle.setVisibility(View.VISIBLE);
            }

            rv_content.setVisibility(View.GONE);
            tv_zwsj.setVisibility(View.VISIBLE);
        } else {
            ll_title.setVisibility(View.VISIBLE);
            if ("10".equals(mGpsDevice.buyout)) {
                ll_ymdtitle.setVisibility(View.VISIBLE);
            }

            rv_content.setVisibility(View.VISIBLE);
            tv_zwsj.setVisibility(View.GONE);
        }
    }

    /**
     * Row adapter created with no data; init and the search watcher supply the list through
     * setData.
     */
    EntityRecyclerAdapter<MyViewHolder,CarModel> mAdapter = new EntityRecyclerAdapter<MyViewHolder, CarModel>(null){

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            CarModel car = getItem(position);
            if (car!=null){

                // Plate and driver name are joined by an ideographic space (U+3000), and empty
                // parts become "": plate "X1" with no name gives "X1" followed by the space.
                holder.tv_driverCarNumber.setText((TextUtils.isEmpty(car.driverCarNumber)?"":car.driverCarNumber)+"\u3000"+ (TextUtils.isEmpty(car.driverName)?"":car.driverName));
                holder.tv_carrierName.setText(car.carrierName);
                // Each row is first reset to its default look, because a recycled holder may still
                // carry the greyed or selected styling of an earlier car.
                holder.ll_layout.setBackgroundResource(R.color.white);
                holder.iv_ybsb.setVisibility(View.GONE);
                holder.iv_carlogo.setAlpha(1f);
                holder.tv_driverCarNumber.setTextColor(Color.parseColor("#4D546D"));

                // Cars whose bindStatue is "1" are drawn dimmed and given a badge whose image
                // depends on the device's buyout value; their rows also ignore taps (see the click
                // listener).
                if ("1".equals(car.bindStatue)){
                    holder.iv_carlogo.setAlpha(0.5f);
                    holder.tv_driverCarNumber.setTextColor(Color.parseColor("#A7B1D1"));
                    holder.ll_layout.setBackgroundColor(Color.parseColor("#F7F7F7"));

                    if ("10".equals(mGpsDevice.buyout)) {
                        holder.iv_ybsb.setImageResource(R.mipmap.icon_ybsb);
                    } else {
                        holder.iv_ybsb.setImageResource(R.mipmap.icon_ylsb);
                    }

                    holder.iv_ybsb.setVisibility(View.VISIBLE);
                }

                // Applied after the status styling, so the selected background replaces the white
                // or grey one.
                if (mSelectIndex == position){
                    holder.ll_layout.setBackgroundResource(R.drawable.my_bg_rectangle_003);
                }

                // The listener keeps this row's car and its position at bind time: with nothing
                // selected, tapping position 2 sets mSelectIndex to 2, tapping it again resets it
                // to -1, and tapping another row moves the selection there.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"1".equals(car.bindStatue)) {
                            if (mSelectIndex != position) {
                                mSelectIndex = position;
                            } else {
                                mSelectIndex = -1;
                            }
                            // Every row is rebound, so the old selection loses its highlight and
                            // the new one gains it.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_gpsbind, parent, false);
            return new MyViewHolder(v);
        }
    };

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView tv_driverCarNumber,tv_carrierName;
        QMUILinearLayout ll_layout;
        ImageView iv_ybsb,iv_carlogo;

        public MyViewHolder(View v) {
            super(v);

            tv_driverCarNumber = (TextView) v.findViewById(R.id.tv_driverCarNumber);
            tv_carrierName = (TextView) v.findViewById(R.id.tv_carrierName);
            ll_layout = (QMUILinearLayout) v.findViewById(R.id.ll_layout);
            iv_ybsb = (ImageView) v.findViewById(R.id.iv_ybsb);
            iv_carlogo = (ImageView) v.findViewById(R.id.iv_carlogo);
        }
    }

    /**
     * Tapping the search bar area brings up the keyboard for the search field.
     */
    View.OnClickListener ll_searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HelperManager.getInputMethodHelper().showInputMethod(et_search,getActivity());
        }
    };

    View.OnClickListener tv_bindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 means nothing is selected: it is the initial value, and it is set again after a
            // query change or a second tap on the chosen row.
            if (mSelectIndex == -1){
                showErrorDialog("请先选择车辆");
            } else {
                // The index is a position in the adapter's current data, which after a search is
                // the filtered list, not mCarList.
                CarModel car = mAdapter.getItem(mSelectIndex);
                String body = HelperManager.getEntityHelper().toString(car);
                mPublicPresenter.iot_bindGps(body);
            }
        }
    };

    IBaseListener MyIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            switch (method){
                // Results are matched by request path; only the bind request leads on to a success
                // dialog, and every other path just closes the dialogs.
                case "/iot/bindGps":
                    dismissAllDialog();
                    JSONObject json = JsonResultUtils.parseJson(data);
                    // The success dialog appears only when parseJson gives a non-null object;
                    // otherwise the loading dialog is closed and nothing more happens.
                    if (json != null) {
                        showSuccessDialog("操作成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Navigation happens only after the user dismisses the success
                                // dialog.
                                popBackStack(MainFragment.class);
                            }
                        });
                    }

                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // On failure the loading dialog is closed and the screen stays as it was, with the
            // selection kept.
            dismissAllDialog();
        }
    };
}
