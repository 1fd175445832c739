/*
 * Lists coupons and, in selectable mode, lets a tap on a usable coupon return it to the calling
 * screen. The adapter keeps the chosen coupon, and bind compares it by coupon id to tick the
 * matching row. The holder also shows the time rule, validity date, amount, status colours and
 * status icon.
 */
package com.ralsatia.ralsatia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CouponItem;
import com.ralsatia.ralsatia.util.DialogUtils;

public class CouponAdapter extends BaseListAdapter<CouponItem> {

	private CouponItem selectedCoupon;
	/**
	 * When false, rows show no radio button and get no tap handling.
	 */
	private boolean selectable = false;

	public CouponAdapter(Context context, boolean selectable,
			CouponItem selectedCoupon) {
		super(context);
		this.selectable = selectable;
		this.selectedCoupon = selectedCoupon;
	}

	public CouponItem getSelectedCoupon() {
		return selectedCoupon;
	}

	public void setSelectedCoupon(CouponItem selectedCoupon) {
		this.selectedCoupon = selectedCoupon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CouponViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_coupon, parent,
					false);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		CouponItem coupon = getItem(position);
		if (coupon != null) {
			holder.bind(coupon);
		}

		return convertView;
	}

	class CouponViewHolder {

		View itemView;
		TextView priceView;
		TextView nameView;
		TextView timeRequireView;
		TextView deadlineView;
		RadioButton checkedView;
		ImageView tagView;

		CouponViewHolder(View view) {
			itemView = view;
			priceView = (TextView) view.findViewById(R.id.coupon_price);
			nameView = (TextView) view.findViewById(R.id.coupon_name);
			timeRequireView = (TextView) view
					.findViewById(R.id.coupon_timerequire);
			deadlineView = (TextView) view.findViewById(R.id.coupon_deadline);
			checkedView = (RadioButton) view
					.findViewById(R.id.coupon_checked);
			tagView = (ImageView) view.findViewById(R.id.coupon_tag);
		}

		void bind(final CouponItem coupon) {

			// 设置使用时间要求
			if (TextUtils.isEmpty(coupon.getNeedHourText())
					|| coupon.getNeedHourText().startsWith("0")) {
				timeRequireView.setText(R.string.coupon_item_time_request_default);
			} else {
				timeRequireView.setText(context.getString(
						R.string.coupon_item_time_request,
						coupon.getNeedHourText()));
			}

			// 获得优惠券当前状态
			String status = coupon.hasOrderValue() ? coupon.getOrderValid()
					: coupon.getValid();
			// 根据优惠券的状态，设置颜色
			applyStateColors(status);

			// 优惠券期限
			deadlineView.setText(context
					.getString(R.string.coupon_item_period_of_validity)
					.concat(coupon.getEndTime()));

			// 优惠券金额
			SpannableStringBuilder builder = new SpannableStringBuilder(
					context.getString(R.string.unit_symbol_yuan));
			// The span covers only the currency symbol. With SPAN_EXCLUSIVE_EXCLUSIVE, the amount
			// appended next does not take the 15sp size.
			builder.setSpan(
					new AbsoluteSizeSpan(context.getResources()
							.getDimensionPixelSize(R.dimen.title_listitem_15sp)),
					0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" " + coupon.getAmount());
			priceView.setText(builder);

			nameView.setText(coupon.getName());

			if (!selectable) {
				checkedView.setVisibility(View.GONE);
			} else {
				// The listener is set on every bind, so a recycled row acts on the coupon it now
				// shows.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen coupon goes back through setResult under "coupon", and the
						// screen then closes. This needs the adapter's context to be the Activity
						// itself.
						if (coupon.isOrderValid()) {
							selectedCoupon = coupon;
							notifyDataSetChanged();
							Intent data = new Intent();
							data.putExtra("coupon", coupon);
							data.putExtra("key_has_avalable_coupon", true);
							((Activity) context).setResult(Activity.RESULT_OK,
									data);
							((Activity) context).finish();
						} else {
							DialogUtils.showToast(context, R.string.toast_coupon_disable);
						}
					}
				});

				checkedView.setVisibility(coupon.isOrderValid() ? View.VISIBLE
						: View.GONE);
				// Rows match the selection by coupon id, not by object identity, so a selected
				// coupon that came from elsewhere still ticks its row.
				checkedView
						.setChecked(selectedCoupon != null
								&& selectedCoupon.getCouponId().equals(
										coupon.getCouponId()));
			}
			
			tagView.setImageResource(coupon.getStatusIconRes());
		}

		private void applyStateColors(String status) {
			// Status "400", or any status CouponItem.isStatusValid accepts, gets a blue price
			// panel and black text; any other status is drawn grey.
			boolean isValid = "400".equals(status)
					|| CouponItem.isStatusValid(status);
			priceView
					.setBackgroundColor(isValid ? context.getResources()
							.getColor(R.color.blue_main) : context
							.getResources().getColor(R.color.gray_divider));

			int greyTextColor = context.getResources().getColor(
					R.color.gray_new_version2);
			deadlineView.setTextColor(isValid ? context.getResources().getColor(
					R.color.black) : greyTextColor);
			nameView.setTextColor(isValid ? context.getResources().getColor(
					R.color.black) : greyTextColor);
		}
	}
}
