/*
 * Serializable price rule whose string fields are turned into display texts: the amount in yuan
 * with two decimals, durations from minutes, and labels that join name, price and unit. The
 * duration texts fall back to fixed defaults when time does not parse.
 */
package com.ralsatia.ralsatia.bean;

import android.text.TextUtils;

import com.ralsatia.ralsatia.util.CommonUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 充电站租车计价规则
 */
public class ChargeRentalPriceItem implements Serializable {
	/**
	 * 时间(分钟)
	 */
	private String time;

	private String originalPrice;

	public String getOriginalPrice() {
		return originalPrice;
	}

	private String amount;
	/**
	 * 名称
	 */
	private String name;

	private String startTime;

	private String endTime;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * 单位
	 */
	private String unit;

	private String rentalPriceID;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * 获得金额元文本
	 */
	public String getAmountText() {
		DecimalFormat df = new DecimalFormat("0.00");
		// A null or empty amount gives 0.00元, and "12.5" gives 12.50元.
		return (TextUtils.isEmpty(amount) ? "0.00" : df.format(Double.valueOf(amount))) + "元";
	}

	/**
	 * 获取时长文本
	 */
	public String getDurationText() {
		String result = "0分";
		// time holds minutes. A null or non-numeric value keeps the 0分 default.
		try {
			result = CommonUtils.formatDurationChinese(Integer.parseInt(time));
		} catch (Exception e) {
			// 解析失败时使用默认值
		}
		return result;
	}

	/**
	 * 获取分钟格式化的文本
	 */
	public String getTimeText() {
		String result = "00:00";
		try {
			result = CommonUtils.formatDuration(Integer.parseInt(time));
		} catch (Exception e) {
			// 解析失败时使用默认值
		}

		return result;
	}

	/**
	 * 判断是否价格未打折
	 * 
	 * @return 未打折返回true
	 */
	public boolean isPriceUnchanged() {
		// Both prices are compared as doubles after CommonUtils.parseDoubleOrZero, not as strings.
		double price1 = CommonUtils.parseDoubleOrZero(price);
		double price2 = CommonUtils.parseDoubleOrZero(originalPrice);
		return price1 == price2;
	}

	public String getLabel() {
		// For example, name 日租, price 100 and unit 元 give 日租:100元.
		StringBuilder label = new StringBuilder().append(getNamePrefix()).append(getPriceWithUnit());
		return label.toString();
	}

	public String getTimeRange() {
		// Plain concatenation, so a null field prints as null inside the brackets.
		return "(" + startTime + "--" + endTime + ")";
	}

	public String getPriceWithUnit() {
		return price + unit;
	}

	public String getOriginalPriceWithUnit() {
		return originalPrice + unit;
	}

	public String getNamePrefix() {
		return name + ":";
	}

	public String getNameWithPrice() {
		return name + getPriceWithUnit();
	}

}
