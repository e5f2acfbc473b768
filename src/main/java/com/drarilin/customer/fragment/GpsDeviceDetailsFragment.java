/*
 * Shows the usage record of a GPS device and, when the device is not bought out, offers a button
 * that opens GpsReturnFragment. setData must run before the view is created, because onCreateView
 * calls init, which reads both models. Every displayed field comes from the second model
 * (gpsInfoDto) through MyTextUtils.disposeString. The first model is only checked for null and
 * handed on to the return screen together with the second.
 */
package com.drarilin.customer.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilin.customer.R;
import com.drarilin.customer.model.GpsDeviceModel;
import com.drarilin.customer.utils.MyTextUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class GpsDeviceDetailsFragment extends BaseFragment {

    private QMUITopBar topbar;
    private TextView tv_describe,tv_CarrierName,tv_carNum,tv_usingTime,tv_qgh;
    private GpsDeviceModel mGpsInfoDto,mGpsDevice;
    private int mType;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gpsdevicedetails, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        tv_CarrierName = (TextView) view.findViewById(R.id.tv_CarrierName);
        tv_carNum = (TextView) view.findViewById(R.id.tv_carNum);
        tv_usingTime = (TextView) view.findViewById(R.id.tv_usingTime);
        tv_qgh = (TextView) view.findViewById(R.id.tv_qgh);

        tv_qgh.setOnClickListener(tv_qghClick);

        init();
        return view;
    }

    public void init(){
        initTopBar();

        // Both models are required; if either is null, only the error dialog is shown and the text
        // views keep their layout defaults.
        if (mGpsDevice == null || mGpsInfoDto == null){
            showErrorDialog("请传入Gps设备");
        } else {
            // When buyout is "10", mType only changes the description text (0 picks the shorter
            // one), and the tv_qgh button is hidden, so the return screen cannot be reached from
            // here.
            if ("10".equals(mGpsInfoDto.buyout)){
                if (mType == 0) {
                    tv_describe.setText("当前设备使用中，且已买断");
                } else {
                    tv_describe.setText("当前设备使用中，且已买断，不需要归还");
                }
                tv_CarrierName.setText(MyTextUtils.disposeString(mGpsInfoDto.carrierName));
                tv_carNum.setText(MyTextUtils.disposeString(mGpsInfoDto.carNum));
                tv_usingTime.setText(MyTextUtils.disposeString(mGpsInfoDto.usingTime));
                tv_qgh.setVisibility(View.GONE);
            } else {
                // In every other buyout case, the same three fields are shown and tv_qgh is made
                // visible.
                tv_describe.setText("当前设备未归还");
                tv_CarrierName.setText(MyTextUtils.disposeString(mGpsInfoDto.carrierName));
                tv_carNum.setText(MyTextUtils.disposeString(mGpsInfoDto.carNum));
                tv_usingTime.setText(MyTextUtils.disposeString(mGpsInfoDto.usingTime));
                tv_qgh.setVisibility(View.VISIBLE);
            }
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

    public void setData(GpsDeviceModel gpsDevice, GpsDeviceModel gpsInfoDto, int type){
        this.mGpsDevice = gpsDevice;
        this.mGpsInfoDto = gpsInfoDto;
        this.mType = type;
    }

    /**
     * Passes both models on unchanged, in the same order that GpsReturnFragment.setData expects.
     */
    View.OnClickListener tv_qghClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GpsReturnFragment gpsReturnFragment = new GpsReturnFragment();
            gpsReturnFragment.setData(mGpsDevice,mGpsInfoDto);
            startFragment(gpsReturnFragment);
        }
    };
}
