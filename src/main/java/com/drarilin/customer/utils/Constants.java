/*
 * Holds this app's request paths, tag strings, role codes and map keys, and fills BASE_URL when
 * the class initializes. The static block makes one instance, registers it with ConstantsManager,
 * then calls init, which asks BaseApplication for the app URL with the argument "20". Every other
 * field is a static final compile-time constant, so code reading them gets inlined values and does
 * not run that block. Only touching BASE_URL, creating an instance or another initialization
 * trigger runs it.
 */
package com.drarilin.customer.utils;

import com.drarilin.publiclib.utils.BaseApplication;
import com.drarilin.publiclib.utils.ConstantsManager;

/**
 * 常量
 */
public class Constants extends com.drarilin.publiclib.utils.Constants {


    //******************************基础变量*********************************
    static {
        // The instance is registered before init runs, so ConstantsManager already holds it by the
        // time BASE_URL is assigned.
        Constants constants = new Constants();
        ConstantsManager.addConstants(constants);
        constants.init();
    }

    /**
     * Declared without an initializer after the static block. Static initializers run in textual
     * order, so giving it one, even = null, would run after the block and overwrite the URL that
     * init just set.
     */
    public static String BASE_URL;

    /**
     * Android keys a notification channel's user settings by its id, so changing this string
     * creates a different channel rather than renaming the old one.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "logistics_customer_notification_id";
    public static final String NOTIFICATION_CHANNEL_NAME = "logistics_customer_notification_name";

    @Override
    public void init() {
        // An instance method writing a static field, so any other instance that calls init
        // refreshes the same shared BASE_URL.
        BASE_URL = BaseApplication.getAppUrl("20");
    }


    //******************************请求地址*********************************
    public static final String MESSAGE_READ = "/message/read";//消息查看

    /**
     * Request paths start with a slash and hold no host or query part.
     */
    public static final String MESSAGE_PAGE = "/message/page";//消息分页列表


    public static final String TOKEN_FIRSTHANDSHAKE = "/token/firstHandshake";//首次握手登录
    public static final String TOKEN_RANDOM = "/token/random";//提供随机数
    public static final String TOKEN_ISSUE = "/token/issue";//验签计算

    public static final String USER_QRCODE = "/user/qrCode";//登陆二维码互认
    public static final String USER_MODIFYPWD = "/user/modifyPwd";//修改密码

    public static final String FACTORY_QUERYALL = "/factory/queryAll";//查询所有工厂


    public static final String VEHICLETYPE_LIST = "/vehicleType/list";//车型列表
    public static final String CARRIER_PAGE = "/carrier/page";//承运商分页列表


    public static final String WAREHOUSE_PAGE = "/warehouse/page";//仓管页面列表
    public static final String WAREHOUSE_INSTITUTION = "/warehouse/institution";//运输机构
    public static final String WAREHOUSE_FEEDBACK = "/warehouse/feedback";//司机反馈联系仓管


    public static final String TRANSPORTORDER_PAGE = "/transportOrder/page";//运单分页列表
    public static final String TRANSPORTORDER_LOCATIONDATALIST = "/transportOrder/locationDataList";//运单定位列表
    public static final String TRANSPORTORDER_DETAIL = "/transportOrder/detail";//运单详情
    public static final String TRANSPORTORDER_SAVE = "/transportOrder/save";//运单保存（新增/修改）


    public static final String DAMAGEFEEDBACKORDER_SAVE = "/damageFeedbackOrder/save";//破损订单反馈


    public static final String DELIVERYORDER_LIST = "/deliveryOrder/list";//配送订单列表
    public static final String DELIVERYORDER_DETAIL = "/deliveryOrder/detail";//配送订单详情
    public static final String DELIVERYORDER_TOSIGN = "/deliveryOrder/toSign";//配送订单待签收二维码（条码）
    public static final String DELIVERYORDER_SIGN = "/deliveryOrder/sign";//配送订单签收
    public static final String DELIVERYORDER_MATERIAL_INCONSISTENTQUANTITY = "/deliveryOrder/material/inconsistentQuantity";//物料数量不一致
    public static final String DELIVERYORDER_ROUTES = "/deliveryOrder/routes";//配送路线列表
    public static final String DELIVERYORDER_SEARCHMATERIAL = "/deliveryOrder/searchMaterial";//搜索物料
    public static final String DELIVERYORDER_QUERYFROMSAP = "/deliveryOrder/queryFromSap";//从sap中查询配送订单(包括创建过的也显示)
    public static final String DELIVERYORDER_SAP_QUERYDIRECTMATERIALPLAN = "/deliveryOrder/sap/queryDirectMaterialPlan";//有直送计划查询
    public static final String DELIVERYORDER_SAP_CREATDIRECTDELIVERORDER = "/deliveryOrder/sap/creatDirectDeliverOrder";//有直送计划创建
    public static final String DELIVERYORDER_SAP_QUERYDUMPMRPRANGE = "/deliveryOrder/sap/queryDumpMrpRange";//期次范围查询
    public static final String DELIVERYORDER_SAP_QUERYDUMPMATERIALPLAN = "/deliveryOrder/sap/queryDumpMaterialPlan";//期次计划查询
    public static final String DELIVERYORDER_SAP_CREATDUMPDELIVERORDER = "/deliveryOrder/sap/creatDumpDeliverOrder";//期次计划创建
    public static final String DELIVERYORDER_SAP_QUERYCUSTOMER = "/deliveryOrder/sap/queryCustomer";//收货方查询
    public static final String DELIVERYORDER_SAP_QUERYMATERIAL = "/deliveryOrder/sap/queryMaterial";
    /**
     * Unlike the paths around them, these three are plain tag words with no leading slash.
     */
    public static final String DELIVERYORDER_TAG_WAITSIGNED = "waitSigned";
    public static final String DELIVERYORDER_TAG_SIGNED = "signed";
    public static final String DELIVERYORDER_TAG_WAITDELIVERED = "waitDelivered";


    public static final String FILE_UPLOAD = "/file/upload";//文件上传


    public static final String ABNORMALFEEDBACK_INTRANSIT_PAGE = "/abnormalFeedback/inTransit/page";//在途异常分页列表
    public static final String ABNORMALFEEDBACK_INTRANSIT_DETAIL = "/abnormalFeedback/inTransit/detail";//在途异常详情


    public static final String ABNORMALFEEDBACK_DAMAGEORDER_DETAIL = "/abnormalFeedback/damageOrder/detail";//破损订单详情
    public static final String ABNORMALFEEDBACK_DAMAGEORDER_PAGE = "/abnormalFeedback/damageOrder/page";//破损订单分页列表

    public static final String IOT_BINDGPS = "/iot/bindGps";//固定车辆绑定GPS
    public static final String IOT_RESTOREGPS = "/iot/restoreGps";//恢复解绑gps
    public static final String IOT_GPSIOT = "/iot/gpsIot";//获取gps

    //******************************home视图*********************************

    public static final String HOME_MANAGEMENT = "/home/management";//供应商
    public static final String HOME_WAREHOUSE = "/home/warehouse";//仓管
    public static final String HOME_COMMISSIONER = "/home/commissioner";//专员
    /**
     * The five MAIN_TAG values differ from each other and from every other tag string here, so
     * string equality alone tells the modules apart.
     */
    public static final String MAIN_TAG_CK = "main_tag_ck";//仓库模块
    public static final String MAIN_TAG_SY = "main_tag_sy";//首页模块
    public static final String MAIN_TAG_ZY = "main_tag_zy";//运输模块
    public static final String MAIN_TAG_GL = "main_tag_gl";//供应商管理模块
    public static final String MAIN_TAG_WD = "main_tag_wd";//我的模块

    public static final String TAG_HSD = "tag_hsd";//回收单
    public static final String TAG_ZTYC = "tag_ztyc";//在途异常

    public static final String MATERIEL_TAG_DETAILS = "materiel_tag_details";//物资明细
    public static final String MATERIEL_TYPE_ZC = "materiel_type_zc";
    public static final String MATERIEL_TYPE_ZX = "materiel_type_zx";


    //******************************固定用户身份变量********************************
    public static final int ROLES_YG = 10;//员工
    /**
     * Role codes are ints in steps of ten (10, 20, 30), unlike the status codes in
     * PublicDataUtils, which are strings.
     */
    public static final int ROLES_CYS = 20;//承运商
    public static final int ROLES_SJ = 30;//司机

    //******************************常量key********************************
    public static final String TAKEPICTURE = "takePicture";//拍照
    public static final String SELECTPHOTOALBUM = "selectPhotoAlbum";//相册选择

    /**
     * Each key's value is its constant name in camel case; for example, USERCNNAME is
     * "userCnName". Changing a value changes the key under which every caller stores and reads
     * that entry.
     */
    public static final String TABS = "tabs";
    public static final String TAG = "tag";
    public static final String USERCNNAME = "userCnName";
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String CARRIERID = "carrierId";
    public static final String CARRIERCODE = "carrierCode";
    public static final String CARRIERNAME = "carrierName";
    public static final String CARNUMBER = "carNumber";
    public static final String DRIVERBUTTONS = "driverButtons";
    public static final String CARRIERBUTTONS = "carrierButtons";
    public static final String USERCODE = "userCode";
    public static final String TEXT = "text";
    public static final String USERID = "userId";
    public static final String USERPWD = "userPwd";


    /********* 其他变量 ************/
    public static final int FRAGMENT_INIT_NORMAL = 0;

    /**
     * Fragment init states are 0 for normal, -1 for failure and 1 for success, so the sign alone
     * separates failure from success.
     */
    public static final int FRAGMENT_INIT_FAIL = -1;
    public static final int FRAGMENT_INIT_SUCCESS = 1;

}
