/*
 * Lays out a cost breakdown as a list of mixed rows: titles, name/value lines, summary separators,
 * payment lines and remarks. Each CostDetailItem reports its own type. For a new row, getView
 * inflates the matching layout and holder; the holder then copies the item's title, content and
 * line flag into the views. Because rows are recycled per type, a reused view carries the holder
 * class that fits its type.
 */
package com.ralsatia.ralsatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

import java.util.List;

public class CostDetailAdapter extends BaseListAdapter<CostDetailAdapter.CostDetailItem> {

	public CostDetailAdapter(Context context) {
		super(context);
	}
	
	public CostDetailAdapter(Context context, List<CostDetailItem> items) {
		super(context);
		addAll(items);
	}
	
	@Override
	public int getViewTypeCount() {
		// Android needs every getItemViewType result to fall between 0 and TYPE_COUNT - 1, so
		// TYPE_COUNT must grow with any new type constant.
		return CostDetailItem.TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseDetailHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case CostDetailItem.TYPE_TITLE:
				convertView = inflater.inflate(R.layout.listitem_costdetail_title, null);
				holder = new TitleHolder(convertView);
				convertView.setTag(holder);
				break;
				
			case CostDetailItem.TYPE_CONTENT:
				convertView = inflater.inflate(R.layout.listitem_costdetail_content, null);
				holder = new ContentHolder(convertView);
				convertView.setTag(holder);
				break;
				
			case CostDetailItem.TYPE_SUMMARIZE:
				convertView = inflater.inflate(R.layout.listitem_costdetail_summarize, null);
				holder = new SummarizeHolder(convertView);
				convertView.setTag(holder);
				break;
				
			case CostDetailItem.TYPE_PAY:
				convertView = inflater.inflate(R.layout.listitem_costdetail_pay, null);
				holder = new PayHolder(convertView);
				convertView.setTag(holder);
				break;
			case CostDetailItem.TYPE_PS:
				convertView = inflater.inflate(R.layout.listitem_costdetail_ps, null);
				holder = new RemarkHolder(convertView);
				convertView.setTag(holder);
				break;
				
			// An unknown type gets no holder, so the row is not bound below.
			default:
				break;
			}
		} else {
			// The tag cast holds because the list hands back recycled views only from rows of the
			// same type, whose holder was stored when the view was inflated.
			switch (type) {
			case CostDetailItem.TYPE_TITLE:
			case CostDetailItem.TYPE_CONTENT:
			case CostDetailItem.TYPE_SUMMARIZE:
			case CostDetailItem.TYPE_PAY:
			case CostDetailItem.TYPE_PS:
				holder = (BaseDetailHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		
		if (getItem(position) != null && holder != null) {
			holder.bind(getItem(position));
		}
		
		return convertView;
	}
	
	/**
	 * Contract for each row object. Content rows use title, content and the line flag; summary
	 * rows use title, the emptiness of content and the line flag; pay rows use title and content;
	 * title and remark rows use only the title.
	 */
	public interface CostDetailItem {
		public static final int TYPE_TITLE = 0;
		public static final int TYPE_CONTENT = 1;
		public static final int TYPE_SUMMARIZE = 2;
		public static final int TYPE_PAY = 3;
		public static final int TYPE_PS = 4;
		public static final int TYPE_COUNT = 5;
		
		public CharSequence getContent();
		public CharSequence getTitle();
		public boolean isLineVisible();
		public int getType();
	}
	
	public abstract class BaseDetailHolder {
		public abstract void bind(CostDetailItem item);
	}
	
	public class ContentHolder extends BaseDetailHolder {
		private TextView nameView;
		private TextView contentView;
		private View lineView;
		
		public ContentHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_costdetail_name);
			contentView = (TextView) convertView.findViewById(R.id.tv_costdetail_content);
			lineView = convertView.findViewById(R.id.line_content);
		}

		@Override
		public void bind(CostDetailItem item) {
			nameView.setText(item.getTitle());
			contentView.setText(item.getContent());
			// GONE rather than INVISIBLE, so a hidden line takes no space.
			lineView.setVisibility(item.isLineVisible() ? View.VISIBLE : View.GONE);
		}
		
	}
	
	public class TitleHolder extends BaseDetailHolder {
		private TextView titleView;
		
		public TitleHolder(View convertView) {
			titleView = (TextView) convertView.findViewById(R.id.tv_costdetail_title);
		}

		@Override
		public void bind(CostDetailItem item) {
			titleView.setText(item.getTitle());
		}
	}
	
	public class SummarizeHolder extends BaseDetailHolder {
		private TextView textView;
		private View lineView;
		
		public SummarizeHolder(View convertView) {
			textView = (TextView) convertView.findViewById(R.id.tv_summarize);
			lineView = convertView.findViewById(R.id.line_item);
		}
		
		@Override
		public void bind(CostDetailItem item) {
			// Both sizes come from dimension resources as whole pixels.
			int paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.costdetail_padding_30dp);
			int paddingTopBottom = context.getResources().getDimensionPixelOffset(R.dimen.costdetail_gap_12dp);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
			// TextUtils.isEmpty treats null as empty, so a null title also hides the text.
			if (TextUtils.isEmpty(item.getTitle())) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
				textView.setText(item.getTitle());
			}
			// With the line visible, the margins are left 0, top 12dp, right 0, bottom 0, so the
			// line spans the full width. Otherwise the line is inset 30dp on both sides and keeps
			// a 12dp bottom gap unless the content is empty. For example, a hidden line with
			// content "x" gives 30, 12, 30, 12 in dp.
			layoutParams.setMargins(
					item.isLineVisible() ? 0 : paddingLeft, 
					paddingTopBottom, 
					item.isLineVisible() ? 0 : paddingLeft, 
					(item.isLineVisible() || TextUtils.isEmpty(item.getContent())) ? 0 : paddingTopBottom);
			// Setting the params again makes a recycled row lay out with the new margins.
			lineView.setLayoutParams(layoutParams);
		}
	}
	
	public class PayHolder extends BaseDetailHolder {
		private TextView nameView;
		private TextView amountView;
		
		public PayHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.tv_pay_name);
			amountView = (TextView) convertView.findViewById(R.id.tv_pay_amount);
		}
		
		@Override
		public void bind(CostDetailItem item) {
			nameView.setText(item.getTitle());
			amountView.setText(item.getContent());
		}
		
	}
	public class RemarkHolder extends BaseDetailHolder{
		private TextView remarkView;
		
		public RemarkHolder(View convertView) {
			remarkView = (TextView) convertView.findViewById(R.id.tv_costdetail_ps);
		}
		
		@Override
		public void bind(CostDetailItem item) {
			remarkView.setText(item.getTitle());
		}
		
	}
}
