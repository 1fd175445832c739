/*
 * Models one rental order and turns its raw string fields into display text and state checks. The
 * status code drives isNotPaid, isOngoing, isStarted and the two finished checks. Those in turn
 * choose the status label, tag background, row color and description shown through
 * ViewOrderItem.OrderItemInfo. Money, mileage and offset strings are parsed leniently, with most
 * parse failures falling back to zero or to a "0.00元"-style text. The cost detail, rental car,
 * coupon and stations are optional, and most of their getters return "" when the object is
 * missing.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.view.ViewOrderItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderEntity extends BaseEntity implements ViewOrderItem.OrderItemInfo {

    /**
     * A non-empty pay time marks the order as paid (hasPaid); getPayTimeMillis expects it in
     * "yyyy/MM/dd HH:mm" form.
     */
    private String payTime;
    private String createTime;
    private String endTime;
    private String mileage;
    private String amount; // 总计
    private String reliefAmount;
    private String walletAmount; // 钱包抵扣
    private String useTime; // 用车时长.
    private String cancelTime;
    private String offset; // 时长差值, 单位秒.
    private String type;
    /**
     * Seconds, kept as a string and converted by getCreateOffMilliSeconds.
     */
    private String createOffSeconds;
    private String boxPassword; // 密码箱密码.
    private StationEntity pickUpRentalStation;
    private StationEntity returnRentalStation;
    private RentalCarEntity rentalCar; // 租赁车辆.
    private CouponItem coupon;
    private CostDetail costDetail; // 费用明细.

    public String getBoxPasswordTip(Context context) {
        // Empty string when no password was sent; otherwise the password is formatted into the
        // tips_lock_pwd string resource.
        return TextUtils.isEmpty(boxPassword) ? "" : context.getString(R.string.tips_lock_pwd, boxPassword);
    }

    public String getBoxPassword() {
        return boxPassword;
    }

    public StationEntity getPickUpRentalStation() {
        return pickUpRentalStation;
    }

    public StationEntity getReturnRentalStation() {
        return returnRentalStation;
    }

    public long getPayTimeMillis() {
        String payTime = getPayTime();
        long mills = 0;
        Calendar instance = Calendar.getInstance();
        try {
            // Parsed with the default time zone and locale; a pay time in another pattern throws
            // ParseException, which is logged and leaves the result at 0.
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(payTime);
            instance.setTime(date);
            mills = instance.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mills;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isFree() {
        try {
            // Free means the amount parses to exactly zero, so "0" and "0.00" both count; a null
            // or non-numeric amount throws inside the try and yields false.
            if (Double.parseDouble(amount) == 0f) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isCostDetailEmpty() {
        if (costDetail == null) {
            return true;
        }
        return costDetail.isAllPricesValid();
    }

    /**
     * Unlike the text getters, this returns null rather than an empty value when no cost detail
     * was sent, so callers must check for it.
     */
    public List<ChargeRentalPriceItem> getChargeRentalPriceItems() {
        if (costDetail != null) {
            return costDetail.getRentalPriceItems();
        }
        return null;
    }

    /**
     * Detail cost with two decimals and "元"; without a detail it is "", not "0.00元".
     */
    public String getCostText() {
        if (costDetail != null) {
            return CommonUtils.formatTwoDecimals(costDetail.getCostValue()) + "元";
        }
        return "";
    }

    public double getCostDifference(double anotherCost) {
        if (costDetail != null) {
            // Subtracts the given cost from the detail cost, so a detail cost of 30 against 25
            // gives 5; without a cost detail the result is 0 whatever is passed.
            return costDetail.getCostValue() - anotherCost;
        }
        return 0;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getCouponText() {
        if (coupon != null) {
            return coupon.formatAmount(2);
        }
        return "0.00元";
    }

    public boolean hasRelief() {
        // Only a relief amount that parses and is above zero counts; zero and negative values give
        // false, and null or non-numeric ones reach false through the caught exception.
        try {
            Double.parseDouble(reliefAmount);
            if (Double.parseDouble(reliefAmount) > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public String getReliefAmountText() {
        try {
            // Empty or null relief gives "0.00元", and a non-numeric one falls through the catch to
            // the same text; otherwise the value is formatted to two decimals with "元".
            return TextUtils.isEmpty(reliefAmount) ? "0.00元"
                    : CommonUtils.formatTwoDecimals(Double.parseDouble(reliefAmount)) + "元";
        } catch (Exception e) {
        }
        return "0.00元";
    }

    public String getWalletAmountText() {
        try {
            // Same fallbacks as getReliefAmountText, applied to the wallet deduction.
            return TextUtils.isEmpty(walletAmount) ? "0.00元"
                    : CommonUtils.formatTwoDecimals(Double.parseDouble(walletAmount)) + "元";
        } catch (Exception e) {
        }
        return "0.00元";
    }

    /**
     * Total paid is the amount plus the wallet deduction, each treated as 0 when it fails to
     * parse: amount "20" and wallet "5.5" sum to 25.5 before formatting with "元".
     */
    public String getTotalPaidText() {
        double wa = 0;
        double a = 0;
        try {
            wa = Double.parseDouble(walletAmount);
        } catch (Exception e) {
        }

        try {
            a = Double.parseDouble(amount);
        } catch (Exception e) {
        }

        return CommonUtils.formatTwoDecimals(a + wa) + "元";
    }

    /**
     * Items 0 and 1 of the cost detail supply the first and second name, duration and price texts;
     * with no detail, the names and prices are "" and the durations "0分".
     */
    public String getFirstCostText() {
        if (costDetail != null) {
            return costDetail.getItemName(0);
        }
        return "";
    }

    public String getSecondCostText() {
        if (costDetail != null) {
            return costDetail.getItemName(1);
        }
        return "";
    }

    public String getFirstCostFen() {
        if (costDetail != null) {
            return costDetail.getDurationText(0);
        }
        return "0分";
    }

    public String getSecondCostFen() {
        if (costDetail != null) {
            return costDetail.getDurationText(1);
        }
        return "0分";
    }

    public String getFirstCostAmount() {
        if (costDetail != null) {
            return costDetail.getPriceText(0);
        }
        return "";
    }

    public String getSecondCostAmount() {
        if (costDetail != null) {
            return costDetail.getPriceText(1);
        }
        return "";
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String getOrderID() {
        return orderID;
    }

    public String getOffsetText() {
        String text = "";
        try {
            // Offset is in seconds and is truncated to whole minutes before formatting, so "4500"
            // passes 75; a missing or non-integer offset leaves the text empty.
            text = CommonUtils.formatDurationChinese(Integer.parseInt(offset) / 60);
        } catch (Exception e) {
        }
        return text;
    }

    public boolean isOffsetOverQuarter() {
        int min = 0;
        try {
            // Takes the minutes past the last full hour: "4500" seconds is 75 minutes and 75 % 60
            // is 15, so the result is true, while "600" gives 10 and false. An unparsable offset
            // counts as 0 and gives false.
            min = Integer.parseInt(offset) / 60 % 60;
        } catch (Exception e) {
        }

        if (min >= 15) {
            return true;
        }

        return false;
    }

    public boolean isNotPaid() {
        return "103".equals(status);
    }

    public boolean isOngoing() {
        return "102".equals(status);
    }

    public boolean isStarted() {
        return "101".equals(status);
    }

    public boolean isFinished() {
        // && binds tighter than ||, so this is true for any "100" order and for a "199" order only
        // when useTime is empty; isFinishedWithUseTime covers "199" with a use time, so the two
        // checks never overlap.
        return "100".equals(status) || "199".equals(status) && TextUtils.isEmpty(useTime);
    }

    public boolean isFinishedWithUseTime() {
        return "199".equals(status) && !TextUtils.isEmpty(useTime);
    }

    public boolean hasPaid() {
        return !TextUtils.isEmpty(payTime);
    }

    public String getStatusText(Context context) {
        // Checks run in this order. Only the unpaid and finished cases get their own texts;
        // ongoing, started and any unrecognised status all show the doing text.
        if (isNotPaid()) {
            return context.getString(R.string.order_status_not_pay);
        } else if (isOngoing()) {
            return context.getString(R.string.order_status_doing);
        } else if (isStarted()) {
            return context.getString(R.string.order_status_doing);
        } else if (isFinished()) {
            return context.getString(R.string.order_status_finish);
        } else if (isFinishedWithUseTime()) {
            return context.getString(R.string.order_status_finish);
        } else {
            return context.getString(R.string.order_status_doing);
        }
    }

    private double getMileageValue() {
        double mileageVal = 0;// 里程
        try {
            // A null or non-numeric mileage is treated as 0.
            mileageVal = Double.parseDouble(mileage);
        } catch (Exception e) {
        }
        return mileageVal;
    }

    public String getMileageText() {
        // Zero, negative or unparsable mileage shows as "0公里"; any positive value is formatted to
        // two decimals.
        if (getMileageValue() <= 0) {
            return "0公里";
        } else {
            return CommonUtils.formatTwoDecimals(getMileageValue()) + "公里";
        }
    }

    public boolean isMoved() {
        // An order counts as moved only with a positive parsed mileage.
        return getMileageValue() > 0;
    }

    /**
     * The two-decimal mileage and detail cost split for big whole digits and small decimals: 12.5
     * gives "12" and ".50" (the mileage decimals with "公里").
     */
    public String getMileageInt() {
        String text = CommonUtils.formatTwoDecimals(getMileageValue());
        // Cutting three characters assumes formatTwoDecimals always ends with a separator and two
        // digits; the cost pair below applies the same split to the detail cost, or to 0 when
        // there is no detail.
        return text.substring(0, text.length() - 3);
    }

    public String getMileageDecimal() {
        String text = CommonUtils.formatTwoDecimals(getMileageValue());
        return text.substring(text.length() - 3) + "公里";
    }

    public String getCostInt() {
        String text = CommonUtils.formatTwoDecimals(costDetail != null ? costDetail.getCostValue() : 0);
        return text.substring(0, text.length() - 3);
    }

    public String getCostDecimal() {
        String text = CommonUtils.formatTwoDecimals(costDetail != null ? costDetail.getCostValue() : 0);
        return text.substring(text.length() - 3);
    }

    public String getAmountText() {
        // Empty or null amount shows "0.00元"; a non-empty amount must be numeric for
        // Double.valueOf to succeed.
        return TextUtils.isEmpty(amount) ? "0.00元"
                : CommonUtils.formatTwoDecimals(Double.valueOf(amount)) + "元";
    }

    public String getAmountNumberText() {
        return TextUtils.isEmpty(amount) ? "0.00" : CommonUtils.formatTwoDecimals(Double.valueOf(amount));
    }

    public String getUseTime() {
        return useTime;
    }

    private RentalCarEntity getRentalCar() {
        return rentalCar;
    }

    public String getCostRemarkFirst() {
        if (costDetail != null)
            return costDetail.getFirstItemDisplay();
        return "";
    }

    public String getCostRemarkSecond() {
        if (costDetail != null)
            return costDetail.getSecondItemDisplay();
        return "";
    }

    public String getRentalCarTitle(Context context) {
        // Uses the rental car's mileage text as the title; "" when there is no car.
        return getRentalCar() != null ? getRentalCar().getMileageText(context) : "";
    }

    public String getPickUpStationName() {
        return getPickUpRentalStation() != null ? getPickUpRentalStation().getStreet() : "";
    }

    public String getPickUpStationAddress() {
        return getPickUpRentalStation() != null ? getPickUpRentalStation().getName() : "";
    }

    public String getCarModel() {
        return getRentalCar() != null ? getRentalCar().getCarName() : "";
    }

    public String getCarNumber() {
        return getRentalCar() != null ? getRentalCar().getLicense() : "";
    }

    public String getCarBrand() {
        return getRentalCar() != null ? getRentalCar().getLicenseImage() : "";
    }

    public String getCarColor() {
        return getRentalCar() != null ? getRentalCar().getCarSeat() : "";
    }

    public String getCarLevel() {
        return getRentalCar() != null ? getRentalCar().getCarBodyType() : "";
    }

    public String getCarDescription() {
        return getRentalCar() != null ? getRentalCar().getImage() : "";
    }

    public String getPickUpStationInfo() {
        return getPickUpRentalStation() != null ? getPickUpRentalStation().getRentalStationID() : "";
    }

    public String getReturnStationInfo() {
        return getReturnRentalStation() != null ? getReturnRentalStation().getRentalStationID() : "";
    }

    public String getReturnStationName() {
        return getReturnRentalStation() != null ? getReturnRentalStation().getStreet() : "";
    }

    public String getReturnStationAddress() {
        return getReturnRentalStation() != null ? getReturnRentalStation().getName() : "";
    }

    public boolean isPickUpStationEnabled() {
        // This calls into the pick-up station directly, so the station must be present before
        // calling; isOriginPlace carries the same requirement.
        return getPickUpRentalStation().isRemote();
    }

    public String getKeyPositionImageUrl() {
        return getRentalCar() != null ? getRentalCar().getKeyPositionImageUrl() : "";
    }

    public String getCarExtraInfo() {
        return getRentalCar() != null ? getRentalCar().getUseCarIntroduceUrl() : "";
    }

    @Override
    public int getTagBackground() {
        // Unpaid comes first with the red tag, then either finished state gives white, and
        // everything else (ongoing, started, unknown) gets green; getBackgroundColor follows the
        // same order with dark red, divider gray and main blue.
        return isNotPaid() ? R.drawable.bg_order_item_red : isFinished() || isFinishedWithUseTime() ? R.drawable.bg_order_item_white : R
                .drawable.bg_order_item_green;
    }

    @Override
    public int getBackgroundColor() {
        return isNotPaid() ? R.color.red_drak_version2 : isFinished() || isFinishedWithUseTime() ? R.color.gray_divider : R.color.blue_main;
    }

    @Override
    public CharSequence getTime() {
        SpannableStringBuilder m = new SpannableStringBuilder(getCreateTime());
        // Shows the full creation time, black once finished in either form and white otherwise;
        // both finished checks are evaluated because they are joined with the non-short-circuit |.
        m.setSpan(new ForegroundColorSpan(
                        LeCarShareApplication.getInstance().getResources().getColor(isFinished() | isFinishedWithUseTime() ? R.color.black : R.color.white)),
                0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getStatus() {
        // Status text is gray when finished in either form and white otherwise.
        SpannableStringBuilder m = new SpannableStringBuilder(getStatusText(LeCarShareApplication.getInstance()));
        m.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(
                isFinished() | isFinishedWithUseTime() ? R.color.gray_new_version2 : R.color.white)), 0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getDescriptionName() {
        return LeCarShareApplication.getInstance().getResources().getString(R.string.consumption_amount);
    }

    @Override
    public CharSequence getDescription() {
        SpannableStringBuilder m = new SpannableStringBuilder();
        // Unpaid orders show the detail cost in dark red, finished orders show the amount plus
        // wallet deduction in black, and all others show the not-paid consumption text in blue.
        // One span then colors the whole built text.
        int color;
        if (isNotPaid()) {
            m.append(getCostText());
            color = R.color.red_drak_version2;
        } else if (isFinishedWithUseTime() || isFinished()) {
            m.append(getTotalPaidText());
            color = R.color.black;
        } else {
            m.append(LeCarShareApplication.getInstance().getString(R.string.order_consumption_not_pay));
            color = R.color.blue_login;
        }
        m.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(color)), 0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getCarNo() {
        // The car number row shows the license; getCarType below shows the car's name.
        return getCarNumber();
    }

    @Override
    public CharSequence getCarType() {
        return getCarModel();
    }

    /**
     * Orders never show the attention marker, and getEngineNo gives them no engine-number value.
     */
    @Override
    public boolean isAttentionShown() {
        return false;
    }

    @Override
    public int getTextColor() {
        return R.color.gray_new_version2;
    }

    @Override
    public CharSequence getEngineNo() {
        return null;
    }

    @Override
    public CharSequence getCarNoName() {
        return LeCarShareApplication.getInstance().getString(R.string.car_no);
    }

    @Override
    public CharSequence getCarTypeName() {
        return LeCarShareApplication.getInstance().getString(R.string.car_type);
    }

    // Names the old trip screens use.

    public String getCarLicense() {
        return getCarNumber();
    }

    public String getCarName() {
        return getCarModel();
    }

    public String getCarImage() {
        return getCarDescription();
    }

    public String getOffsetTime() {
        return getOffsetText();
    }

    public boolean isOriginPlace() {
        return isPickUpStationEnabled();
    }

    public String getCarStatus() {
        // Status code of the rental car, or "" without a car.
        return getRentalCar() != null ? getRentalCar().getStatusCode() : "";
    }

    /**
     * The time left to take the car, in milliseconds; 0 when not sent.
     */
    public long getCreateOffMilliSeconds() {
        // Multiplying by 1000L makes the product a long, so large second counts don't overflow
        // int; "90" gives 90000.
        return CommonUtils.parseIntOrZero(createOffSeconds) * 1000L;
    }
}
