/*
 * Serializable coupon whose string fields are interpreted here. orderValid 501 means the coupon is
 * valid for the order, valid codes 401 and 402 map to the used and expired icons, and amount and
 * needHour become display texts.
 */
package com.ralsatia.ralsatia.bean;

import android.text.TextUtils;

import com.ralsatia.ralsatia.R;

import java.io.Serializable;

/**
 * 优惠券Entity
 */
public class CouponItem implements Serializable {
	/**
	 * 金额
	 */
	private String amount;
	/**
	 * 优惠券号码
	 */
	private String couponID;
	/**
	 * 优惠券使用状态
	 */
	private String orderValid;

	/**
	 * 优惠券过期时间
	 */
	private String endTime;
	/**
	 * 优惠券名称
	 */
	private String name;
	/**
	 * 优惠券状态2
	 */
	private String valid;
	/**
	 * 优惠券起租时长
	 */
	private String needHour;

	public boolean hasOrderValue() {
		return !TextUtils.isEmpty(orderValid);
	}

	public String getOrderValid() {
		return orderValid;
	}

	public boolean isOrderValid() {
		return isStatusValid(orderValid);
	}

	/**
	 * 判断是否是有效状态
	 */
	public static boolean isStatusValid(String param) {
		// The literal is compared first, so a null param gives false.
		return "501".equals(param);
	}

	/**
	 * 获取优惠券状态图标资源ID
	 * 
	 * @return 图标ID,如果正常返回0
	 */
	public int getStatusIconRes() {
		// 0 means no status icon; it is returned for a null valid code and for any code other than
		// 401 and 402.
		int result = 0;
		if (getValid() == null) {
			return result;
		}
		switch (getValid()) {
		case "401":
			result = R.drawable.ic_coupon_used;
			break;
		case "402":
			result = R.drawable.ic_coupon_expire;
			break;
		}
		return result;
	}

	/**
	 * 获取优惠券金额的double值
	 */
	public double getAmountValue() {
		double result = 0;
		try {
			result = Double.parseDouble(amount);
		} catch (Exception e) {
			// 解析失败时返回0
		}
		return result;
	}

	/**
	 * param sets the number of decimal places: amount "5" with param 2 gives 5.00元. An empty or
	 * non-numeric amount gives an empty string.
	 */
	public String formatAmount(int param) {
		String result = "";
		try {
			result = TextUtils.isEmpty(amount) ? "" : String.format("%." + param + "f", Double.parseDouble(amount)) + "元";
		} catch (Exception e) {
			// 解析失败时返回空串
		}
		return result;
	}

	public String getAmount() {
		return amount;
	}

	public String getValid() {
		return valid;
	}

	public String getNeedHourText() {
		// A zero or empty needHour gives no text, and "3" gives 3小时.
		return (TextUtils.isEmpty(needHour) || "0".equals(needHour)) ? "" : needHour.concat("小时");
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCouponId() {
		return couponID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
