/*
 * Holds one delivery order as flat public fields. They cover the carrier, driver and vehicle, the
 * sending and receiving warehouses, and estimated and actual weights, volumes, freight and
 * surcharges, with date-times kept as Strings. It refers to its transport order through
 * transportOrderId and nests lists of materials, damage records, photos, status nodes and
 * warehouse feedback. Apart from isChecked, which starts at 0, every object field starts as null,
 * so readers must allow for absent lists and amounts.
 */
package com.drarilin.customer.model;

import java.math.BigDecimal;
import java.util.LinkedList;

import my.function_library.HelperClass.Model.BaseEntity;

public class DeliveryOrderModel extends BaseEntity<DeliveryOrderModel> {
    /**
     * 承运商
     */
    public String carrierName;
    /**
     * 承运商合同运输节点
     */
    public String transportationCycle;
    /**
     * 发货日期
     */
    public String deliveryTime;
    /**
     * 需求工厂
     */
    public String factoryCode;
    /**
     * 需求工厂
     */
    public String factoryDesc;
    /**
     * 到货日期 (格式：2022-08-08 08:08:08）
     */
    public String actualArriveTime;
    /**
     * 预计提货时间 (格式：2022-08-08 08:08:08）
     */
    public String takeDeliveryTime;
    /**
     * 实际提货时间 (格式：2022-08-08 08:08:08）
     */
    public String actualTakeDeliveryTime;
    /**
     * 实际运费附加费
     */
    public BigDecimal actualSurcharge;
    /**
     * 实际重量合计
     */
    public BigDecimal actualTotalWeight;
    /**
     * 原始id
     */
    public String id;
    /**
     * 配送单主键
     */
    public String kid;
    /**
     * 运输订单主键
     */
    public String transportOrderId;
    /**
     * 车牌编号
     */
    public String driverCarNumber;
    /**
     * 车辆型号
     */
    public String vehicleTypeName;
    /**
     * 司机手机
     */
    public String driverMobile;
    /**
     * 物流员
     */
    public String logisticsStaffName;
    /**
     * 物流员
     */
    public String logisticsStaffId;
    /**
     * 备注
     */
    public String remark;
    /**
     * 实际体积合计
     */
    public BigDecimal actualTotalVolume;
    /**
     * 运费合计
     */
    public String estimateCarriage;
    /**
     * 运费合计
     */
    public BigDecimal carriage;
    /**
     * Carriage amount kept beside carriage; the class does not compute one from the other.
     */
    public BigDecimal carriageAmount;
    /**
     * Estimated counterpart of carriageAmount, and a BigDecimal even though estimateCarriage above
     * is a String.
     */
    public BigDecimal estimateCarriageAmount;
    /**
     * 配送单号
     */
    public String deliveryOrderId;
    /**
     * 司机姓名
     */
    public String driverName;
    /**
     * 姓名代码
     */
    public String receiveCode;
    /**
     * 售达方
     */
    public String receiveCustomCode;
    /**
     * 售达方
     */
    public String receiveCustomName;
    /**
     * 联系人
     */
    public String contacts;
    /**
     * 收货地址
     */
    public String deliveryAddress;
    /**
     * 应收运费附加费
     */
    public BigDecimal estimateSurcharge;

    /**
     * 预计重量合计
     */
    public BigDecimal estimateTotalWeight;
    /**
     * Estimated total volume, paired with estimateTotalWeight above.
     */
    public BigDecimal estimateTotalVolume;

    /**
     * 状态
     */
    public String status;
    /**
     * Weight and volume totals with no estimate or actual prefix, held apart from both of those
     * pairs.
     */
    public BigDecimal totalWeight;
    public BigDecimal totalVolume;
    /**
     * 签收人
     */
    public String receiveName;
    /**
     * 收货仓库
     */
    public String receiveWarehouse;
    /**
     * 收货仓库名称
     */
    public String receiveWarehouseName;
    /**
     * Receiving warehouse code, held alongside receiveWarehouse and receiveWarehouseName.
     */
    public String receiveWarehouseCode;
    /**
     * 发货仓库
     */
    public String deliveryWarehouseCode;
    /**
     * 发货仓库
     */
    public String deliveryWarehouse;
    /**
     * 签收到货时间
     */
    public String arriveTime;
    /**
     * 类型
     */
    public String type;
    /**
     * 出库位置
     */
    public String warehouseCode;

    /**
     * Warehouse handling status as a String; this class defines no values for it.
     */
    public String warehouseHandleStatus;
    /**
     * 出库位置名称
     */
    public String warehouseName;
    /**
     * Material lines of the order; the same MaterielModel type also backs the two damage lists
     * below.
     */
    public LinkedList<MaterielModel> deliveryOrderLists;
    /**
     * Materials from damage feedback, held apart from damageOrderLists.
     */
    public LinkedList<MaterielModel> damageFeedbackOrderLists;
    public LinkedList<MaterielModel> damageOrderLists;
    /**
     * Sign-off photos as ImageModel entries, each with an id and a url.
     */
    public LinkedList<ImageModel> signPhotoList;
    /**
     * Vehicle photos, in the same ImageModel form as signPhotoList.
     */
    public LinkedList<ImageModel> carPhotoList;
    /**
     * Status nodes of the order, each a LogisticsModel with a node name and a time kept as a
     * String.
     */
    public LinkedList<LogisticsModel> deliveryOrderNodes;
    /**
     * Photos held as plain Strings, unlike the ImageModel lists above.
     */
    public LinkedList<String> photos;

    /**
     * Int selection flag that starts at 0; nothing in this class changes it.
     */
    public int isChecked = 0;

    /**
     * Single warehouse feedback text, alongside the structured warehouseFeedbackList below.
     */
    public String warehouseFeedback;

    /**
     * Source type as a String; WarehouseModel has a field of the same name.
     */
    public String sourceType;

    /**
     * Feedback entries, each with an id, content and an int isChecked.
     */
    public LinkedList<WarehouseFeedbackModel> warehouseFeedbackList;

    /**
     * Transport type as a String; WayBillModel has a field of the same name.
     */
    public String transportType;
}
