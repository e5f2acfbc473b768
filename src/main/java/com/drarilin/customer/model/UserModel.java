/*
 * One user's profile: id, names, plate number and carrier, plus lists of roles, role types,
 * permissions, carrier and driver buttons, and bottom tabs.
 */
package com.drarilin.customer.model;

import java.util.List;

import my.function_library.HelperClass.Model.BaseEntity;

public class UserModel extends BaseEntity<UserModel> {
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 名
     */
    public String userCnName;
    /**
     * 用户车牌号
     */
    public String carNumber;
    /**
     * Current role type as a single String, held next to the full roleTypeSet list.
     */
    public String currentRoleType;
    /**
     * 承运商名字
     */
    public String carrierName;
    /**
     * 承运商ID
     */
    public String carrierId;
    /**
     * 角色
     */
    public List<String> roleSet;
    /**
     * 角色-承运商:carrier，角色-物流员:logistics
     */
    public List<String> roleTypeSet;
    /**
     * 权限
     */
    public List<String> permSet;
    /**
     * 承运商按钮
     */
    public List<String> carrierButtons;
    /**
     * 司机按钮
     */
    public List<String> driverButtons;
    /**
     * 显示底部按钮
     */
    public List<String> tabs;

}
