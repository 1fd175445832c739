/*
 * Holds the integer error codes carried in BaseEntity results, grouped by leading digits: -1xxxx
 * area, -2xxxx station, -3xxxx car, -4xxxx account, -5xxxx order, -6xxxx violation records, -7xxxx
 * coupons, -8xxxx voting and -9xxxx hardware. Every value is a compile-time constant, so
 * ErrorCodeControl can use them directly as switch case labels. Giving two of the handled codes
 * the same value would break that switch at compile time. ErrorCodeControl.doByErrorCode compares
 * BaseEntity.getErrorCode() against these values and handles only a subset. A code it has no case
 * for, such as the area, station, coupon or voting codes, makes it return false, and the caller
 * must then handle the result itself.
 */
package com.ralsatia.ralsatia.control;

/** 
 * 一些常用ErrorCode
 */

public class ErrorCodeConstant {

	/******************** 地区相关 -10*** *********************/

	/** 地区错误 **/

	public final static int ERROR_CODE_NO_AREA = -10001;

	/******************** 站点相关 -20*** *********************/

	/** 无此站点 **/
	public final static int ERROR_CODE_NO_STATION = -20001;

	/** 无停车位 **/
	public final static int ERROR_CODE_NO_PARKING_SPACE = -20002;
	
	
	/********************* 车辆相关  -30** **********************/
	/**  无此车牌号对应的车辆  **/
	public final static int ERROR_CODE_NO_RENTAL_CAR = -30001;
	
	/**  该车辆不能租赁此种类型 **/
	public final static int ERROR_CODE_NO_RENTAL_TYPE = -30002;
	
	/**  车辆类型不一致 **/
	public final static int ERROR_CODE_CAR_RENTAL_TYPE = -30003;
	
	/***  距离过大  **/
	public final static int ERROR_CODE_DISTANCE_MUCH = -30004;
	/********************* 账号相关  -40** **********************/

	/** 无此用户名 **/
	public final static int ERROR_CODE_NO_MEMBER = -40001;
	
	/** 注册失败，用户名已存在 **/
	public final static int ERROR_CODE_MEMBER_REGISTERED = -40002;
	
	/** 验证码错误 **/
	public final static int ERROR_CODE_VERIFY_CODE_WRONG = -40003;
	
	/** 验证码与手机号不匹配 **/
	public final static int ERROR_CODE_VERIFY_NOT_MATCH_MOBILE = -40004;
	
	/** 密码错误 **/
	public final static int ERROR_CODE_PASSWORD_WRONG = -40005;
	
	/** 邀请码无效 **/
	public final static int ERROR_CODE_INVALID_CODE = -40006;
	
	/** 异地登录,退出当前登录 **/
	public final static int ERROR_CODE_CAR_LOGOUT = -40007;
	
	/** 黑名单 **/
	public final static int ERROR_CODE_BLACK_LIST = -40008;
	
	/** 未认证 **/
	public final static int ERROR_CODE_NO_AUTH = -40009;
	
	/** 认证中 **/
	public final static int ERROR_CODE_WAIT_AUTH = -40010;
	
	/** 未通过认证 **/
	public final static int ERROR_CODE_AUTH_FAIL = -40011;
	
	/** 认证过期 **/
	public final static int ERROR_CODE_AUTH_EXPIRE = -40012;
	
	/** 手机号错误 **/
	public final static int ERROR_CODE_VERIFY_MOBILE_WRONG = -40013;
	
	
	/******************** 订单相关 -50*** *********************/

	/** 无此订单 **/
	public final static int ERROR_CODE_NO_ORDER = -50001;
	/** 有未支付订单 **/
	public final static int ERROR_CODE_ORDER_NOT_PAYED = -50002;
	
	/** 该订单已结束 **/
	public final static int ERROR_CODE_ORDER_END = -50003;
	
	/**
	 * Unlike its neighbours, this order code has no case in ErrorCodeControl.doByErrorCode, so a
	 * result carrying -50004 falls to the default branch and returns false. The order block also
	 * leaves -50005, -50006 and -50009 to -50011 unassigned.
	 */
	public final static int ERROR_CODE_ORDER_PAYED = -50004;
	
	/** 账单已生成，订单未支付 **/
	public final static int ERROR_CODE_ORDER_END_NO_PAY = -50007;
	
	/** 订单取消次数过多 **/
	public final static int ERROR_CODE_ORDER_CANCEL_MORE_TIMES = -50008;
	
	/** 有其他会员账号未支付的订单 **/
	public final static int ERROR_CODE_OTHER_ID_ORDER_NO_PAY = -50012;
	
	/** 不能再取消订单 **/
	public final static int ERROR_CODE_ORDER_CANCEL_OVERTIME = -50013;
	
	/***************违章记录******************/
	/**  没有违章记录 **/
	public final static int ERROR_CODE_NO_ILLEGAL_RECORD = -60001;
	
	/*** 有新的违章记录 */
	public final static int ERROR_CODE_ILLEGAL_RECORD = -60002;
	
	
	/**************** 优惠券相关   -70***  ********************/
	
	/**  无优惠券 **/
	public final static int ERROR_CODE_NO_COUPON = -70001;
	
	/** 无此兑换条码 **/
	public final static int ERROR_CODE_INVALID_EXCHANGE_CODE = -70002;
	
	/** 已兑换过此优惠券 **/
	public final static int ERROR_CODE_HAS_EXCHANGE = -70003;
	
	/** 优惠券已过期 **/
	public final static int ERROR_CODE_HAS_EXPIRED = -70004;
	
	
	/**********************  投票相关  -80***  **************************/
	
	/**  条件限制，不能参与投票 **/
	public final static int ERROR_CODE_NO_VOTE = -80001;
	/**  投票选项错误 **/
	public final static int ERROR_CODE_NO_VOTE_OPTION = -80002;
	
	/****************** 硬件相关 -90***  ***************/
	/**  开门失败 **/
	public final static int ERROR_CODE_OPEN_DOOR_FAIL = -90001;
	
	/**  关门失败 **/
	public final static int ERROR_CODE_CLOSE_DOOR_FAIL = -90002;
	
	/**  寻车失败 **/
	public final static int ERROR_CODE_FIND_CAR_FAIL = -90003;
	
	/** 无权操作该车锁 **/
	public final static int ERROR_CODE_NO_PERMISSION = -90004;
}
