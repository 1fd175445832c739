package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.ConfigurationOptionEntity;

/**
 * Tapping a row toggles the reason's selected flag. The flag is stored on the entity, so it
 * outlasts the view.
 */
public class CancelReasonAdapter extends BaseListAdapter<ConfigurationOptionEntity.CancelReasonEntity> {

	public CancelReasonAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		final ConfigurationOptionEntity.CancelReasonEntity reason = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_cancelreason, null);
		}
		// The tag is the reason entity itself, not a holder. It is set on every bind, so a
		// recycled row toggles the reason it now shows.
		convertView.setTag(reason);
		((TextView)convertView.findViewById(R.id.tv_cancelorder_reason)).setText(reason.getName());
		convertView.setSelected(reason.isSelected());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfigurationOptionEntity.CancelReasonEntity reason = (ConfigurationOptionEntity.CancelReasonEntity) view.getTag();
				// The view state is read before it is flipped, so the entity and the view get the
				// same new value.
				reason.setSelected(!view.isSelected());
				view.setSelected(!view.isSelected());
			}
		});
		return convertView;
	}

}
