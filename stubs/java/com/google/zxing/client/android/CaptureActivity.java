// Stand-in for the zxing scanner's CaptureActivity (outside library, not served by Maven Central). The camera
// is a device that cannot be had here: the screen shows only the prompt, and decoded text arrives through
// handleDecode, the one method the scanner would call.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** False from a decode until the preview restarts; decodes meanwhile are dropped. */
    private boolean mScanning = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String describe = getIntent().getStringExtra("describe");
        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setText(TextUtils.isEmpty(describe) ? "将二维码放入框内，即可自动扫描" : describe);
        setContentView(prompt);
    }

    /**
     * A decoded code. Unless a subclass handles it, it is returned as the "result" extra.
     */
    public void handleDecode(String text) {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        if (!isResultHandle(text)) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Subclasses return true when they deal with the decoded text themselves.
     */
    public boolean isResultHandle(String text) {
        return false;
    }

    public void restartPreviewAfterDelay(long delayMs) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = true;
            }
        }, delayMs);
    }
}
