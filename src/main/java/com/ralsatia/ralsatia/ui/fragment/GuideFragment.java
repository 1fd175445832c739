/*
 * Builds a three-page guide in which each page is a GuidePageFragment given its index through the
 * "page" argument, and the pages go to a ViewPager through FragmentPageAdapter.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.FragmentPageAdapter;
import com.ralsatia.ralsatia.ui.BaseFragment;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment {
	private View rootView;
	private FragmentPageAdapter pagerAdapter;
	private ArrayList<BaseFragment> pages = new ArrayList<>();
	private ViewPager viewPager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.leadpager_container, container, false);
		initViewPager();
		return rootView;
	}

	private void initViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.lead_viewpager);

		// Indices 0, 1 and 2; GuidePageFragment chooses its background from this value and only
		// makes index 2 clickable.
		for (int i = 0; i <= 2; i++) {
			GuidePageFragment pageFragment = new GuidePageFragment();

			Bundle bundle = new Bundle();
			bundle.putInt("page", i);
			pageFragment.setArguments(bundle);
			pages.add(pageFragment);
		}

		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new FragmentPageAdapter(getChildFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);
	}
}
