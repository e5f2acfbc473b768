/*
 * Shows a page with a back button, a QR code image and the text of the download address for the
 * app with code "20" in the configuration. The image size comes from passing 200 to the density
 * helper's parsePx, and the same value is used for both width and height.
 */
package com.drarilin.publiclib;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseApplication;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import my.function_library.HelperClass.HelperManager;

/**
 * 下载应用：本应用（编码 20）下载地址的二维码
 */
public class DownloadAppFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.public_downloadapp, null);
        QMUITopBar topbar = view.findViewById(R.id.topbar);
        topbar.setTitle("下载应用").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        String url = BaseApplication.getApp("20").downloadUrl;
        int size = HelperManager.getDensityUtil().parsePx(200f);
        ImageView iv_qrCode = view.findViewById(R.id.iv_qrCode);
        // The same address is encoded in the image and shown as text below it.
        iv_qrCode.setImageBitmap(HelperManager.getBarcodeHelper().createTwoDCode(url, size, size));
        TextView tv_url = view.findViewById(R.id.tv_url);
        tv_url.setText(url);
        return view;
    }
}
