/*
 * Coupon list response whose getter stores an empty list when none was parsed, so it never returns
 * null.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;

/**
 * 优惠券列表
 */
public class CouponListEntity extends BaseEntity {
	private ArrayList<CouponItem> coupons;

	public ArrayList<CouponItem> getCoupons() {
		if (coupons == null) {
			coupons = new ArrayList<CouponItem>();
		}
		return coupons;
	}

}
