// Stand-in for QMUI's QMUIBottomSheet (outside library, not served by Maven Central): a dialog at the bottom
// of the screen listing items; only what this app and its dialog helper use.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIBottomSheet extends Dialog {
    public QMUIBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class BottomListSheetBuilder {
        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag);
        }

        private final Context mContext;
        private final List<String[]> mItems = new ArrayList<>();
        private OnSheetItemClickListener mListener;

        public BottomListSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomListSheetBuilder addItem(String text, String tag) {
            mItems.add(new String[]{text, tag});
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * One row per item, in the order added; a click reports the sheet, the row, its position and tag.
         */
        public QMUIBottomSheet build() {
            final QMUIBottomSheet sheet = new QMUIBottomSheet(mContext);
            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            for (int i = 0; i < mItems.size(); i++) {
                final int position = i;
                final String tag = mItems.get(i)[1];
                TextView item = new TextView(mContext);
                item.setText(mItems.get(i)[0]);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                item.setTextColor(0xFF333333);
                item.setGravity(Gravity.CENTER);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(sheet, v, position, tag);
                        }
                    }
                });
                list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            sheet.setContentView(list);
            // The sheet here is a plain Dialog window pinned to the bottom, with the platform's
            // default window animation and background, while QMUI's sheet slides up from the
            // bottom edge.
            Window window = sheet.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return sheet;
        }
    }
}
