// Stand-in for PickTime's OnSureLisener (outside library, not served by Maven Central; the library's spelling).
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
