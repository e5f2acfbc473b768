/*
 * Customer record holding only a customer code and name as Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class CustomerModel extends BaseEntity<CustomerModel> {
    public String customerCode;
    public String customerName;
}
