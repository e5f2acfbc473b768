/*
 * Barcode scanner screen, built on the zxing CaptureActivity, that accepts only GPS-device QR
 * payloads and looks the device up on the server through PublicPresenter. init reads the required
 * entrance extra at creation. isResultHandle checks each scan and sends the request. The listener
 * shows a loading dialog before the request; on success it returns the device, GPS and car-list
 * JSON strings as RESULT_OK extras and closes the screen. A scan that fails the check shows an
 * error, and the preview restarts one second after that dialog is dismissed.
 */
package com.drarilin.customer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.drarilin.customer.R;
import com.drarilin.customer.presenter.IBaseListener;
import com.drarilin.customer.presenter.PublicPresenter;
import com.drarilin.customer.utils.JsonResultUtils;
import com.drarilin.customer.utils.PublicDialogUtils;

import my.function_library.HelperClass.HelperManager;

public class NewCaptureActivity extends CaptureActivity {
    /**
     * Value the caller passes in the intent, read once in init; without it no lookup request is
     * ever sent.
     */
    private String mEntrance;
    /**
     * Loading dialog created in before() and dismissed in sucess() or error(); these callbacks
     * share it through this field.
     */
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        init();
    }

    /**
     * Returns true for every scan, whether it was accepted or rejected; the outcome shows through
     * the dialogs and the server request.
     */
    public boolean isResultHandle(String code) {
        PublicPresenter publicPresenter = new PublicPresenter(null, this, new IBaseListener() {
            @Override
            public void before(String method) {
                mDialog = showLoadingDialog();
            }

            @Override
            public void sucess(String method, String data) {
                mDialog.dismiss();
                // Only the gpsIot response is handled; any other method path just closes the
                // dialog.
                switch (method) {
                    case "/iot/gpsIot":
                        JSONObject json = JsonResultUtils.parseJson(data);
                        // When the response does not parse, the activity finishes without calling
                        // setResult, so the caller gets Android's default canceled result.
                        if (json != null) {
                            JSONObject jsonData = json.getJSONObject("data");
                            Intent intent = new Intent();
                            intent.putExtra("iotDevice", jsonData.getString("iotDevice"));
                            intent.putExtra("iotGpsInfoDto", jsonData.getString("iotGpsInfoDto"));
                            intent.putExtra("gpsCarInfoDtoList", jsonData.getString("gpsCarInfoDtoList"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            finish();
                        }
                        break;
                }
            }

            @Override
            public void error(String method, Exception error) {
                mDialog.dismiss();
                finish();
            }
        });
        JSONObject json = HelperManager.getJsonHelper().parseJsonObject(code);
        // A scan passes only if it parses as a JSON object whose type field equals gps_device,
        // e.g. {"type":"gps_device","data":"X"}; plain text or any other type ends up here.
        if (json == null || json.get("type") == null || !"gps_device".equals(json.getString("type"))) {
            showErrorDialog("请扫描GPS硬件设备上的二维码", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Scanning resumes only once the error dialog is dismissed, and then after a
                    // one-second delay.
                    restartPreviewAfterDelay(1000L);
                }
            });
        } else {
            String gpsCode = json.getString("data");
            // A valid scan with no entrance does nothing at all: no dialog, no request, and the
            // preview is not restarted.
            if (!TextUtils.isEmpty(mEntrance)) {
                publicPresenter.iot_gpsIot(gpsCode, mEntrance);
            }
        }
        return true;
    }

    public void init() {
        mEntrance = getIntent().getStringExtra("entrance");
        if (TextUtils.isEmpty(mEntrance)) {
            // No dismiss listener is passed, so closing this dialog does not restart the preview.
            showErrorDialog("请传入entrance参数!", null);
        }
    }

    public Dialog showLoadingDialog() {
        return PublicDialogUtils.showDialogLoading(this);
    }

    public void showErrorDialog(String msg, DialogInterface.OnDismissListener onDismissListener) {
        Dialog dialog = HelperManager.getDialogHelper().getCustomDialog(this, "", msg, false, R.layout.msg_dialog_error);
        dialog.show();
        // The listener is attached after show() and still fires when the dialog is later
        // dismissed.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

}
