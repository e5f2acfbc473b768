// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.app.Application;

/**
 * The library's Application base. The app's Application class extends it and calls
 * super.onCreate(); from then on the helpers use it as their Context.
 */
public class MyApplicationHelper extends Application {
    private static MyApplicationHelper sInstance;

    public static MyApplicationHelper getMyApplicationHelper() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
