/*
 * Shows a plain dialog holding only a ProgressBar and returns it; back presses and outside touches
 * cannot close it.
 */
package com.drarilin.publiclib.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 公共对话框
 */
public class PublicDialogUtils {

    /**
     * 加载对话框（已显示，由调用者关闭）
     */
    public static Dialog showDialogLoading(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
