/*
 * One image as an id and a url, both Strings.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class ImageModel extends BaseEntity<ImageModel> {
    public String id;
    public String url;
}
