/*
 * One receiving warehouse affected by a traffic abnormality, with its expected arrival time and
 * the delivery orders it holds.
 */
package com.drarilin.customer.model;

import java.util.LinkedList;

import my.function_library.HelperClass.Model.BaseEntity;

public class TrafficAbnormalServiceModel extends BaseEntity<TrafficAbnormalServiceModel> {
    /**
     * Int flag with no initializer, so it starts at 0, just as isCollect starts false.
     */
    public int isChecked;
    public boolean isCollect = false;
    /**
     * 预计送达时间
     */
    public String estimatedTime;
    /**
     * 仓库编号
     */
    public String warehouseCode;
    /**
     * 仓库名
     */
    public String warehouseName;
    /**
     * 配送单
     */
    public LinkedList<DeliveryOrderModel> deliveryOrders;
}
