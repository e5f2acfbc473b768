// Stand-in for PickTime's DatePickDialog (outside library, not served by Maven Central): only the members
// this app calls. A date picker (and for TYPE_YMDHM a time picker) with a 确定 button.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends Dialog {
    private final TextView mTitle;
    private final TextView mMessage;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private String mMessageFormat = "yyyy-MM-dd HH:mm";
    private int mYearLimit = 10;
    private OnChangeLisener mOnChangeLisener;
    private OnSureLisener mOnSureLisener;

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setTextColor(0xFF333333);
        mTitle.setGravity(Gravity.CENTER);
        root.addView(mTitle);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(0, pad / 2, 0, 0);
        root.addView(mMessage);
        // The dialog here is built from the platform DatePicker and TimePicker, while PickTime's
        // DatePickDialog shows scrolling wheel columns instead.
        mDatePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                changed();
            }
        });
        root.addView(mDatePicker);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                changed();
            }
        });
        root.addView(mTimePicker);
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSureLisener != null) {
                    mOnSureLisener.onSure(getDate());
                }
                dismiss();
            }
        });
        root.addView(sure);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setContentView(scroll);
        setStartDate(new Date());
    }

    /**
     * Years offered: this many before and after the start date's year.
     */
    public void setYearLimt(int yearLimit) {
        mYearLimit = yearLimit;
        applyYearLimit(mDatePicker.getYear());
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setStartDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        applyYearLimit(c.get(Calendar.YEAR));
        mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(c.get(Calendar.MINUTE));
        changed();
    }

    public void setType(DateType type) {
        mTimePicker.setVisibility(type == DateType.TYPE_YMD ? View.GONE : View.VISIBLE);
    }

    public void setMessageFormat(String format) {
        mMessageFormat = format;
        changed();
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        mOnChangeLisener = listener;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        mOnSureLisener = listener;
    }

    /**
     * Days before this date cannot be picked.
     */
    public void setMinDate(Date date) {
        if (date != null) {
            mDatePicker.setMinDate(date.getTime());
            changed();
        }
    }

    private void applyYearLimit(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year + mYearLimit, Calendar.DECEMBER, 31);
        mDatePicker.setMaxDate(c.getTimeInMillis());
        c.set(year - mYearLimit, Calendar.JANUARY, 1);
        mDatePicker.setMinDate(c.getTimeInMillis());
    }

    private Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        if (mTimePicker.getVisibility() == View.VISIBLE) {
            c.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            c.set(Calendar.MINUTE, mTimePicker.getMinute());
        }
        return c.getTime();
    }

    private void changed() {
        Date date = getDate();
        mMessage.setText(new SimpleDateFormat(mMessageFormat, Locale.getDefault()).format(date));
        if (mOnChangeLisener != null) {
            mOnChangeLisener.onChanged(date);
        }
    }
}
