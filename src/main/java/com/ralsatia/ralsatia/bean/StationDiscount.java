/*
 * Carries a station's discount kind, flag and time window; only the flag is read.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class StationDiscount extends BaseEntity {

	private String kind;
	private String discount;// 0/1
	private String startTime;
	private String endTime;

	/**
	 * discount 为 1 时不显示折扣，否则折扣为打开状态。
	 * */
	public boolean isDiscounted() {
		return !"1".equals(discount);
	}
}
