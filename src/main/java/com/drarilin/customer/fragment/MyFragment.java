/*
 * Builds the account screen: it shows the stored user name, the stored carrier name as the title
 * and the app version, and sends each tap to another screen or action. Logging out cancels the
 * handler's pending callbacks, clears app resources and replaces this fragment with the login
 * screen. A password change that returns RESULT_OK logs out on its own 500 ms later by reusing the
 * exit button's click handler. The top bar opens the message list and a QR scanner, and a scan
 * result opens a web view only when it is a URL containing "http".
 */
package com.drarilin.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.drarilin.customer.R;
import com.drarilin.publiclib.AppsFragment;
import com.drarilin.publiclib.DownloadAppFragment;
import com.drarilin.publiclib.PrivacyFragment;
import com.drarilin.publiclib.utils.BaseApplication;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import my.function_library.HelperClass.HelperManager;
import my.function_library.HelperClass.Model.LogUtils;

public class MyFragment extends BaseFragment {
    QMUITopBar topbar;

    TextView tv_userName;
    LinearLayout ll_qrCode;
    LinearLayout ll_about;
    LinearLayout ll_updatePwd;
    LinearLayout ll_checkUpdate;
    LinearLayout ll_switch;
    TextView tv_versionName;
    TextView tv_exit;
    LinearLayout ll_yszc;
    LinearLayout ll_download;

    /**
     * Request code passed to startFragmentForResult and matched in onFragmentResult.
     */
    private final int Result_UpdatePwdFragment = 1;
    //二维码返回
    private final int SCANNIN_QRCODE = 111;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my, null);

        topbar = view.findViewById(R.id.topbar);

        tv_userName = view.findViewById(R.id.tv_userName);
        ll_qrCode = view.findViewById(R.id.ll_qrCode);
        ll_about = view.findViewById(R.id.ll_about);
        ll_updatePwd = view.findViewById(R.id.ll_updatePwd);
        ll_checkUpdate = view.findViewById(R.id.ll_checkUpdate);
        ll_switch = view.findViewById(R.id.ll_switch);
        tv_versionName = view.findViewById(R.id.tv_versionName);
        tv_exit = view.findViewById(R.id.tv_exit);
        ll_yszc = view.findViewById(R.id.ll_yszc);
        ll_download = view.findViewById(R.id.ll_download);

        // Logout: pending handler work is removed first so no queued task runs after the app
        // resources are cleared.
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getMyHandler().removeCallbacksAndMessages(null);
                BaseApplication.clearAppResources();
                OldLoginFragment loginFragment = new OldLoginFragment();
                startFragmentAndDestroyCurrent(loginFragment);
            }
        });

        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadAppFragment downloadAppFragment = new DownloadAppFragment();
                startFragment(downloadAppFragment);
            }
        });
        ll_updatePwd.setOnClickListener(ll_updatePwdClick);
        ll_qrCode.setOnClickListener(ll_qrCodeClick);
        ll_checkUpdate.setOnClickListener(ll_checkUpdateClick);
        ll_switch.setOnClickListener(ll_switchClick);
        ll_yszc.setOnClickListener(ll_yszcClick);

        init();

        return view;
    }

    public void init() {
        initTopBar();

        tv_userName.setText(HelperManager.getAppConfigHelper().getDataString("userCnName", ""));
        HelperManager.getAppConfigHelper().getDataString("carNumber", "");

        tv_versionName.setText("当前版本" + HelperManager.getAppConfigHelper().getVersionName());
        // The switch entry starts hidden and is shown only when more than one app is listed; a
        // null list or a single app keeps it hidden.
        ll_switch.setVisibility(View.GONE);
        if(BaseApplication.getApps() != null && BaseApplication.getApps().size() >1) {
            ll_switch.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化标题
     */
    public void initTopBar() {
        topbar.setTitle(HelperManager.getAppConfigHelper().getDataString("carrierName", ""))
                .setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        // The message icon is inflated as a custom view so it can sit on the left of the top bar
        // next to the title.
        View view = getLayoutInflater().inflate(R.layout.topbar_menu_item, null);
        QMUIAlphaImageButton iv_content = view.findViewById(R.id.iv_content);
        iv_content.setImageResource(R.mipmap.icon_message);
        iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageFragment messageFragment = new MessageFragment();
                startFragment(messageFragment);
            }
        });

        topbar.addLeftView(view, 1);

        // The scan button opens CaptureActivity; its result returns through onActivityResult under
        // SCANNIN_QRCODE.
        topbar.addRightImageButton(R.mipmap.icon_sys, 2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCANNIN_QRCODE);
            }
        });
    }

    View.OnClickListener ll_updatePwdClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            UpdatePwdFragment updatePwdFragment = new UpdatePwdFragment();
            startFragmentForResult(updatePwdFragment, Result_UpdatePwdFragment);
        }
    };

    View.OnClickListener ll_qrCodeClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            QrCodeFragment qrCodeFragment = new QrCodeFragment();
            startFragment(qrCodeFragment);
        }
    };

    View.OnClickListener ll_checkUpdateClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // When Bugly has no upgrade information, the dialog reports the app as current and
            // checkUpgrade is never called; otherwise a manual, non-silent upgrade check is
            // started and the APK address is logged.
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
            if(upgradeInfo == null) {
                showSuccessDialog("当前已是最新版本");
            } else {
                Beta.checkUpgrade(true, false);

                LogUtils.d("debug", "升级地址：" + upgradeInfo.apkUrl);
            }
        }
    };

    View.OnClickListener ll_switchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pending callbacks are removed and the alias is unbound before the app list opens, so
            // nothing from the current app runs after the switch starts.
            getMyHandler().removeCallbacksAndMessages(null);
            BaseApplication.unBindAlias();
            AppsFragment appsFragment = new AppsFragment();
            appsFragment.setData(BaseApplication.getApps());
            startFragment(appsFragment);
        }
    };


    View.OnClickListener ll_yszcClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PrivacyFragment privacyFragment = new PrivacyFragment();
            startFragment(privacyFragment);
        }
    };

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled password change leaves the user logged in.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case Result_UpdatePwdFragment:
                    // The 500 ms delay runs through the same handler that logout and app switching
                    // clear, so either one cancels this pending logout.
                    getMyHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_exit.callOnClick();
                        }
                    }, 500);
                    break;
            }
        }
    }

    /**
     * Handles the QR scanner result; only RESULT_OK with request code SCANNIN_QRCODE is acted on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SCANNIN_QRCODE:
                    // Any exception here, including one from a null data intent, is printed and
                    // otherwise ignored, so a bad scan result never crashes the screen.
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String result = bundle.getString("result");

                            // All three checks must pass: a bare host without a scheme can match
                            // WEB_URL but lacks "http", so it shows the error dialog instead of
                            // the web view.
                            if(!TextUtils.isEmpty(result) && Patterns.WEB_URL.matcher(result).matches() && result.contains("http")){
                                H5Fragment h5Fragment = new H5Fragment();
                                h5Fragment.setData(result, "大屏互动");
                                startFragment(h5Fragment);
                            }else{
                                showErrorDialog("不是有效的url地址");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }
}
