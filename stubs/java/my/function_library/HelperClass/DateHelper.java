// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import java.util.Calendar;
import java.util.Date;

/** Date arithmetic. */
public class DateHelper {

    public Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public Date addHour(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    private Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
