// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.content.Context;

/**
 * Entry point to the helpers. The helpers keep no Context: they read the current application
 * (MyApplicationHelper) on each call.
 */
public final class HelperManager {
    private static final AppConfigHelper APP_CONFIG = new AppConfigHelper();
    private static final BarcodeHelper BARCODE = new BarcodeHelper();
    private static final BigDecimalHelper BIG_DECIMAL = new BigDecimalHelper();
    private static final ContextHelper CONTEXT = new ContextHelper();
    private static final DateHelper DATE = new DateHelper();
    private static final DensityUtil DENSITY = new DensityUtil();
    private static final DialogHelper DIALOG = new DialogHelper();
    private static final DownNetWorkHelper DOWN_NETWORK = new DownNetWorkHelper();
    private static final EntityHelper ENTITY = new EntityHelper();
    private static final FileHelper FILE = new FileHelper();
    private static final FormatHelper FORMAT = new FormatHelper();
    private static final GlideHelper GLIDE = new GlideHelper();
    private static final InputMethodHelper INPUT_METHOD = new InputMethodHelper();
    private static final JsonHelper JSON = new JsonHelper();
    private static final MD5Helper MD5 = new MD5Helper();
    private static final StartContentHelper START_CONTENT = new StartContentHelper();
    private static final ToastHelper TOAST = new ToastHelper();

    private HelperManager() {
    }

    /** The application context, or null before the Application's onCreate. */
    public static Context getContext() {
        return MyApplicationHelper.getMyApplicationHelper();
    }

    public static AppConfigHelper getAppConfigHelper() {
        return APP_CONFIG;
    }

    public static BarcodeHelper getBarcodeHelper() {
        return BARCODE;
    }

    public static BigDecimalHelper getBigDecimalHelper() {
        return BIG_DECIMAL;
    }

    public static ContextHelper getContextHelper() {
        return CONTEXT;
    }

    public static DateHelper getDateHelper() {
        return DATE;
    }

    public static DensityUtil getDensityUtil() {
        return DENSITY;
    }

    public static DialogHelper getDialogHelper() {
        return DIALOG;
    }

    public static DownNetWorkHelper getDownNetWorkHelper() {
        return DOWN_NETWORK;
    }

    public static EntityHelper getEntityHelper() {
        return ENTITY;
    }

    public static FileHelper getFileHelper() {
        return FILE;
    }

    public static FormatHelper getFormatHelper() {
        return FORMAT;
    }

    public static GlideHelper getGlideHelper() {
        return GLIDE;
    }

    public static InputMethodHelper getInputMethodHelper() {
        return INPUT_METHOD;
    }

    public static JsonHelper getJsonHelper() {
        return JSON;
    }

    public static MD5Helper getMD5Helper() {
        return MD5;
    }

    public static StartContentHelper getStartContentHelper() {
        return START_CONTENT;
    }

    public static ToastHelper getToastHelper() {
        return TOAST;
    }
}
