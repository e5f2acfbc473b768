/*
 * Shows a page with a back button and a WebView that loads the privacy policy address read from
 * the configuration file.
 */
package com.drarilin.publiclib;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarilin.customer.R;
import com.drarilin.publiclib.utils.BaseApplication;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

/**
 * 隐私政策：网页显示设置文件中的 privacyUrl
 */
public class PrivacyFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.public_privacy, null);
        QMUITopBar topbar = view.findViewById(R.id.topbar);
        topbar.setTitle("隐私政策").setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        WebView wv_privacy = view.findViewById(R.id.wv_privacy);
        wv_privacy.setWebViewClient(new WebViewClient());//在本页内打开链接
        // BaseApplication stores this address in its onCreate, which runs before any activity and
        // so before this page.
        wv_privacy.loadUrl(BaseApplication.getPrivacyUrl());
        return view;
    }
}
