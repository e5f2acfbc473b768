// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.List;
import java.util.Map;

import my.function_library.HelperClass.Model.CustomDialog;

/** Dialogs built from the app's layouts; returned unshown. */
public class DialogHelper {

    /**
     * A dialog showing layoutId. title and message go into the layout's views with the ids
     * dialog_title and dialog_message when it has them; a view with the id dialog_ok closes it.
     */
    public CustomDialog getCustomDialog(Context context, String title, String message, boolean cancelable, int layoutId) {
        return new CustomDialog(context, title, message, cancelable, layoutId);
    }

    /**
     * A bottom sheet listing each item's "text"; a click hands the item's "tag" to the listener.
     */
    public QMUIBottomSheet getBottomListDialog(Context context, List<? extends Map<String, String>> items,
                                               QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener listener) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context);
        for (Map<String, String> item : items) {
            builder.addItem(item.get("text"), item.get("tag"));
        }
        return builder.setOnSheetItemClickListener(listener).build();
    }
}
