/*
 * Holds the cost of a rental together with its charge rules. The index-based accessors return
 * fixed defaults when the index is past the end, so callers can ask for items 0 and 1 without
 * checking the size. A missing charge object acts as no rules.
 */
package com.ralsatia.ralsatia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 计费规则Entity
 */
public class CostDetail implements Serializable {
	/**
	 * 费用
	 */
	private String cost;
	/**
	 * 计费规则
	 */
	private ChargeInfo charge;

	public double getCostValue() {
		double result = 0;
		try {
			// A null or non-numeric cost gives 0.
			result = Double.parseDouble(cost);
		} catch (Exception e) {
			// 解析失败时返回0
		}
		return result;
	}

	/**
	 * 判断价格是否均未打折,没有计费规则时返回true
	 */
	public boolean isAllPricesValid() {
		// With no charge object there is nothing to compare, so the result is true.
		return charge == null ? true : charge.isPriceValid();
	}

	public ArrayList<ChargeRentalPriceItem> getRentalPriceItems() {
		return charge == null ? new ArrayList<ChargeRentalPriceItem>() : charge.getRentalPrice();
	}

	public String getFirstItemDisplay() {
		// Gives the first rule's name and price, for example 日租100元, or an empty string when there
		// are no rules.
		return getRentalPriceItems().size() >= 1 ? getRentalPriceItems().get(0).getNameWithPrice() : "";
	}

	public String getSecondItemDisplay() {
		return getRentalPriceItems().size() >= 2 ? getRentalPriceItems().get(1).getNameWithPrice() : "";
	}

	/**
	 * 根据索引返回价格
	 * 
	 * @param index
	 *            索引
	 */
	public String getPriceText(int index) {
		// With only one rule, index 1 returns the default 0.00元.
		return getRentalPriceItems().size() > index ? getRentalPriceItems().get(index).getAmountText() : "0.00元";
	}

	/**
	 * 根据索引返回时间
	 * 
	 * @param index
	 *            索引
	 */
	public String getDurationText(int index) {
		return getRentalPriceItems().size() > index ? getRentalPriceItems().get(index).getDurationText() : "0分";
	}

	public String getItemName(int index) {
		return getRentalPriceItems().size() > index ? getRentalPriceItems().get(index).getName() : "";
	}

	public class ChargeInfo implements Serializable {
		/**
		 * 费用
		 */
		private String cost;
		/**
		 * 规则列表
		 */
		private ArrayList<ChargeRentalPriceItem> rentalPrice;

		public ArrayList<ChargeRentalPriceItem> getRentalPrice() {
			if (rentalPrice == null) {
				// Stores the empty list so that later calls return the same list.
				rentalPrice = new ArrayList<ChargeRentalPriceItem>();
			}
			return rentalPrice;
		}

		/**
		 * 判断前两个费率价格是否未打折
		 */
		public boolean isPriceValid() {
			// Only the first two rules are checked: none gives true, one compares just that rule,
			// and two or more need both of the first two unchanged.
			int count = rentalPrice.size();
			if (count <= 0) {
				return true;
			}
			if (count > 0 && count <= 1) {
				return rentalPrice.get(0).isPriceUnchanged();
			}
			return rentalPrice.get(0).isPriceUnchanged() && rentalPrice.get(1).isPriceUnchanged();
		}
	}

}
