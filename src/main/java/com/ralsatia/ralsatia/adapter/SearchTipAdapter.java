/*
 * Lists search suggestions by name and address. One icon is used for the whole list, chosen by
 * locateMode: a locate icon when it is true (the default), or a history icon when it is false.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.TipItemEntity;

public class SearchTipAdapter extends BaseListAdapter<TipItemEntity> {
	
	private boolean locateMode = true;

	public SearchTipAdapter(Context context) {
		super(context);
	}
	
	public void setLocateMode(boolean locateMode) {
		// This does not redraw the list. Rows already shown keep their icon until they are bound
		// again, so notifyDataSetChanged is needed after changing the mode.
		this.locateMode = locateMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchTipViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_item, parent, false);
			holder = new SearchTipViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchTipViewHolder) convertView.getTag();
		}
		
		TipItemEntity tip = getItem(position);
		if (tip != null) {
			holder.bind(tip);
		}
		return convertView;
	}

	class SearchTipViewHolder {
		/**
		 * 标识若是历史记录或者是定位的图标
		 */
		public ImageView iconView;
		/**
		 * 名称
		 */
		public TextView nameView;
		/**
		 * 详细地址
		 */
		public TextView addressView;
		/**
		 * 距离
		 */
		public TextView distanceView;
		/**
		 * 可见空车数
		 */
		public TextView visibleCarView;

		SearchTipViewHolder(View parent) {
			iconView = (ImageView) parent.findViewById(R.id.search_image);
			nameView = (TextView) parent.findViewById(R.id.search_item_name);
			addressView = (TextView) parent
					.findViewById(R.id.search_item_address);
			distanceView = (TextView) parent
					.findViewById(R.id.search_item_distance);
			visibleCarView = (TextView) parent
					.findViewById(R.id.search_item_visablecar);

			// Distance and car count are hidden once, when the holder is made, and bind never
			// shows them again.
			distanceView.setVisibility(View.GONE);
			visibleCarView.setVisibility(View.GONE);
		}

		/**
		 * Only the icon, name and address change per item.
		 */
		void bind (TipItemEntity tip) {
			if (locateMode) {
				iconView.setImageResource(R.drawable.search_locate);
			} else {
				iconView.setImageResource(R.drawable.search_history);
			}
			
			nameView.setText(tip.getName());
			addressView.setText(tip.getAddress());
		}
	}

}
