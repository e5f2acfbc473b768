/*
 * One waybill, with its carrier, driver, vehicle type and route, the start and end coordinates,
 * estimated and actual weight and volume totals, dates and costs. It nests its delivery orders and
 * its status nodes. Amounts and coordinates are BigDecimal, while dates, flags and the air and
 * export costs are Strings.
 */
package com.drarilin.customer.model;

import java.math.BigDecimal;
import java.util.LinkedList;

import my.function_library.HelperClass.Model.BaseEntity;

public class WayBillModel extends BaseEntity<WayBillModel> {
    /**
     * 承运商名称
     */
    public String carrierName;
    /**
     * 预计发货日期
     */
    public String estimateSendDate;
    /**
     * 物流员
     */
    public String logisticsStaffName;
    /**
     * 车牌编号
     */
    public String driverCarNumber;
    /**
     * 司机姓名
     */
    public String driverName;
    /**
     * 司机id
     */
    public String driverId;
    /**
     * 司机手机
     */
    public String driverMobile;
    /**
     * 预计重量合计
     */
    public BigDecimal estimateTotalWeight;
    /**
     * Estimated volume, paired with estimateTotalWeight.
     */
    public BigDecimal estimateTotalVolume;
    /**
     * 重量合计
     */
    public BigDecimal totalWeight;
    /**
     * Total volume, paired with totalWeight.
     */
    public BigDecimal totalVolume;

    /**
     * Total price as a BigDecimal; this class does not derive it.
     */
    public BigDecimal totalPrice;

    /**
     * Delivery date, held apart from estimateSendDate and sendDate.
     */
    public String deliveryDate;
    /**
     * 车型名称
     */
    public String vehicleTypeName;
    /**
     * 备注
     */
    public String remark;
    /**
     * id
     */
    public String kid;
    public String carrierId;
    public String transportType;
    public String status;
    public String vehicleTypeId;

    /**
     * A primitive boolean, so it reads false until it is set.
     */
    public boolean iotLocate;

    /**
     * Int selection flag starting at 0.
     */
    public int isChecked = 0;
    /**
     * 承运商
     */
    public String carrierCode;
    /**
     * 运输路线ID
     */
    public String transportationRouteId;
    /**
     * 运输路线代码
     */
    public String transportationRouteCode;
    /**
     * 运输线路名称
     */
    public String transportationRouteDesc;
    /**
     * 起始地纬度
     */
    public BigDecimal startPlaceLatitude;
    /**
     * 起始地经度
     */
    public BigDecimal startPlaceLongitude;
    /**
     * End coordinates as BigDecimal, matching the start pair above, whereas PointModel uses
     * double.
     */
    public BigDecimal endPlaceLatitude;
    public BigDecimal endPlaceLongitude;

    /**
     * Delivery orders nested in this waybill, each a full DeliveryOrderModel.
     */
    public LinkedList<DeliveryOrderModel> deliveryOrders;
    /**
     * Status nodes, each with a node name and a time.
     */
    public LinkedList<LogisticsModel> transportOrderNodes;

    /**
     * 是否已下单  0 否   1 是
     */
    public String orderFlag;
    /**
     * 绑定设备
     */
    public String bindDevice;

    /**
     * 空运成本
     */
    public String airliftCost;
    /**
     * 出口费用
     */
    public String exportCost;
    /**
     * 发货日期
     */
    public String sendDate;
}
