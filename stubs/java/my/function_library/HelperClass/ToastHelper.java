// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.content.Context;
import android.widget.Toast;

/** Short messages. */
public class ToastHelper {

    /** Shows text briefly; gravity (a Gravity value) places it, null keeps the default place. */
    public void showToastShort(Context context, String text, Integer gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (gravity != null) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
