/*
 * Describes one material line and backs the lists in delivery orders and damage claims. It holds
 * signed, received, inspected, frozen and claimed quantities, box counts, per-piece and total
 * weight and volume, freight and surcharge figures, claim prices and amounts, and carrier details.
 * Sub-lists hold pictures and the in and out material elements. Numbers are BigDecimal and flags
 * are Strings; isChecked is the exception, an int that starts at 0.
 */
package com.drarilin.customer.model;

import java.math.BigDecimal;
import java.util.LinkedList;

import my.function_library.HelperClass.Model.BaseEntity;

public class MaterielModel extends BaseEntity<MaterielModel> {
    /**
     * id
     */
    public String id;
    /**
     * 确认数量
     */
    public BigDecimal signQuantity;
    /**
     * 数量
     */
    public BigDecimal quantity;
    /**
     * 是否计费
     */
    public String billingFlag;
    /**
     * 物料编码
     */
    public String materielCode;
    /**
     * 物料描述
     */
    public String materielDesc;
    /**
     * 物料颜色
     */
    public String color;
    /**
     * 托数(箱)
     */
    public BigDecimal boxNumber;
    /**
     * SAP行号
     */
    public String sapRowNumber;
    /**
     * 物料编号
     */
    public String materialCode;
    /**
     * 物料名称
     */
    public String material;
    /**
     * 批次
     */
    public String date;
    /**
     * 原因
     */
    public String reason;
    /**
     * 反馈箱数(箱)
     */
    public BigDecimal feedbackBoxNumber;

    /**
     * Material count from feedback, beside the box count in feedbackBoxNumber.
     */
    public BigDecimal feedbackMaterielNumber;

    /**
     * Warning type as a String; no values are listed in this class.
     */
    public String warnType;
    /**
     * Packing and material counts as BigDecimal, apart from quantity and boxNumber above.
     */
    public BigDecimal packingNumber;
    public BigDecimal materielNumber;
    /**
     * 预计要素
     */
    public BigDecimal estimate;
    /**
     * 冻结数量
     */
    public BigDecimal frozenNumber;
    /**
     * Received amount, held apart from receiveNumber below.
     */
    public BigDecimal receive;
    /**
     * 是否收货 0否1是
     */
    public String deliveryFlag;
    /**
     * materialCode+date+receiveNumber
     */
    public String materialId;
    /**
     * 送货单主键
     */
    public String deliveryOrderId;
    /**
     * 检验数量
     */
    public BigDecimal estimateNumber;
    /**
     * 收货数量
     */
    public BigDecimal receiveNumber;
    /**
     * 检验问题数量
     */
    public BigDecimal deliveryNumber;
    /**
     * 理赔单价
     */
    public BigDecimal claimPrice;
    /**
     * 理赔数量
     */
    public BigDecimal claimNumber;
    /**
     * 理赔总金额
     */
    public BigDecimal claimAmount;
    /**
     * 货损图片
     */
    public LinkedList<String> damagePictures;
    /**
     * Estimated box count, paired with actualBoxNumber further down.
     */
    public BigDecimal estimateBoxNumber;
    /**
     * Price kept apart from claimPrice and claimBoxPrice.
     */
    public BigDecimal price;

    /**
     * Int selection flag starting at 0; nothing in this class changes it.
     */
    public int isChecked = 0;
    public String unit;

    /**
     * Pictures as ImageModel entries, unlike damagePictures, which holds Strings.
     */
    public LinkedList<ImageModel> pictures;
    /**
     * Incoming element lines; outSublists below holds the outgoing side, both as
     * MaterielElementModel.
     */
    public LinkedList<MaterielElementModel> inSublists;
    public LinkedList<MaterielElementModel> outSublists;

    /**
     * 单件体积
     */
    public BigDecimal volume;
    /**
     * 单件重量
     */
    public BigDecimal weight;
    /**
     * 体积合计
     */
    public BigDecimal actualTotalVolume;
    /**
     * 重量合计
     */
    public BigDecimal actualTotalWeight;
    /**
     * 预计重量合计
     */
    public BigDecimal estimateTotalWeight;
    /**
     * Estimated volume, the partner of estimateTotalWeight above.
     */
    public BigDecimal estimateTotalVolume;
    /**
     * A BigDecimal here, while DeliveryOrderModel holds estimateCarriage as a String, so copying
     * between the two needs a conversion.
     */
    public BigDecimal estimateCarriage;
    public BigDecimal estimateCarriageAmount;
    /**
     * 承运商名字
     */
    public String carrierName;
    /**
     * 承运商ID
     */
    public String carrierId;
    /**
     * Carrier code, alongside carrierName and carrierId.
     */
    public String carrierCode;
    /**
     * 运费保底
     */
    public BigDecimal shippingBase;
    /**
     * 实际的运费(单位公斤）
     */
    public BigDecimal actualSurcharge;
    /**
     * Actual box count, the counterpart of estimateBoxNumber.
     */
    public BigDecimal actualBoxNumber;
    public BigDecimal safetyStock;
    /**
     * 预计附加费(单位公斤）
     */
    public BigDecimal estimateSurcharge;
    /**
     * 实际的运费
     */
    public BigDecimal carriage;
    /**
     * Carriage amount kept beside carriage; nothing here computes one from the other.
     */
    public BigDecimal carriageAmount;
    /**
     * 理赔单价
     */
    public BigDecimal claimBoxPrice;
    /**
     * 理赔数量
     */
    public BigDecimal claimBoxNumber;
    /**
     * 理赔总金额
     */
    public BigDecimal claimBoxAmount;

    /**
     * 样品类型
     */
    public String sampleType;
    /**
     * 计费类型
     */
    public String settlementType;

    /**
     * 原因
     */
    public String remark;

    /**
     * Damage flag as a String; its values are not defined here.
     */
    public String damageFlag;
}
