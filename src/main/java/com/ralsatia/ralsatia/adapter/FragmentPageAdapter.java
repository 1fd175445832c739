/*
 * Feeds a ViewPager the fragments from the list passed in, with page i being list item i. The list
 * is kept by reference, so the page count follows its current size.
 */
package com.ralsatia.ralsatia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralsatia.ralsatia.ui.BaseFragment;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragments;

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	public FragmentPageAdapter(FragmentManager fm,
			ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public BaseFragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
