/*
 * One cargo damage claim for a transport order, with carrier, status, remark, claim quantities and
 * amounts, and the damaged materials in list.
 */
package com.drarilin.customer.model;

import java.math.BigDecimal;
import java.util.LinkedList;

import my.function_library.HelperClass.Model.BaseEntity;

public class CargoDamageModel extends BaseEntity<CargoDamageModel> {
    public String kid;
    /**
     * 运输单号
     */
    public String transportOrderId;
    /**
     * 承运商名称
     */
    public String carrierName;
    /**
     * 状态
     */
    public String status;
    /**
     * 备注
     */
    public String remark;
    /**
     * 理赔总数量
     */
    public BigDecimal claimNumber;
    /**
     * 理赔费用（元)
     */
    public BigDecimal claimAmount;
    /**
     * Box-level claim quantity and amount, kept apart from the item-level claimNumber and
     * claimAmount above.
     */
    public BigDecimal claimBoxNumber;
    public BigDecimal claimBoxAmount;

    /**
     * A field of its own; nothing in this class computes it from the claim amounts.
     */
    public BigDecimal totalAmount;
    /**
     * 货损物料
     */
    public LinkedList<MaterielModel> list;
}
