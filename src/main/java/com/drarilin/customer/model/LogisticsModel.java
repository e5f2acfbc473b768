/*
 * One status node of a transport order: its name and its time, with the time held as a String.
 */
package com.drarilin.customer.model;

import my.function_library.HelperClass.Model.BaseEntity;

public class LogisticsModel extends BaseEntity<LogisticsModel> {
    public String id;
    /**
     * 运输单号
     */
    public String transportOrderId;
    /**
     * 节点名称
     */
    public String nodeName;
    /**
     * 节点时间
     */
    public String nodeTime;
}
