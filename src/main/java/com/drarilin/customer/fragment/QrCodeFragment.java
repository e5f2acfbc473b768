/*
 * Shows the user's QR code: the content is fetched with PublicPresenter.user_qrCode and turned
 * into a bitmap locally. A Timer fires at once and then every 50 seconds, each time posting
 * refresh through getMyHandler. Tapping tv_refresh restarts that cycle. MyIBaseListener shows a
 * loading image for /user/qrCode, then either the generated code or a blank image. The timer is
 * cancelled in both popBackStack and onDestroy.
 */
package com.drarilin.customer.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarilin.customer.R;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.publiclib.utils.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.Timer;
import java.util.TimerTask;

import my.function_library.HelperClass.HelperManager;

/**
 * @Des 我的二维码
 */

public class QrCodeFragment extends BaseFragment {
    QMUITopBar topbar;
    ImageView iv_qrCode;
    TextView tv_refresh;
    private Timer mTimer;
    private PublicPresenter mPublicPresenter;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_qrcode, null);
        topbar = (QMUITopBar) view.findViewById(R.id.topbar);
        iv_qrCode = (ImageView) view.findViewById(R.id.iv_qrCode);
        tv_refresh = (TextView) view.findViewById(R.id.tv_refresh);
        // MyIBaseListener is a field initializer, so it is assigned at construction, before it is
        // passed here.
        mPublicPresenter = new PublicPresenter(this, getContext(), MyIBaseListener);
        //初始化点击事件
        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the timer fetches a new code at once and restarts the 50-second
                // countdown.
                startTime();
            }
        });
        init();
        return view;
    }

    public void init() {
        initTopBar();
        startTime();
    }

    /**
     * 启动更新控制
     */
    public void startTime() {
        // The old timer is cancelled first so only one runs. Without this, repeated taps would
        // stack up timers that each call the presenter.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread. Posting hands
                // refresh, and with it the view updates in the listener, to the thread of
                // getMyHandler.
                getMyHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }, 0, 50000);
    }

    @Override
    public void refresh() {
        // Each call passes through MyIBaseListener under the method "/user/qrCode".
        mPublicPresenter.user_qrCode();
    }

    public void initTopBar() {
        topbar.setTitle("二维码").setTypeface(Typeface.DEFAULT, Typeface.BOLD);//设置标题
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {//设置返回按钮监听
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    /**
     * 返回上个Fragment前停止定时刷新
     */
    @Override
    protected void popBackStack() {
        // Stops the ticks before leaving; onDestroy does the same for other exits. Both check for
        // null first, so running both does no harm.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.popBackStack();
    }

    /**
     * 摧毁当前的Fragment页面
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /*********
     * inner class
     ********/
    IBaseListener MyIBaseListener = new IBaseListener() {

        @Override
        public void before(String method) {
            switch (method) {
                case "/user/qrCode":
                    // A placeholder image is shown instead of the loading dialog, so periodic
                    // refreshes do not cover the screen.
                    iv_qrCode.setImageResource(R.mipmap.icon_image_loading);
                    break;
                default:
                    showLoadingDialog();
            }
        }

        @Override
        public void sucess(String method, String data) {
            switch (method) {
                case "/user/qrCode":
                    JSONObject json = JsonResultUtils.parseJson(data);
                    if (json != null) {
                        // The string at data.result is what gets encoded into the QR image.
                        String result = json.getJSONObject("data").getString("result");//获取data

                        // 180 is passed through parsePx and used for both width and height, so the
                        // code is square.
                        int size = HelperManager.getDensityUtil().parsePx(180f);
                        iv_qrCode.setImageBitmap(HelperManager.getBarcodeHelper().createTwoDCode(result, size, size));//生成二维码并显示
                    } else {
                        // An unparseable response clears the image instead of leaving the previous
                        // code on screen.
                        iv_qrCode.setImageBitmap(null);
                    }
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }

        @Override
        public void error(String method, Exception error) {
            switch (method) {
                case "/user/qrCode":
                    // A failed fetch also clears the image, so an outdated code is not left on
                    // display.
                    iv_qrCode.setImageBitmap(null);
                    break;
                default:
                    dismissAllDialog();
                    break;
            }
        }
    };
}
