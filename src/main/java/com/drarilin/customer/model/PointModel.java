/*
 * One tracked position: latitude and longitude, distance to the end, speed, bearing and a
 * timestamp in milliseconds.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class PointModel extends BaseEntity<PointModel> {
    public double latitude;

    public double longitude;
    /**
     * 距离终点
     */
    public String distanceEnds;

    /*速度*/
    public Float speed;

    /*角度*/
    public Float bearing;

    public Long currentTimeMillis;

}
