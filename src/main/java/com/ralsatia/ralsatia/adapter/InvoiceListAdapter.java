/*
 * Lists invoices with their creation time, amount and a coloured status. A line is drawn above the
 * first row and below the last, with a divider between rows. getView works out a set of flags from
 * the row's position, and the holder turns each flag into one line's visibility.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.InvoiceListEntity;

public class InvoiceListAdapter extends BaseListAdapter<InvoiceListEntity.InvoiceEntity> {


	public InvoiceListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiceViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_invoice, null);
			holder = new InvoiceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (InvoiceViewHolder) convertView.getTag();
		}

		// With three rows, row 0 gets 0x0001|0x0004 = 5, row 1 gets 0x0004 and row 2 gets 0x0002.
		// A single row gets 0x0001|0x0002 = 3, which shows both lines and no divider.
		int flags = 0x0000;

		if (position == 0) {
			flags = 0x0001;
		}

		if (position == getCount() - 1) {
			flags |= 0x0002;
		} else {
			flags |= 0x0004;
		}

		holder.bind(getItem(position), flags);
		

		return convertView;
	}

	public class InvoiceViewHolder {
		
		TextView createTimeView; // 发票建立时间
		TextView statusView; // 发票进度或状态
		TextView amountView; // 金额
		View topLineView; // 上方笔直线
		View bottomLineView; // 下方笔直线
		View dividerView; // 条目分隔线

		public InvoiceViewHolder(View view) {
			createTimeView = (TextView) view
					.findViewById(R.id.tv_invoice_createtime);
			statusView = (TextView) view.findViewById(R.id.tv_invoice_status);
			amountView = (TextView) view.findViewById(R.id.tv_invoice_amount);
			topLineView = view.findViewById(R.id.line_top);
			bottomLineView = view.findViewById(R.id.line_bottom);
			dividerView = view.findViewById(R.id.line_divider);
		}

		/**
		 * @param item
		 * @param flags
		 *            0x0001: 上方笔直线 0x0002: 下方笔直线 0x0004: 条目分隔线
		 */
		public void bind(InvoiceListEntity.InvoiceEntity item, int flags) {
			
			createTimeView.setText(item.getCreateTime());
			amountView.setText(context.getString(R.string.invoice_item_amount, item.getFormattedAmount())); 

			// 通过发票进度返回设置文本以及textview的文本颜色
			SpannableStringBuilder statusText = new SpannableStringBuilder(
					item.getInvoiceStatusText(context));
			// A successful invoice is black and any other is dark red, with the colour span
			// covering the whole status text.
			statusText.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							item.isInvoiceSuccess() ? R.color.black
									: R.color.red_drak_version2)), 0,
					statusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			statusView.setText(statusText);

			// Each bit is tested on its own, and flags are rebuilt on every bind, so lines left
			// visible on a recycled row are reset.
			topLineView
					.setVisibility((flags & 0x0001) == 0x0001 ? View.VISIBLE
							: View.GONE);
			bottomLineView
					.setVisibility((flags & 0x0002) == 0x0002 ? View.VISIBLE
							: View.GONE);
			dividerView
					.setVisibility((flags & 0x0004) == 0x0004 ? View.VISIBLE
							: View.GONE);

		}
	}

}
