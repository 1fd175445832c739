/*
 * Describes one rental car: its identity and status fields, the nested car model data, its station
 * and a list of rental price items. Model-level getters check for a missing Car and return empty
 * text in that case. The First/Second getters read index 0 or 1 of the price list so a view can
 * show up to two price options side by side. Each one wraps the lookup in a catch-all, so a null
 * list, a short list or a failing item yields an empty string.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RentalCarEntity extends BaseEntity {

	public class Position implements Serializable {
		private String latitude;
		private String longitude;
	}

	public class Car implements Serializable {
		private String carID;
		private String name;
		private String bodyType;
		private String seat;
		private String carDiscount;
		private String insuranceText;
		private String insuranceAmount;
		private String keyPositionImgUrl;
		private String useCarIntroduceUrl;

		public Car() {
		}

		public String getBodyType() {
			return bodyType;
		}

		/**
		 * Appends the seat unit 座 to the raw seat text, so "5" becomes "5座".
		 */
		public String getSeatText() {
			return seat + "座";
		}

		public String getName() {
			return name;
		}

	}

	private Car car;
	private String rentalCarID;
	private String license;
	private String engineNumber; 
	private String chassisNumber;
	private String online;
	private String mileage;
	private Position position;
	private String image;
	private String licenseImage;
	
	private String rentalPriceText;
	private String discountText;
	private StationEntity rentalStation;
	private ArrayList<ChargeRentalPriceItem> rentalPrice;
	private String back;
	

	public String getEngineNumber() {
		return engineNumber;
	}

	public String getLicenseImage() {
		// Both null and empty become an empty string.
		return TextUtils.isEmpty(licenseImage)?"":licenseImage;
	}

	public boolean isOnline() {
		// A car is online only when the field is exactly "1"; RentalCarListEntity.filterOnlineCars
		// keeps cars by this test.
		return "1".equals(online);
	}

	public StationEntity getRentalStation() {
		return rentalStation;
	}

	private Car getCar() {
		return car;
	}
	public String getCarName(){
		return getCar()!=null?getCar().getName():"";
	}
	
	public String getCarSeat(){
		return getCar()!=null?getCar().getSeatText():"";
	}
	
	public String getCarBodyType(){
		return getCar()!=null?getCar().getBodyType():"";
	}

	public String getLicense() {
		return license;
	}

	public String getRentalCarID() {
		return rentalCarID;
	}

	/**
	 * The mileage is passed as the format argument of R.string.car_mileage. The context is used
	 * only when mileage is non-empty, so a null context is tolerated for an empty mileage.
	 */
	public String getMileageText(Context context) {
		return TextUtils.isEmpty(mileage) ? "" : context.getString(R.string.car_mileage, mileage);
	}

	public String getImage() {
		return image;
	}

	private Position getPosition() {
		return position;
	}
	public List<ChargeRentalPriceItem> getRentalPrice(){
		return rentalPrice;
	}
	/**
	 * Returns the unit of the first price item, or empty text when the list is null or empty.
	 */
	public String getFirstPriceLabel(){
		String result = "";
		try {
			result = getRentalPrice().get(0).getUnit();
		} catch (Exception e) {			
		}
		return result;
	}
	/**
	 * Same lookup for the second item, so a one-item list gives empty text.
	 */
	public String getSecondPriceLabel(){
		String result = "";
		try {
			result = getRentalPrice().get(1).getUnit();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getFirstItemSummary(){
		String result = "";
		try {
			result = getRentalPrice().get(0).getOriginalPriceWithUnit();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getSecondItemSummary(){
		String result = "";
		try {
			result = getRentalPrice().get(1).getOriginalPriceWithUnit();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getFirstItemTitle(){
		String result = "";
		try {
			result = getRentalPrice().get(0).getName();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getSecondItemTitle(){
		String result = "";
		try {
			result = getRentalPrice().get(1).getName();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getFirstItemSubtitle(){
		String result = "";
		try {
			result = getRentalPrice().get(0).getPrice();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getSecondItemSubtitle(){
		String result = "";
		try {
			result = getRentalPrice().get(1).getPrice();
		} catch (Exception e) {			
		}
		return result;
	}
	/**
	 * Joins the original price with 元, so an original price of 30 gives "30元".
	 */
	public String getFirstItemPriceText(){
		String result = "";
		try {
			result = getRentalPrice().get(0).getOriginalPrice()+"元";
		} catch (Exception e) {			
		}
		return result;
	}
	public String getSecondItemPriceText(){
		String result = "";
		try {
			result = getRentalPrice().get(1).getOriginalPrice()+"元";
		} catch (Exception e) {			
		}
		return result;
	}
	public String getFirstItemNote(){
		String result = "";
		try {
			result = getRentalPrice().get(0).getLabel();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getSecondItemNote(){
		String result = "";
		try {
			result = getRentalPrice().get(1).getLabel();
		} catch (Exception e) {			
		}
		return result;
	}
	public String getFirstItemExtra() {
		String result = "";
		try {
			result = getRentalPrice().get(0).getNameWithPrice();
		} catch (Exception e) {
		}
		return result;
	}
	public String getSecondItemExtra() {
		String result = "";
		try {
			result = getRentalPrice().get(1).getNameWithPrice();
		} catch (Exception e) {
		}
		return result;
	}
	/*
	 * 取车位置图
	 */
	public String getKeyPositionImageUrl() {
		// Reads the Car fields directly, so a Car without a URL still returns null; only a missing
		// Car gives empty text.
		return getCar()!=null?getCar().keyPositionImgUrl:"";
	}
	
	/*
	 * 用车说明url
	 */
	public String getUseCarIntroduceUrl() {
		return getCar()!=null?getCar().useCarIntroduceUrl:"";
	}
	
	/**
	 * Unlike the guarded getters, this indexes the list directly. It needs a non-null list with at
	 * least two items; otherwise the exception reaches the caller.
	 */
	public boolean hasBothItemFlags(){
		return getRentalPrice().get(0).isPriceUnchanged() && getRentalPrice().get(1).isPriceUnchanged();
	}

	public String getRentalPriceText() {
		return rentalPriceText;
	}

	public String getDiscountText() {
		return discountText;
	}
}
