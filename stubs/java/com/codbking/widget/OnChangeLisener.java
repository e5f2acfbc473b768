// Stand-in for PickTime's OnChangeLisener (outside library, not served by Maven Central; the library's spelling).
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
