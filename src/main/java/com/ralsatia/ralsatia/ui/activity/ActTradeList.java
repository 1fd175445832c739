/*
 * Shows a three-page pager of FragmentTrade lists, with a tab strip kept in step with it.
 * initViewPager builds the fragments, sets the adapter, and wires the page listener and the tab
 * layout; PageChangeListener then passes scroll offsets and page selections to the tab layout.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.FragmentPageAdapter;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.fragment.FragmentTrade;
import com.ralsatia.ralsatia.view.CustomTitleView;
import com.ralsatia.ralsatia.view.TabScrollLayout;

import java.util.ArrayList;

public class ActTradeList extends BaseActivity implements CustomTitleView.BackClickListener {
    @BindView(R.id.layout_tab)
    TabScrollLayout tabLayout;
    @BindView(R.id.ctv_title)
    CustomTitleView customTitleView;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    private FragmentPageAdapter pagerAdapter;
    /**
     * Holds the pages in order; the adapter receives this list, so its order is the pager's page
     * order.
     */
    private ArrayList<BaseFragment>  fragments = new ArrayList<BaseFragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tradelist);
        ButterKnife.bind(this);
        initViewPager();
    }

    private void initViewPager() {
        customTitleView.setOnBackPressedListener(this);
        // Page p lists transaction type p, the tab of the same position.
        fragments.add(FragmentTrade.newInstance(0));
        fragments.add(FragmentTrade.newInstance(1));
        fragments.add(FragmentTrade.newInstance(2));
        pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab indicator and highlight following swipes and page changes.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        tabLayout.setViewpager(viewPager);
    }


    @Override
    public void onRetry() {
        // Retry closes the screen.
        finish();
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position plus offset is fractional, for example 0.5 halfway from page 0 to page 1,
            // so the tab marker can move smoothly between tabs.
            tabLayout.setTabbarPosition(position + positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Colors the tab of the page the pager settled on.
            tabLayout.setSelectColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
