// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/** Saved settings (SharedPreferences) and a few facts about the app and the screen. */
public class AppConfigHelper {
    private static final String PREFS_NAME = "app_config";

    private SharedPreferences prefs() {
        return HelperManager.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getDataString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putData(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public String getVersionName() {
        Context context = HelperManager.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Screen height in pixels. */
    public int getScreenHeight() {
        return HelperManager.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
