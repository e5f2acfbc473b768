// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Date texts, coloured texts, durations and sorting. */
public class FormatHelper {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The date as "yyyy-MM-dd"; "" for null. */
    public String dateToString(Date date) {
        return dateToString(date, DATE_PATTERN);
    }

    /** The date in the pattern; "" for null. */
    public String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null for null, "" or other text. */
    public Date stringToDate(String text) {
        Date date = stringToDate(text, DATE_TIME_PATTERN);
        return date != null ? date : stringToDate(text, DATE_PATTERN);
    }

    /** Parses the text in the pattern; null for null, "" or text that does not fit. */
    public Date stringToDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The text with the characters [start, end) in the colour. */
    public CharSequence getChangeColorText(String text, int start, int end, int color) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * A duration in seconds as text with at most maxUnits units, largest first, e.g.
     * getTimeText(93784, 2) gives "1天2小时".
     */
    public String getTimeText(int seconds, int maxUnits) {
        long[] sizes = {86400, 3600, 60, 1};
        String[] names = {"天", "小时", "分钟", "秒"};
        long rest = Math.max(seconds, 0);
        StringBuilder sb = new StringBuilder();
        int units = 0;
        for (int i = 0; i < sizes.length && units < maxUnits; i++) {
            long count = rest / sizes[i];
            rest %= sizes[i];
            if (count > 0) {
                sb.append(count).append(names[i]);
                units++;
            }
        }
        return sb.length() == 0 ? "0秒" : sb.toString();
    }

    /**
     * Stable in-place insertion sort. It asks only whether an element goes before another
     * (compare < 0), so comparators that never return a positive value work too.
     */
    public <T> void sort(List<T> list, Comparator<? super T> comparator) {
        for (int i = 1; i < list.size(); i++) {
            T item = list.get(i);
            int j = i - 1;
            while (j >= 0 && comparator.compare(item, list.get(j)) < 0) {
                j--;
            }
            if (j + 1 != i) {
                list.remove(i);
                list.add(j + 1, item);
            }
        }
    }
}
