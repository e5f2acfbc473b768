// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass.Model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import my.function_library.HelperClass.HelperManager;

/**
 * Receives request errors. By default an error is logged and its message shown in a toast;
 * subclasses override ErrorResponse and call super to keep that.
 */
public class DefaultErrorListener {
    private static final String TAG = "DefaultErrorListener";

    public DefaultErrorListener() {
    }

    /** Reports e at once. */
    public DefaultErrorListener(Exception e) {
        ErrorResponse(e);
    }

    public <T extends Exception> void ErrorResponse(T e) {
        String message = e == null ? "未知错误" : (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        Log.e(TAG, message, e);
        Context context = HelperManager.getContext();
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }
}
