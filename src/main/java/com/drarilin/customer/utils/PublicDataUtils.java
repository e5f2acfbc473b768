/*
 * Turns numeric status codes, passed as strings, into the Chinese labels shown for waybills,
 * delivery orders, in-transit abnormalities and cargo damage. Each lookup builds its own HashMap
 * on its first call and reuses it afterwards. A code not in the table, including null, gives an
 * empty string rather than null.
 */
package com.drarilin.customer.utils;

import java.util.HashMap;
import java.util.Map;

public class PublicDataUtils {

    //运单状态
    private static Map<String, String> mWayBillStatus;

    /**
     * Codes are compared as exact strings, so "25" yields 待到达 while "025" or " 25" yields "".
     */
    public static String getWayBillStatusName(String mStatus) {
        if (mWayBillStatus == null) {
            mWayBillStatus = new HashMap<>();

            mWayBillStatus.put("10", "待派车");
            mWayBillStatus.put("20", "待接单");
            mWayBillStatus.put("25", "待到达");
            mWayBillStatus.put("30", "待装载");
            mWayBillStatus.put("40", "装载中");
            mWayBillStatus.put("50", "运输中");
            mWayBillStatus.put("55", "已送达");
            mWayBillStatus.put("58", "部分签收");
            mWayBillStatus.put("60", "全部签收");
            mWayBillStatus.put("70", "部分确认收货");
            mWayBillStatus.put("80", "已确认收货");
            mWayBillStatus.put("90", "附加费待审核");
            mWayBillStatus.put("100", "已确认运费");
            mWayBillStatus.put("110", "已开票");
            mWayBillStatus.put("120", "作废");
        }
        // HashMap allows a null key in containsKey, so a null status falls through to "" instead
        // of throwing.
        return mWayBillStatus.containsKey(mStatus) ? mWayBillStatus.get(mStatus) : "";
    }


    //配送订单状态
    private static Map<String, String> mDeliveryOrderStatus;

    /**
     * Unlike the waybill table, this one starts at "0", so a zero status is a valid code here.
     */
    public static String getDeliveryOrderStatus(String mStatus) {
        if (mDeliveryOrderStatus == null) {
            mDeliveryOrderStatus = new HashMap<>();
            mDeliveryOrderStatus.put("0", "待签到");
            mDeliveryOrderStatus.put("10", "已签到");
            mDeliveryOrderStatus.put("20", "已发车");
            mDeliveryOrderStatus.put("30", "已送达");
            mDeliveryOrderStatus.put("40", "已签收");
            mDeliveryOrderStatus.put("50", "部分确认收货");
            mDeliveryOrderStatus.put("60", "已确认收货");
            mDeliveryOrderStatus.put("70", "sap删除");
            mDeliveryOrderStatus.put("80", "删除");
        }
        return mDeliveryOrderStatus.containsKey(mStatus) ? mDeliveryOrderStatus.get(mStatus) : "";
    }

    //在途异常状态
    private static Map<String, String> mTrafficAbnormalStatus;

    /**
     * Only "10" and "20" are known; any other value shows as an empty label.
     */
    public static String getTrafficAbnormalStatus(String mStatus) {
        if (mTrafficAbnormalStatus == null) {
            mTrafficAbnormalStatus = new HashMap<>();
            mTrafficAbnormalStatus.put("10", "待处理");
            mTrafficAbnormalStatus.put("20", "已处理");
        }
        return mTrafficAbnormalStatus.containsKey(mStatus) ? mTrafficAbnormalStatus.get(mStatus) : "";
    }

    //货损状态
    private static Map<String, String> mCargoDamageStatus;

    /**
     * The tables are separate, so the same code reads differently per lookup; for example, "30" is
     * 已确认 here but 待装载 for waybills.
     */
    public static String getCargoDamageStatus(String mStatus) {
        if (mCargoDamageStatus == null) {
            mCargoDamageStatus = new HashMap<>();
            mCargoDamageStatus.put("10", "前置流程中");
            mCargoDamageStatus.put("20", "待确认");
            mCargoDamageStatus.put("30", "已确认");
            mCargoDamageStatus.put("40", "已拒绝");
        }
        return mCargoDamageStatus.containsKey(mStatus) ? mCargoDamageStatus.get(mStatus) : "";
    }
}
