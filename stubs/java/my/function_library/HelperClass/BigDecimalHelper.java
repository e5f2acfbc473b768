// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Decimal arithmetic and number texts. */
public class BigDecimalHelper {
    /** Scale of a quotient, so that a non-terminating division does not throw. */
    private static final int DIV_SCALE = 10;

    public BigDecimal add(BigDecimal a, BigDecimal b) {
        return a.add(b);
    }

    public BigDecimal sub(BigDecimal a, BigDecimal b) {
        return a.subtract(b);
    }

    public BigDecimal div(String a, String b) {
        return div(new BigDecimal(a), new BigDecimal(b));
    }

    public BigDecimal div(BigDecimal a, BigDecimal b) {
        return a.divide(b, DIV_SCALE, RoundingMode.HALF_UP);
    }

    /** Rounds half up to the given number of decimals. */
    public BigDecimal scale(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP);
    }

    /** Amount text with exactly two decimals; "0.00" for null. */
    public String getAmountFormat(BigDecimal value) {
        if (value == null) {
            return "0.00";
        }
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Plain text without trailing zeros ("1.50" gives "1.5"); "" for null. */
    public String stripTrailingZeros(BigDecimal value) {
        if (value == null) {
            return "";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /** Number of digits after the decimal point of a number text; 0 for none or non-numbers. */
    public int getDecimalLength(String number) {
        if (number == null) {
            return 0;
        }
        try {
            return Math.max(new BigDecimal(number.trim()).scale(), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
