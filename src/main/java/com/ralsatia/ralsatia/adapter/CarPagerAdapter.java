package com.ralsatia.ralsatia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per car view. The list is held by reference.
 */
public class CarPagerAdapter extends PagerAdapter {

	private List<View> views;

	public CarPagerAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * Takes a new list; the caller then notifies the adapter.
	 */
	public void setData(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages whose view is no longer in the list are dropped, so notifyDataSetChanged after setData
	 * shows the new views.
	 */
	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}
}
