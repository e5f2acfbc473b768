/*
 * One warehouse feedback entry: an id, its content text and an int selection flag.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class WarehouseFeedbackModel extends BaseEntity<WarehouseFeedbackModel> {
    public String id;

    public String content;

    public int isChecked;
}
