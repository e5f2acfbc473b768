package com.drarilin.customer.utils;

/***********
 * JsonResultUtils
 * 数据处理
 **************/
public class JsonResultUtils extends com.drarilin.publiclib.utils.JsonResultUtils {

}
