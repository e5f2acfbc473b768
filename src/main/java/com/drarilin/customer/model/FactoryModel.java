/*
 * Factory record: just the factory code and its description, both Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class FactoryModel extends BaseEntity<FactoryModel> {
    /**
     * 工厂编号
     */
    public String factoryCode;
    /**
     * 工厂描述
     */
    public String factoryDesc;

}
