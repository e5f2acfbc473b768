// Stand-in for QMUI's QMUIColorHelper (outside library, not served by Maven Central): only the member this app calls.
package com.qmuiteam.qmui.util;

public class QMUIColorHelper {
    /**
     * The colour with its alpha replaced by alpha (0..1).
     */
    public static int setColorAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
    }
}
