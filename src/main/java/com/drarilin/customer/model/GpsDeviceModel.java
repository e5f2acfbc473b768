/*
 * One GPS tracking device, with its code, body number, QR code address, battery, standby and usage
 * times, and buyout details that name the buyout carrier and the current carrier. Every field,
 * even battery level and the times, is a String.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class GpsDeviceModel extends BaseEntity<GpsDeviceModel> {
    public String id;
    /**
     * 编号
     */
    public String code;
    /**
     * 机身号
     */
    public String describe;

    /**
     * Kept apart from businessStatus below; both are Strings.
     */
    public String status;
    /**
     * 状态
     */
    public String businessStatus;
    /**
     * 二维码地址
     */
    public String qrcodeUrl;
    /**
     * 电量
     */
    public String electricity;
    /**
     * 待机时间
     */
    public String watingTime;
    /**
     * 使用时间
     */
    public String usingTime;
    /**
     * 是否买断
     */
    public String buyout;
    /**
     * 名称
     */
    public String name;
    /**
     * 车牌号
     */
    public String carNum;
    /**
     * 类型
     */
    public String type;
    /**
     * 买断承运商名称
     */
    public String buyoutCarrierName;
    /**
     * 买断承运商id
     */
    public String buyoutCarrierId;
    /**
     * 当前承运商名称
     */
    public String carrierName;
    /**
     * 买断id
     */
    public String iotGpsDeviceBuyoutId;

}
