/*
 * Lists account transactions with a type label, date and amount. Each row's holder gets its views
 * through ButterKnife and picks the label from the item's transaction type.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.TradeListItemEntity;

public class TradeListAdapter extends BaseListAdapter<TradeListItemEntity> {

	/**
	 * Transaction type codes that bind compares against getTransactionType.
	 */
	public static final int TYPE_CONSUME = 0;
	public static final int TYPE_CHARGE = 1;
	public static final int TYPE_REFUND = 2;

	public TradeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_trade, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.bind(getItem(position));

		return convertView;
	}

	class ViewHolder {

		@BindView(R.id.tv_type)
		TextView typeView;

		@BindView(R.id.tv_time)
		TextView timeView;

		@BindView(R.id.tv_amount)
		TextView amountView;

		public ViewHolder(View convertView) {
			// ButterKnife.bind fills the three @BindView fields from this row.
			ButterKnife.bind(this, convertView);
		}

		public void bind(TradeListItemEntity item) {

			switch (item.getTransactionType()) {
			case TYPE_CONSUME:
				typeView.setText(R.string.title_vice_consume);
				break;

			case TYPE_CHARGE:
				typeView.setText(R.string.title_vice_charge);
				break;

			case TYPE_REFUND:
				typeView.setText(R.string.title_vice_refund);
				break;

			// Any other type code leaves the label as it was, which on a recycled row is the
			// previous transaction's label.
			default:
				break;
			}

			// Date and amount are shown exactly as the item gives them, with no formatting here.
			timeView.setText(item.getDate());
			amountView.setText(item.getAmount());
		}

	}

}
