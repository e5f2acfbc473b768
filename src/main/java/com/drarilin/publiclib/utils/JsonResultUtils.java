/*
 * Returns the parsed object only when its code is 200. Otherwise it posts a short toast with the
 * server's msg, or a default text, on the main thread and returns null, so background threads can
 * call it.
 */
package com.drarilin.publiclib.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import my.function_library.HelperClass.MyApplicationHelper;

/**
 * 服务端返回 {"code":200,"msg":"...","data":...}：成功时返回整个对象，否则提示 msg 并返回 null。
 */
public class JsonResultUtils {

    public static JSONObject parseJson(String responseBody) {
        // Shown when the body is not JSON, parses to null, or has a non-200 code without msg.
        String msg = "数据解析失败";
        try {
            JSONObject json = JSON.parseObject(responseBody);
            if (json != null) {
                // getIntValue gives 0 for a missing code, so such a body counts as a failure.
                if (json.getIntValue("code") == 200) {
                    return json;
                }
                if (json.getString("msg") != null) {
                    msg = json.getString("msg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String text = msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplicationHelper.getMyApplicationHelper(), text, Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }
}
