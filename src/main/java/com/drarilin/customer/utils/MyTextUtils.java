/*
 * Null-safe display helpers: null or empty input becomes "-" or "". removeZero strips leading
 * zeros, so "00120" gives "120" and "000" gives "".
 */
package com.drarilin.customer.utils;

import android.text.TextUtils;

public class MyTextUtils {

    public static String disposeString(String mString) {
        return TextUtils.isEmpty(mString) ? "-" : mString;
    }

    public static String disposeStringEmpty(String mString) {
        return TextUtils.isEmpty(mString) ? "" : mString;
    }

    public static String removeZero(String mString) {
        return TextUtils.isEmpty(mString) ? "-" : mString.replaceFirst("^0*", "");
    }
}
