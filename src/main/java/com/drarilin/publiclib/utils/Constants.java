/*
 * Base for constant holders; each subclass supplies its values in init().
 */
package com.drarilin.publiclib.utils;

/**
 * 常量基类：应用的常量类继承它，并在 init() 中填入运行时才能确定的值。
 */
public abstract class Constants {

    public Constants() {
    }

    public abstract void init();
}
