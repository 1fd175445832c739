/*
 * Holds the server addresses the app calls, as string constants built by joining one host with
 * fixed paths. Most service endpoints are built on SERVER, which adds "/api" to HOST. The web
 * pages for about, protocols, remote help and app download are built on HOST alone, so they sit
 * outside the "/api" tree. All values are static final constant expressions, so the compiler
 * copies the joined strings into each class that reads them.
 */
package com.ralsatia.ralsatia.network;

@SuppressWarnings("ALL")
public class URLConstant {

    /**
     * Root of the absolute addresses in this class. Because the derived constants are inlined
     * where they are used, classes that read them must be recompiled for a new HOST to take
     * effect.
     */
    public static final String HOST = "https://rental-service.example";

    private static final String SERVER = HOST + "/api";

    private static final String API_VERSION = "/api";

    /**
     * Joining with an empty string leaves this equal to HOST, so image paths appended to it
     * resolve from the host root rather than under "/api".
     */
    public static final String SERVER_IMAGE = HOST + "";

    // 账号接口
    public static final String ACCOUNT_LOGIN = SERVER + "/account/login";
    public static final String ACCOUNT_LOGOUT = SERVER + "/account/logout";
    public static final String ACCOUNT_GET_CODE = SERVER + "/account/login/code";
    public static final String ACCOUNT_INFO = SERVER + "/account/info";
    public static final String ACCOUNT_REGISTER = SERVER + "/account/register";
    public static final String ACCOUNT_VIRIFY = SERVER + "/account/verify";
    public static final String ACCOUNT_CHANGE_PWD = SERVER + "/account/change/password";
    public static final String ACCOUNT_FORGET_GET_CODE = SERVER + "/account/forget/getCode";
    public static final String ACCOUNT_FORGET_VIRIFY = SERVER + "/account/forget/verify";
    public static final String ACCOUNT_FORGET_CHANGE_PASSWORD = SERVER + "/account/forget/changePassword";
    public static final String ACCOUNT_USER = SERVER + "/account/user";
    /**
     * Holds only a path, with neither HOST nor SERVER in front, unlike the other account entries.
     * Whoever uses it supplies the base address.
     */
    public static final String ACCOUNT_PUSH = "/account/device";

    public static final String ACCOUNT_VERIFY_LOGIN = SERVER + "/account/verify/login";

    // 首页消息接口
    public static final String MSG_LIST = SERVER + "/message/list";

    // 首页车辆介绍
    public static final String CAR_INTRODUCTION_LIST = SERVER + "/car/introduction/list";

    // 首页轮播图片下对于的action的配置信息
    public static final String ORDER_MESSAGE_OPTION = SERVER + "/message/options";

    // 乐享会ad
    public static final String LESHARE_AD = SERVER + "/message/ad";

    // 站点接口
    public static final String STATION_LIST = SERVER + "/station/list";
    /**
     * Station lookup by coordinate. It sits beside STATION_LIST, the recommendation endpoint and
     * the endpoint that returns an image for a latitude and longitude.
     */
    public static final String STATION_SEARCH_BY_POS = SERVER + "/station/searchByCoordinate";
    public static final String RECOMMAND_BUILD_STATION = SERVER + "/station/recommend";
    public static final String STATION_LAT_LNG_IMG = SERVER + "/station/getLatlngImage";

    // 车辆相关:找车 选车 预定
    public static final String RENTALCAR_GET_CARS = SERVER + "/rentalCar/getCarsByStation";
    public static final String RENTALCAR_CHOOSE = SERVER + "/rentalCar/choose";
    public static final String RENTALCAR_ORDER = SERVER + "/rentalCar/order";

    // 提醒车辆相关
    public static final String REMIND_ADD = SERVER + "/remind/rentalStation/add";
    public static final String REMIND_CANCEL = SERVER + "/remind/rentalStation/cancel";
    public static final String REMIND_LIST = SERVER + "/remind/rentalStation/list";

    // 用车接口
    public static final String ORDER_FIND = SERVER + "/order/find";
    public static final String ORDER_GET_RENTAL_ORDER = SERVER + "/order/getRentOrder";
    public static final String ORDER_LOCK = SERVER + "/order/lock";
    public static final String ORDER_END_ORDER = SERVER + "/order/endRentalOrder";
    public static final String ORDER_SETTLE_RENT_ORDER = SERVER + "/order/settleRentOrder";
    public static final String MAP_CHANGE_RETURNSTATION = SERVER + "/order/changeReturnStation";
    public static final String ORDER_RENT_ORDER_PAY = SERVER + "/order/rentOrderPay";
    // 15分钟策略
    public static final String ORDER_CANCEL = SERVER + "/order/cancel_15";

    // 支付接口
    public static final String PAY_ORDER_ALI = SERVER + "/pay/alipay/order";
    public static final String PAY_ORDER_WECHAT = SERVER + "/pay/wechat/order";
    public static final String PAY_FREE_ORDER = SERVER + "/pay/free/order";


    // 订单列表
    public static final String ORDER_LIST = SERVER + "/order/list";

    // 违章接口
    public static final String WEIZHANG_LIST = SERVER + "/illegalRecord/list";
    public static final String WEIZHANG_DETAIL = SERVER + "/illegalRecord/show";

    // 发票接口
    public static final String INVOICE_LIST = SERVER + "/invoice/list";
    public static final String INVOICE_QUOTA = SERVER + "/invoice/quota";
    public static final String INVOICE_ADD = SERVER + "/invoice/add";

    // 充值接口
    public static final String RECHARGE_INFO = SERVER + "/recharge/activity/info";
    public static final String RECHARGE_ALI = SERVER + "/recharge/alipay/order";
    public static final String RECHARGE_WECHAT = SERVER + "/recharge/wechat/order";

    /**
     * Differs from RECHARGE_INFO above, which points at "/recharge/activity/info" rather than
     * "/recharge/info".
     */
    public static final String RECHARGE_CHECK = SERVER + "/recharge/info";
    // 新版充值下单接口

    public static final String RECHARGE_ORDER_NEW = SERVER + "/recharge/order/new";

    // 关于和协议

    private static final String ABOUT_ME = "/wap/apiAbout";
    private static final String USER_PROTOCOL = "/wap/protocol";
    private static final String REMOTE_HELP = "/wap/activity/appReturnCar";
    private static final String RECHARGE_PROTOCOL = "/wap/activity/rechargeProtocol";

    public static final String SERVER_ABOUT_ME = HOST + ABOUT_ME;
    public static final String SERVER_USER_PROTOCOL = HOST + USER_PROTOCOL;
    public static final String SERVER_REMOTE_HELP = HOST + REMOTE_HELP;
    public static final String SERVER_RECHARGE_PROTOCOL = HOST + RECHARGE_PROTOCOL;


    // 优惠券
    public static final String COUPON_LIST = SERVER + "/coupon/list";
    public static final String COUPON_USABLE_LIST = SERVER + "/coupon/usable/list";
    public static final String COUPON_UNUSABLE_LIST = SERVER + "/coupon/unusable/list";
    // 优惠券领取
    public static final String COUPON_DRAW = SERVER + "/coupon/draw";

    // App分享
    public static final String SHARE_APP = SERVER +"/coupon/appShare";
    public static final String SHARE_ORDER_COUPON = SERVER +"/coupon/orderShare";
    /**
     * Built on HOST, like the wap pages, while the two share endpoints above it use SERVER.
     */
    public static final String SHARE_APP_WEBURL = HOST +"/wap/app/down";

    // 活动
    public static final String ACTIVITIES_LIST = SERVER + "/activity/list";


}
