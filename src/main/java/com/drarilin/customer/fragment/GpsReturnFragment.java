/*
 * Shows a GPS device's carrier, car number, usage time and waiting time, and lets the user return
 * the device through PublicPresenter.iot_restoreGps. setData must be called before the view is
 * created, because onCreateView calls init, which reads both models. The text comes from the
 * second model, while the request uses the first model's code. A successful result shows a
 * confirmation dialog, and dismissing it leads back via popBackStack with MainFragment.class.
 */
package com.drarilin.customer.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.model.GpsDeviceModel;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.MyTextUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class GpsReturnFragment extends BaseFragment {

    private QMUITopBar topbar;
    private TextView tv_carrierName,tv_carNum,tv_usingTime,tv_watingTime,tv_gh;
    private GpsDeviceModel mGpsInfoDto,mGpsDevice;
    private PublicPresenter mPublicPresenter;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gpsreturn, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        tv_carrierName = (TextView) view.findViewById(R.id.tv_carrierName);
        tv_carNum = (TextView) view.findViewById(R.id.tv_carNum);
        tv_usingTime = (TextView) view.findViewById(R.id.tv_usingTime);
        tv_watingTime = (TextView) view.findViewById(R.id.tv_watingTime);
        tv_gh = (TextView) view.findViewById(R.id.tv_gh);

        // The presenter sends its request lifecycle callbacks to mIBaseListener, which drives the
        // loading and success dialogs here.
        mPublicPresenter = new PublicPresenter(this,getContext(),mIBaseListener);

        tv_gh.setOnClickListener(tv_ghClick);

        init();
        return view;
    }

    public void init(){
        initTopBar();

        // If either model is missing, only an error dialog is shown and the fields stay unset.
        if (mGpsDevice == null || mGpsInfoDto == null){
            showErrorDialog("请传入Gps设备");
        } else {
            tv_carrierName.setText(MyTextUtils.disposeString(mGpsInfoDto.carrierName));
            tv_carNum.setText(MyTextUtils.disposeString(mGpsInfoDto.carNum));
            tv_usingTime.setText(MyTextUtils.disposeString(mGpsInfoDto.usingTime));
            tv_watingTime.setText(MyTextUtils.disposeString(mGpsInfoDto.watingTime));
        }
    }

    public void initTopBar(){
        topbar.setTitle("GPS归还").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    public void setData(GpsDeviceModel gpsDevice, GpsDeviceModel gpsInfoDto){
        this.mGpsDevice = gpsDevice;
        this.mGpsInfoDto = gpsInfoDto;
    }

    /**
     * The return request is identified only by the first model's code; none of the displayed
     * fields are sent.
     */
    View.OnClickListener tv_ghClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPublicPresenter.iot_restoreGps(mGpsDevice.code);
        }
    };

    private IBaseListener mIBaseListener = new IBaseListener() {
        @Override
        public void before(String method) {
            showLoadingDialog();
        }

        @Override
        public void sucess(String method, String data) {
            // The dialogs are dismissed before the path is checked, so the loading dialog closes
            // for every successful request path, not only the return request.
            dismissAllDialog();
            switch (method){
                case "/iot/restoreGps":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    // The success dialog appears only when parseJson returns a non-null object;
                    // otherwise the screen stays open with no further message.
                    if (json != null) {
                        showSuccessDialog("归还成功", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                popBackStack(MainFragment.class);
                            }
                        });
                    }

                    break;
                default:

                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            // A failed request only closes the loading dialog, so the user can press the return
            // button again.
            dismissAllDialog();
        }
    };
}
