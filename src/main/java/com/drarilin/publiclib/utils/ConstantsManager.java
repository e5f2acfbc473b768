/*
 * Keeps registered Constants objects in one static list for the whole process; registering the
 * same one twice stores two entries.
 */
package com.drarilin.publiclib.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量登记
 */
public class ConstantsManager {
    private static final List<Constants> sConstants = new ArrayList<>();

    public static void addConstants(Constants constants) {
        sConstants.add(constants);
    }
}
