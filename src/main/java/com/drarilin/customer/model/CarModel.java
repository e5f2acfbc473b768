/*
 * Plain data holder for one vehicle: its id and plate number, the driver, the IOT device code and
 * bind status, and the carrier, each as a public String.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class CarModel extends BaseEntity<CarModel> {
    /**
     * 车id
     */
    public String carId;
    /**
     * 车牌编号
     */
    public String driverCarNumber;
    /**
     * 司机信息
     */
    public String driverName;

    /**
     * IOT设备编号
     */
    public String iotCode;

    /**
     * 绑定状态
     */
    public String bindStatue;

    /**
     * 承运商名字
     */
    public String carrierName;

    /**
     * Carrier id paired with carrierName above; like every field here it is a String.
     */
    public String carrierId;
    /**
     * 司机id
     */
    public String driverId;
    /**
     * 运输单号
     */
    public String transportIds;
}
