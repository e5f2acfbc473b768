/*
 * Carrier record with kid, code and name, all public Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class CarrierModel extends BaseEntity<CarrierModel> {
    public  String kid;
    public String code;
    public String name;
}
