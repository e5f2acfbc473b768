/*
 * Transport route record: id, code, start place and end place, all Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class RouteModel extends BaseEntity<RouteModel> {
    public String id;
    /**
     * 代码
     */
    public String code;
    /**
     * 始发地
     */
    public String startPlace;
    /**
     * 目的地
     */
    public String endPlace;
}
