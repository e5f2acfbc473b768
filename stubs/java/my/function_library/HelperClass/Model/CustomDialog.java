// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass.Model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A dialog showing a layout of the app. A non-empty title or message goes into the layout's
 * TextView with the id dialog_title or dialog_message; a view with the id dialog_ok closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, String title, String message, boolean cancelable, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setText("dialog_title", title);
        setText("dialog_message", message);
        View ok = find("dialog_ok");
        if (ok != null) {
            ok.setOnClickListener(v -> dismiss());
        }
    }

    /** Where the window sits, e.g. Gravity.RIGHT or Gravity.BOTTOM. */
    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /** Window width as a fraction of the screen width. */
    public void setWidth(float fraction) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (screen().widthPixels * fraction);
        getWindow().setAttributes(params);
    }

    /** Window height as a fraction of the screen height. */
    public void setHeight(float fraction) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = (int) (screen().heightPixels * fraction);
        getWindow().setAttributes(params);
    }

    private DisplayMetrics screen() {
        return getContext().getResources().getDisplayMetrics();
    }

    /** The layout's view with the id of that name (looked up in the app's resources), or null. */
    private View find(String idName) {
        int id = getContext().getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private void setText(String idName, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        View view = find(idName);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
