/*
 * Shows one guide page whose background is chosen by the "page" argument; only the last page takes
 * taps, and a tap closes the current activity and opens Act_Main with "isupdate" set to true.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.Act_Main;

public class GuidePageFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private int pageIndex = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before the fragment is created, as GuideFragment does; without
		// them getArguments returns null here.
		pageIndex = getArguments().getInt("page");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.index_page, container, false);
		view.setBackgroundResource(pageIndex == 0 ? R.drawable.guide_first : pageIndex == 1 ? R.drawable.guide_second : R.drawable.guide_third);//设置背景
		view.setOnClickListener(this);
		// A disabled view does not deliver clicks, so pages 0 and 1 ignore taps.
		view.setEnabled(pageIndex == 2);
		return view;
	}

	@Override
	public void onClick(View view) {
		getActivity().finish();
		Intent intent = new Intent(getActivity(), Act_Main.class);
		intent.putExtra("isupdate", true);
		startActivity(intent);
	}
}
