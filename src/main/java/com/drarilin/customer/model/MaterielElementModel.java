/*
 * One material element line, with its code, name, customer description and a BigDecimal quantity,
 * tied to a frame protocol by number and line project.
 */
package com.drarilin.customer.model;

import java.math.BigDecimal;

import my.function_library.HelperClass.Model.BaseEntity;

public class MaterielElementModel extends BaseEntity<MaterielElementModel> {
    public String frameProtocolNumber;
    public String frameProtocolLineProject;
    /**
     * 物料要素编码
     */
    public String elementCode;
    /**
     * 物料要素名称
     */
    public String elementName;
    /**
     * 客户描述
     */
    public String customerDesc;
    /**
     * 物料要素数量
     */
    public BigDecimal number;
}
