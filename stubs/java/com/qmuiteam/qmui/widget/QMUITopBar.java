// Stand-in for QMUI's QMUITopBar (outside library, not served by Maven Central): only the members this app
// calls. A bar with a centred title, a row of views on the left and a row on the right.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class QMUITopBar extends RelativeLayout {
    private TextView mTitle;
    private LinearLayout mLeft;
    private LinearLayout mRight;

    public QMUITopBar(Context context) {
        this(context, null);
    }

    public QMUITopBar(Context context, AttributeSet attrs) {
        // In this stub, attrs only reaches RelativeLayout. QMUI's QMUITopBar also reads its title,
        // colour and height attributes from it, and those attributes change nothing here.
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setMinimumHeight(dp(48));
        mLeft = addRow(ALIGN_PARENT_LEFT);
        mRight = addRow(ALIGN_PARENT_RIGHT);
    }

    private LinearLayout addRow(int alignRule) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(alignRule);
        lp.addRule(CENTER_VERTICAL);
        addView(row, lp);
        return row;
    }

    public TextView setTitle(String title) {
        if (mTitle == null) {
            mTitle = new TextView(getContext());
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mTitle.setTextColor(0xFF333333);
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(150));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(mTitle, lp);
        }
        mTitle.setText(title);
        return mTitle;
    }

    /**
     * A back button on the left showing a chevron drawn in code.
     */
    public QMUIAlphaImageButton addLeftBackImageButton() {
        Path path = new Path();
        path.moveTo(15, 4);
        path.lineTo(7, 12);
        path.lineTo(15, 20);
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
        arrow.getPaint().setStyle(Paint.Style.STROKE);
        arrow.getPaint().setStrokeWidth(2.2f);
        arrow.getPaint().setStrokeCap(Paint.Cap.ROUND);
        arrow.getPaint().setAntiAlias(true);
        arrow.getPaint().setColor(0xFF333333);
        arrow.setIntrinsicWidth(dp(24));
        arrow.setIntrinsicHeight(dp(24));
        // The back button gets no id in this stub, while QMUI gives it a dedicated id resource
        // that lookups by id can rely on.
        QMUIAlphaImageButton button = imageButton(View.NO_ID);
        button.setImageDrawable(arrow);
        mLeft.addView(button);
        return button;
    }

    public void addLeftView(View view, int viewId) {
        view.setId(viewId);
        mLeft.addView(view);
    }

    /**
     * Each new right button goes to the left of the ones added before.
     */
    public QMUIAlphaImageButton addRightImageButton(int drawableResId, int viewId) {
        QMUIAlphaImageButton button = imageButton(viewId);
        button.setImageResource(drawableResId);
        mRight.addView(button, 0);
        return button;
    }

    public Button addRightTextButton(String text, int viewId) {
        Button button = new Button(getContext());
        button.setId(viewId);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(12), 0, dp(12), 0);
        mRight.addView(button, 0);
        return button;
    }

    /**
     * Alpha 0..255 of the bar's background only; title and buttons stay opaque.
     */
    public void setBackgroundAlpha(int alpha) {
        if (getBackground() != null) {
            getBackground().mutate().setAlpha(alpha);
        }
    }

    private QMUIAlphaImageButton imageButton(int viewId) {
        QMUIAlphaImageButton button = new QMUIAlphaImageButton(getContext());
        button.setId(viewId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        return button;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
