package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatia.ralsatia.bean.IllegalRecordItem;
import com.ralsatia.ralsatia.bean.PaymentListEntity.PaymentEntity;
import com.ralsatia.ralsatia.view.ViewOrderItem;

import java.util.ArrayList;

/**
 * Rows of the payment list and of the violation list. Both record types supply their own row
 * content as ViewOrderItem.OrderItemInfo.
 */
public class RecordListAdapter extends BaseListAdapter<ViewOrderItem.OrderItemInfo> {

	public RecordListAdapter(Context context) {
		super(context);
	}

	public void appendItems(ArrayList<PaymentEntity> payments) {
		items.addAll(payments);
		notifyDataSetChanged();
	}

	public void appendRecords(ArrayList<IllegalRecordItem> records) {
		items.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewOrderItem itemView;
		if (convertView == null) {
			itemView = new ViewOrderItem(context);
		} else {
			itemView = (ViewOrderItem) convertView;
		}
		// The engine number row shows only for records that have one, i.e. violations.
		itemView.bind(true, getItem(position));
		return itemView;
	}
}
