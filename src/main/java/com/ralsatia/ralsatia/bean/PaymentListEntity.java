/*
 * Holds a list of payment records and adapts each one for display as an order-style list row. The
 * outer entity only exposes the list. Each PaymentEntity turns its raw string fields into display
 * values: getters replace null with empty text, the amount gets two decimals and a 元 suffix, and
 * the paid state comes from whether a pay time exists. The OrderItemInfo methods map those values
 * onto the row's slots, taking strings and colors from the application instance rather than a
 * passed-in context.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.view.ViewOrderItem;

import java.util.ArrayList;

public class PaymentListEntity extends BaseEntity {

	public class PaymentEntity extends BaseEntity implements ViewOrderItem.OrderItemInfo {
		private PaymentEntity payment;
		private String paymentOrderId;
		private String createTime;
		private String payTime;
		private String amount;
		private String reason;
		private String kind;

		public PaymentEntity() {
		}

		public PaymentEntity getPayment() {
			// Builds a new empty record on each call when the nested payment is absent, so callers
			// can chain getters without null checks; nothing set on that record is kept.
			return payment == null ? new PaymentEntity() : payment;
		}

		public String getPaymentOrderId() {
			return paymentOrderId == null ? "" : paymentOrderId;
		}

		public String getCreateTime() {
			return createTime == null ? "" : createTime;
		}

		public String getAmountWithUnit() {
			return getFormattedAmount() + "元";
		}

		/**
		 * A null amount gives "0.00" without calling the formatter; any other value goes through
		 * CommonUtils.parseToTwoDecimals.
		 */
		public String getFormattedAmount() {
			return amount == null ? "0.00" : CommonUtils
					.parseToTwoDecimals(amount);
		}

		public String getPayTime() {
			return payTime == null ? "" : payTime;
		}

		public String getKind() {
			return kind == null ? "" : kind;
		}

		public String getReason() {
			return reason == null ? "" : reason;
		}

		public String getStatusText(Context context) {
			return context == null ? "" : context.getString(isPaid() ? R.string.has_payment : R.string.not_payment);
		}

		@Override
		public int getTextColor() {
			return R.color.gray_new_version2;
		}

		public boolean isPaid() {
			return !TextUtils.isEmpty(payTime);
		}

		@Override
		public int getTagBackground() {
			return R.drawable.bg_order_item_white;
		}

		@Override
		public int getBackgroundColor() {
			return R.color.gray_divider;
		}

		@Override
		public CharSequence getTime() {
			SpannableStringBuilder time = new SpannableStringBuilder(getCreateTime());
			time.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(R.color.black)), 0, time.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			return time;
		}

		/**
		 * Paid records show the has_payment text in gray and unpaid ones the not_payment text in
		 * dark red, with the span covering the whole string.
		 */
		@Override
		public CharSequence getStatus() {
			SpannableStringBuilder stat = new SpannableStringBuilder(getStatusText(LeCarShareApplication.getInstance()));
			int colorID = isPaid() ? R.color.gray_new_version2 :R.color.red_drak_version2;
			stat.setSpan(new ForegroundColorSpan(LeCarShareApplication.getInstance().getResources().getColor(colorID)), 0, stat.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			return stat;
		}

		@Override
		public CharSequence getDescriptionName() {
			return null;
		}

		@Override
		public CharSequence getDescription() {
			return null;
		}

		/**
		 * The row's car-number slot shows the payment kind and its car-type slot shows the amount
		 * with unit; getCarNoName and getCarTypeName label them type and amount.
		 */
		@Override
		public CharSequence getCarNo() {
			return getKind();
		}

		@Override
		public CharSequence getCarType() {
			return getAmountWithUnit();
		}

		@Override
		public boolean isAttentionShown() {
			return false;
		}

		@Override
		public CharSequence getEngineNo() {
			return null;
		}

		@Override
		public CharSequence getCarNoName() {
			return LeCarShareApplication.getInstance().getString(R.string.type);
		}

		@Override
		public CharSequence getCarTypeName() {
			return LeCarShareApplication.getInstance().getString(R.string.amount);
		}
	}

	private ArrayList<PaymentEntity> payments;

	public ArrayList<PaymentEntity> getPayments() {
		// The fallback list is not stored, so items added to it never reach this entity.
		return payments == null ? new ArrayList<PaymentListEntity.PaymentEntity>() : payments;
	}
}
