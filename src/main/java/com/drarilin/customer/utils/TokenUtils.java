package com.drarilin.customer.utils;

/**
 * Token工具
 */

public class TokenUtils {

}
