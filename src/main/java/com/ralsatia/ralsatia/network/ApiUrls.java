/*
 * Central table of the endpoint and web-page URLs that the networking layer requests. Each public
 * URL is a complete absolute literal rather than a concatenation of host and path, so a host
 * change must be made in every constant. They are grouped by feature: payments, deposits,
 * statistics, account, coupons, orders and rentals, pay and recharge orders, stations and
 * reminders, records, messages, invoices and web pages. ApiCallback compares request URLs with
 * API_HOST to decide whether a failure is reported to analytics. All are compile-time String
 * constants, so Java inlines them into callers, and code that uses them must be recompiled after a
 * value changes.
 */
package com.ralsatia.ralsatia.network;

public class ApiUrls {
    private static final String EMPTY_PREFIX = "";

    /**
     * Root host string; it matches the prefix that is written out in the full URLs below.
     */
    private static final String APP_HOST_ROOT = "https://api.rental.example";

    /**
     * Path suffixes for the web pages; the matching full URLs appear further down as separate
     * literals.
     */
    private static final String WAP_PROTOCOL_PATH = "/wap/protocol";
    private static final String DOCUMENT_CHARGE_PATH = "/mobile/document/charge";
    private static final String WAP_RECHARGE_PROTOCOL_PATH = "/wap/activity/rechargeProtocol";

    /**
     * Web-page paths for the about, return-car and app-download pages, paired with the WAP_*_URL
     * constants near the end.
     */
    private static final String WAP_ABOUT_PATH = "/wap/apiAbout";
    private static final String WAP_APP_RETURN_CAR_PATH = "/wap/activity/appReturnCar";
    private static final String WAP_APP_DOWNLOAD_PATH = "/wap/app/down";

    /**
     * Invoice creation; the invoice list and quota endpoints are in a separate group further down.
     */
    public static final String INVOICE_ADD_URL = "https://api.rental.example/invoice/add";
    /**
     * Payment group: a list, details, and one order-creation endpoint per payment channel.
     */
    public static final String PAYMENT_LIST_URL = "https://api.rental.example/payment/list";
    public static final String PAYMENT_DETAILS_URL = "https://api.rental.example/payment/details";
    public static final String PAYMENT_ALIPAY_ORDER_URL = "https://api.rental.example/payment/alipay/order";
    public static final String PAYMENT_WECHAT_ORDER_URL = "https://api.rental.example/payment/wechat/order";
    public static final String PAYMENT_UNIONPAY_ORDER_URL = "https://api.rental.example/payment/unionpay/order";
    /**
     * Deposit group: info, refund, recharge, per-channel deposit endpoints and a confirm-return
     * endpoint.
     */
    public static final String DEPOSIT_INFO_URL = "https://api.rental.example/deposit/info";
    public static final String DEPOSIT_REFUND_URL = "https://api.rental.example/deposit/refund";
    public static final String DEPOSIT_RECHARGE_URL = "https://api.rental.example/deposit/recharge";
    public static final String DEPOSIT_ALIPAY_URL = "https://api.rental.example/deposit/alipay";

    public static final String DEPOSIT_WECHAT_URL = "https://api.rental.example/deposit/wechatpay";
    public static final String DEPOSIT_UNIONPAY_URL = "https://api.rental.example/deposit/unionpay";

    public static final String DEPOSIT_CONFIRM_RETURN_URL = "https://api.rental.example/deposit/confirmreture";

    /**
     * Transaction history list.
     */
    public static final String TRANSACTION_LIST_URL = "https://api.rental.example/transaction/list";

    public static final String FEEDBACK_URL = "https://api.rental.example/feedback";

    /**
     * Update check, used to find out whether a newer app build is offered.
     */
    public static final String UPGRADE_CHECK_URL = "https://api.rental.example/upgrade/check";

    /**
     * Endpoints that serve launch and skin resources.
     */
    public static final String LAUNCH_RESOURCE_URL = "https://api.rental.example/resource/launch";
    public static final String SKIN_RESOURCE_URL = "https://api.rental.example/resource/skin";

    /**
     * Statistics endpoints: operate, launch and station, with operate and station each also having
     * a nouser path.
     */
    public static final String OPERATE_STATISTICS_URL = "https://api.rental.example/statistics/operate";

    public static final String NO_USER_OPERATE_STATISTICS_URL = "https://api.rental.example/statistics/nouseroperate";

    public static final String LAUNCH_STATISTICS_URL = "https://api.rental.example/statistics/launch";

    public static final String STATION_STATISTICS_URL = "https://api.rental.example/statistics/station";

    public static final String NO_USER_STATION_STATISTICS_URL = "https://api.rental.example/statistics/nouserstation";

    /**
     * Full web-page URLs for the protocol, the charge document and the recharge protocol.
     */
    public static final String WAP_PROTOCOL_URL = "https://api.rental.example/wap/protocol";

    public static final String DOCUMENT_CHARGE_URL = "https://api.rental.example/mobile/document/charge";

    public static final String WAP_RECHARGE_PROTOCOL_URL = "https://api.rental.example/wap/activity/rechargeProtocol";

    /**
     * TEST_API_HOST is a separate host. URLs built on it do not contain API_HOST as a substring,
     * so ApiCallback does not report their failures.
     */
    public static final String TEST_API_HOST = "https://test-api.rental.example";
    /**
     * These four host constants currently hold the same value; API_HOST is the one ApiCallback
     * checks.
     */
    public static final String APP_HOST = "https://api.rental.example";
    public static final String APP_HOST_BACKUP = "https://api.rental.example";
    public static final String APP_HOST_FALLBACK = "https://api.rental.example";
    public static final String API_HOST = "https://api.rental.example";

    /**
     * Account endpoints: request a login code, verify the login, log out, fetch the user, fetch
     * account info.
     */
    public static final String LOGIN_CODE_URL = "https://api.rental.example/account/login/code";
    public static final String VERIFY_LOGIN_URL = "https://api.rental.example/account/verify/login";
    public static final String LOGOUT_URL = "https://api.rental.example/account/logout";
    public static final String USER_URL = "https://api.rental.example/account/user";
    public static final String ACCOUNT_INFO_URL = "https://api.rental.example/account/info";
    /**
     * Coupon endpoints: list, draw, the two share actions, and the usable and unusable lists.
     */
    public static final String COUPON_LIST_URL = "https://api.rental.example/coupon/list";
    public static final String COUPON_DRAW_URL = "https://api.rental.example/coupon/draw";
    public static final String COUPON_APP_SHARE_URL = "https://api.rental.example/coupon/appShare";
    public static final String COUPON_ORDER_SHARE_URL = "https://api.rental.example/coupon/orderShare";
    public static final String USABLE_COUPON_LIST_URL = "https://api.rental.example/coupon/usable/list";
    public static final String UNUSABLE_COUPON_LIST_URL = "https://api.rental.example/coupon/unusable/list";
    /**
     * Order endpoints for list, lock, find and cancel; cancel uses a path with a numeric suffix.
     */
    public static final String ORDER_LIST_URL = "https://api.rental.example/order/list";
    public static final String ORDER_LOCK_URL = "https://api.rental.example/order/lock";
    public static final String ORDER_FIND_URL = "https://api.rental.example/order/find";
    public static final String ORDER_CANCEL_URL = "https://api.rental.example/order/cancel_15";

    /**
     * Rental-order lifecycle: fetch the current rent order, settle it, end it, and pay it from the
     * balance.
     */
    public static final String RENT_ORDER_URL = "https://api.rental.example/order/getRentOrder";
    public static final String SETTLE_RENT_ORDER_URL = "https://api.rental.example/order/settleRentOrder";
    public static final String END_RENTAL_ORDER_URL = "https://api.rental.example/order/endRentalOrder";
    public static final String RENT_ORDER_BALANCE_PAY_URL = "https://api.rental.example/order/rentOrderBalancePay";

    /**
     * Change the return station of an order, and create a new rental order.
     */
    public static final String CHANGE_RETURN_STATION_URL = "https://api.rental.example/order/changeReturnStation";
    public static final String RENTAL_CAR_NEW_ORDER_URL = "https://api.rental.example/rentalCar/newOrder";

    /**
     * Cars at a station, then order payment: a free-order endpoint plus one per channel under a
     * different path prefix from the payment group above.
     */
    public static final String STATION_CARS_URL = "https://api.rental.example/stationCars/get";
    public static final String FREE_ORDER_URL = "https://api.rental.example/pay/free/order";
    public static final String WECHAT_PAY_ORDER_URL = "https://api.rental.example/pay/wechat/order";
    public static final String UNIONPAY_ORDER_URL = "https://api.rental.example/pay/unionpay/order";
    public static final String ALIPAY_ORDER_URL = "https://api.rental.example/pay/alipay/order";

    /**
     * Recharge group: activity list, new recharge order and one order endpoint per channel.
     */
    public static final String RECHARGE_ACTIVITY_LIST_URL = "https://api.rental.example/recharge/activity/list";
    public static final String RECHARGE_NEW_ORDER_URL = "https://api.rental.example/recharge/new/order";
    public static final String RECHARGE_ALIPAY_ORDER_URL = "https://api.rental.example/recharge/alipay2/order";
    public static final String RECHARGE_WECHAT_ORDER_URL = "https://api.rental.example/recharge/wechat2/order";
    public static final String RECHARGE_UNIONPAY_ORDER_URL = "https://api.rental.example/recharge/unionpay/order";

    /**
     * Recharge info.
     */
    public static final String RECHARGE_INFO_URL = "https://api.rental.example/recharge/info";

    /**
     * Station list, an image by coordinates, and recommended stations.
     */
    public static final String STATION_LIST_URL = "https://api.rental.example/station/list";

    public static final String STATION_LATLNG_IMAGE_URL = "https://api.rental.example/station/getLatlngImage";

    public static final String STATION_RECOMMEND_URL = "https://api.rental.example/station/recommend";

    /**
     * Station reminders: add, list, cancel.
     */
    public static final String REMIND_RENTAL_STATION_ADD_URL = "https://api.rental.example/remind/rentalStation/add";
    public static final String REMIND_RENTAL_STATION_LIST_URL = "https://api.rental.example/remind/rentalStation/list";
    public static final String REMIND_RENTAL_STATION_CANCEL_URL = "https://api.rental.example/remind/rentalStation/cancel";

    /**
     * Illegal-record list and single-record view.
     */
    public static final String ILLEGAL_RECORD_LIST_URL = "https://api.rental.example/illegalRecord/list";
    public static final String ILLEGAL_RECORD_SHOW_URL = "https://api.rental.example/illegalRecord/show";

    /**
     * Car introduction list.
     */
    public static final String CAR_INTRODUCTION_LIST_URL = "https://api.rental.example/car/introduction/list";

    /**
     * Message list, ad and options.
     */
    public static final String MESSAGE_LIST_URL = "https://api.rental.example/message/list";
    public static final String MESSAGE_AD_URL = "https://api.rental.example/message/ad";
    public static final String MESSAGE_OPTIONS_URL = "https://api.rental.example/message/options";

    public static final String ACTIVITY_LIST_URL = "https://api.rental.example/activity/list";

    /**
     * Invoice list and quota, alongside INVOICE_ADD_URL above.
     */
    public static final String INVOICE_LIST_URL = "https://api.rental.example/invoice/list";
    public static final String INVOICE_QUOTA_URL = "https://api.rental.example/invoice/quota";

    /**
     * Full web-page URLs for the about, return-car and app-download pages.
     */
    public static final String WAP_ABOUT_URL = "https://api.rental.example/wap/apiAbout";
    public static final String WAP_APP_RETURN_CAR_URL = "https://api.rental.example/wap/activity/appReturnCar";
    public static final String WAP_APP_DOWNLOAD_URL = "https://api.rental.example/wap/app/down";
}
