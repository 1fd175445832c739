/*
 * Holds one violation record and presents it as a row that ViewOrderItem can render, by
 * implementing ViewOrderItem.OrderItemInfo. A record counts as handled only when its handle time
 * is non-empty. That one flag picks every tag background, row color, text color and the attention
 * marker. Car fields are read from the nested rentalCar and fall back to empty strings when it is
 * absent. The display methods wrap each string in a ForegroundColorSpan whose color is resolved
 * through the application instance.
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
import com.ralsatia.ralsatia.view.ViewOrderItem;

/**
 * 违章记录
 */
public class IllegalRecordItem extends BaseEntity implements ViewOrderItem.OrderItemInfo {

    private String illegalRecordID; // 记录编号
    private String createTime; // 创建时间
    private String illegalTime; // 违章时间
    private String handleText; // 处理说明
    private String handleTime; // 处理时间
    /**
     * Score and fine are kept as the strings sent and appended verbatim by getDescription, which
     * reads their lengths, so both must be non-null before it runs.
     */
    private String illegalScore; // 罚分
    private String illegalAmount; // 罚款金额
    private String illegalPlace; // 违章地点
    private String illegalReason; // 违章原因
    private OrderEntity order; // 订单
    private RentalCarEntity rentalCar; // 车辆信息

    public OrderEntity getOrder() {
        return order;
    }

    /**
     * getHandleTime turns null into an empty string, so a missing handle time and an empty one
     * both mean unhandled.
     */
    public boolean isHandled() {
        return !TextUtils.isEmpty(getHandleTime());
    }

    public String getHandleStatusLabel(Context context) {
        return context.getString(isHandled() ? R.string.peccancy_item_handle : R.string.peccancy_item_no_handle);
    }

    public String getIllegalRecordId() {
        return illegalRecordID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIllegalTime() {
        return illegalTime;
    }

    public String getHandleText() {
        return handleText;
    }

    public String getHandleTime() {
        return handleTime == null ? "" : handleTime;
    }

    public String getIllegalPlace() {
        return illegalPlace;
    }

    public String getIllegalReason() {
        return illegalReason;
    }

    public RentalCarEntity getRentalCar() {
        return rentalCar;
    }

    public String getCarNumber() {
        // Each car getter reads the nested rental car and returns "" when the record has none, so
        // the spans built from them never receive null.
        return getRentalCar() != null ? getRentalCar().getLicense() : "";
    }

    public String getCarName() {
        return getRentalCar() != null ? getRentalCar().getCarName() : "";
    }

    public String getCarModel() {
        // Returns the car's engine number, which getEngineNo displays.
        return getRentalCar() != null ? getRentalCar().getEngineNumber() : "";
    }

    @Override
    public int getTagBackground() {
        // Handled records get the white tag and the divider-gray row; unhandled ones get the red
        // tag and dark-red row, the same red used for their amounts in getDescription.
        return isHandled() ? R.drawable.bg_order_item_white : R.drawable.bg_order_item_red;
    }

    @Override
    public int getBackgroundColor() {
        return isHandled() ? R.color.gray_divider : R.color.red_drak_version2;
    }

    @Override
    public CharSequence getTime() {
        // Keeps only the text before the first space of createTime, so a value holding a day part
        // and a clock part shows just the day part, and a value without a space is kept whole;
        // createTime must be non-null.
        String time = getCreateTime();
        time = time.split(" ")[0];
        SpannableStringBuilder m = new SpannableStringBuilder(time);
        // Text is white on the red row of an unhandled record and gray on a handled one, matching
        // getStatus.
        m.setSpan(new ForegroundColorSpan(
                LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.white)), 0, m.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getStatus() {
        SpannableStringBuilder m = new SpannableStringBuilder(
                getHandleStatusLabel(LeCarShareApplication.getInstance()));
        m.setSpan(new ForegroundColorSpan(
                LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.white)), 0, m.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getDescriptionName() {
        // The label is gray_handle when handled and gray_new_version2 otherwise, the same pair
        // getTextColor returns.
        SpannableStringBuilder m = new SpannableStringBuilder(
                LeCarShareApplication.getInstance().getString(R.string.score_fine));
        m.setSpan(new ForegroundColorSpan(
                LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_handle : R.color.gray_new_version2)), 0, m.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getDescription() {
        // Builds "<score>分 <amount>元" from four parts, so score "3" and amount "200" give "3分
        // 200元". While unhandled, the numbers are dark red and the units black; once handled, all
        // four parts are gray. Each part is colored in its own builder before being appended.
        SpannableStringBuilder m = new SpannableStringBuilder();
        SpannableStringBuilder scoreStr = new SpannableStringBuilder(illegalScore);
        scoreStr.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(
                isHandled() ? R.color.gray_new_version2 : R.color.red_drak_version2)), 0, illegalScore.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m.append(scoreStr);

        SpannableStringBuilder m1 = new SpannableStringBuilder("分");
        m1.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)),
                0, "分".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m.append(m1).append(" ");

        SpannableStringBuilder moneyStr = new SpannableStringBuilder(illegalAmount);
        moneyStr.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(
                isHandled() ? R.color.gray_new_version2 : R.color.red_drak_version2)), 0, illegalAmount.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m.append(moneyStr);

        SpannableStringBuilder m2 = new SpannableStringBuilder("元");
        m2.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)),
                0, "元".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        m.append(m2);
        return m;
    }

    @Override
    public CharSequence getCarNo() {
        // The car number, car name and engine number rows share one rule: black text until
        // handled, then gray.
        SpannableStringBuilder m = new SpannableStringBuilder(getCarNumber());
        m.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)),
                0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getCarType() {
        SpannableStringBuilder m = new SpannableStringBuilder(getCarName());
        m.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)),
                0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public boolean isAttentionShown() {
        // The attention marker appears only for unhandled records.
        return !isHandled();
    }

    @Override
    public int getTextColor() {
        return isHandled() ? R.color.gray_handle : R.color.gray_new_version2;
    }

    @Override
    public CharSequence getEngineNo() {
        SpannableStringBuilder m = new SpannableStringBuilder(getCarModel());
        m.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(isHandled() ? R.color.gray_new_version2 : R.color.black)),
                0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return m;
    }

    @Override
    public CharSequence getCarNoName() {
        // Row labels are fixed string resources, the same ones OrderEntity returns for its rows.
        return LeCarShareApplication.getInstance().getString(R.string.car_no);
    }

    @Override
    public CharSequence getCarTypeName() {
        return LeCarShareApplication.getInstance().getString(R.string.car_type);
    }

    // Names the old violation screens use; the last three amounts are read when a response has
    // them.

    private String delayAmount; // 滞纳金
    private String counterFee; // 服务费
    private String totalAmount; // 总计

    public String getIllegalScore() {
        return illegalScore;
    }

    public String getIllegalAmount() {
        return illegalAmount;
    }

    public String getDelayAmount() {
        return delayAmount;
    }

    public String getCounterFee() {
        return counterFee;
    }

    public String getTotalAmount() {
        // Returned as received; nothing here adds the fine, delay fee and counter fee into this
        // total.
        return totalAmount;
    }
}
