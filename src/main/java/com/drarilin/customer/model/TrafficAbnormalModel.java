/*
 * One traffic abnormality report for a vehicle. It holds the plate, vehicle type, driver, carrier,
 * cause, status and feedback, plus pictures and the affected receiving warehouses, each of which
 * lists its own delivery orders.
 */
package com.drarilin.customer.model;

import java.util.LinkedList;

import my.function_library.HelperClass.Model.BaseEntity;

public class TrafficAbnormalModel extends BaseEntity<TrafficAbnormalModel> {
    public String kid;
    /**
     * 车牌
     */
    public String carNumber;
    /**
     * 车型
     */
    public String vehicleTypeName;
    /**
     * 状态
     */
    public String status;
    /**
     * Creation time held as a String.
     */
    public String createTime;
    /**
     * 反馈
     */
    public String feedback;
    /**
     * 司机姓名
     */
    public String driverName;
    /**
     * 司机手机号
     */
    public String driverMobile;
    /**
     * 原因
     */
    public String cause;
    /**
     * 承运商名称
     */
    public String carrierName;

    /**
     * Pictures as plain Strings.
     */
    public LinkedList<String> pictures;
    /**
     * 影响收货厂列表
     */
    public LinkedList<TrafficAbnormalServiceModel> influenceReceiveWarehouses;
}
