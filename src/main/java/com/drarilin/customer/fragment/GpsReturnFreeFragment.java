/*
 * Tells the user that a GPS device needs no return, either because it is bought out or because it
 * is idle. In the bought-out case it shows the buyer's name and a button that opens
 * GpsBindFragment. setData must be called before the view is created, because init reads the
 * device there. The car list is not used on this screen; it is only passed on to the bind screen.
 */
package com.drarilin.customer.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarilin.customer.R;
import com.drarilin.customer.model.CarModel;
import com.drarilin.customer.model.GpsDeviceModel;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

import my.function_library.HelperClass.HelperManager;

public class GpsReturnFreeFragment extends BaseFragment {

    private QMUITopBar topbar;
    private TextView tv_describe,tv_gobind;
    private GpsDeviceModel mGpsDevice;
    private List<CarModel> mCarList;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gpsreturnfree, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        tv_gobind = (TextView) view.findViewById(R.id.tv_gobind);

        tv_gobind.setOnClickListener(tv_gobindClick);

        init();
        return view;
    }

    public void init(){
        initTopBar();

        // Without a device, only the error dialog is shown and tv_gobind keeps its layout
        // visibility.
        if (mGpsDevice == null){
            showErrorDialog("请传入Gps设备");
        } else {
            // Only a buyout value of "10" takes the bought-out branch; any other value, including
            // null, gets the idle text and hides the bind button.
            if ("10".equals(mGpsDevice.buyout)){
                // An empty or null buyer name becomes "", so the coloured span below runs from the
                // end of the text to the end and colours nothing.
                String describeText = "当前设备已被买断，不需要归还\n买断方：" + (TextUtils.isEmpty(mGpsDevice.buyoutCarrierName)?"":mGpsDevice.buyoutCarrierName);

                // colour the buyer name after the full-width colon
                tv_describe.setText(HelperManager.getFormatHelper().getChangeColorText(describeText,describeText.indexOf("：")+1,describeText.length(), Color.parseColor("#FE3535")));

                // The bind button is reachable only in the bought-out branch.
                tv_gobind.setVisibility(View.VISIBLE);
            } else {
                tv_describe.setText("当前设备空闲，不需要归还");
                tv_gobind.setVisibility(View.GONE);
            }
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

    /**
     * Both references are only stored, and the list is kept only so that tv_gobindClick can hand
     * it on.
     */
    public void setData(GpsDeviceModel gpsDevice, List<CarModel> gpsCarInfoDtoList){
        this.mGpsDevice = gpsDevice;
        this.mCarList = gpsCarInfoDtoList;
    }

    View.OnClickListener tv_gobindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The device and car list go to GpsBindFragment unchanged and before it starts, which
            // its init requires.
            GpsBindFragment gpsBindFragment = new GpsBindFragment();
            gpsBindFragment.setData(mGpsDevice,mCarList);
            startFragment(gpsBindFragment);
        }
    };
}
