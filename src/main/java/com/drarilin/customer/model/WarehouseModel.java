/*
 * Warehouse record with id and kid, code, description, delete flag and source type, all Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class WarehouseModel extends BaseEntity<WarehouseModel> {
    public String id;
    public  String kid;
    public String code;
    public String describe;
    public String delFlag;
    public String sourceType;

}
