/*
 * Hosts a three-page introductory pager. It builds one LeadPagerFragment per page, passes each its
 * index through a "page" argument, and hands them to a FragmentPageAdapter on the ViewPager. A
 * page-change listener keeps the matching radio button checked and hides the indicator row on the
 * last page. initViews runs from onCreateView after the layout is inflated, because every view
 * lookup goes through rootView.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.FragmentPageAdapter;
import com.ralsatia.ralsatia.ui.BaseFragment;

import java.util.ArrayList;

public class LeadPagerContainerFragment extends BaseFragment {
    private View rootView;

    private ViewPager viewPager;
    private LinearLayout radioContainerView;

    private int[] radioIds = {R.id.radio_first, R.id.radio_second, R.id.radio_third};
    /**
     * Has one slot per id in radioIds, so its length follows that list; initViews fills it.
     */
    private RadioButton[] arrayRadioView = new RadioButton[radioIds.length];
    private ArrayList<BaseFragment> arrayList = new ArrayList<>();
    private FragmentPageAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leadpager_container, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.lead_viewpager);
        radioContainerView = (LinearLayout) rootView.findViewById(R.id.lead_indicator_container);
        /**
         * 初始化辅助的导航条
         */
        for (int i = 0; i <= 2; i++) {
            // The loop bound of 2 matches the three entries in radioIds. Each pass pairs radio
            // button i with a new page fragment given index i.
            arrayRadioView[i] = (RadioButton) rootView.findViewById(radioIds[i]);
            LeadPagerFragment fragment = new LeadPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", i);
            fragment.setArguments(bundle);
            arrayList.add(fragment);
        }
        // Uses the child fragment manager because the pages are nested inside this fragment, not
        // attached to the activity.
        adapter = new FragmentPageAdapter(getChildFragmentManager(), arrayList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes arrayRadioView directly, so there can be no more pages than
                // radio buttons; for example, selecting page 1 checks radio_second.
                arrayRadioView[position].setChecked(true);
                // Page 2 is the last page and shows its own start button, so the indicator row is
                // taken out of the layout there and restored when the user swipes back.
                if (position == 2) {
                    radioContainerView.setVisibility(View.GONE);
                } else {
                    radioContainerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
