// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

/** dp to px with the display density. */
public class DensityUtil {

    public int parsePx(float dp) {
        float density = HelperManager.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
