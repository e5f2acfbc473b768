/*
 * Planning data: the range, type, factory storage location and the plan itself as a single String.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class MrpModel extends BaseEntity<MrpModel> {
    /**
     * 计划数据范围
     */
    public String mrpRange;
    /**
     * 计划数据类型
     */
    public String type;
    /**
     * 工厂-库存地点
     */
    public String recgStloc;
    /**
     * 计划字符串
     */
    public String mrpString;

}
