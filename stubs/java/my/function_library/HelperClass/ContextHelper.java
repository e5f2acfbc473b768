// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/** Context state checks. */
public class ContextHelper {

    /** True for null and for an Activity (or a wrapper of one) that is finishing or destroyed. */
    public boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
