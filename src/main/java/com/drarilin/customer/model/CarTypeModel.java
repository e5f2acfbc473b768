/*
 * Vehicle type record: id, kid, name, serial number and status, all public Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class CarTypeModel extends BaseEntity<CarTypeModel> {
    public String id;
    public String kid;
    public String name;
    public String serialNumber;
    public String status;

}
