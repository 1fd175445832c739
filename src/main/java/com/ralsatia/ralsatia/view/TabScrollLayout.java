/*
 * Shows three text tabs across the screen width with an indicator bar under the selected tab, and
 * keeps them in step with an optional ViewPager. A tab click goes through setSelect, which changes
 * the pager page if the adapter has that many pages and recolours the tabs. The bar is moved
 * separately through setTabbarPosition, which uses the tab width and centring offset computed once
 * at construction.
 */
package com.ralsatia.ralsatia.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.util.DensityUtils;

/**
 * 带滚动条的Tab栏
 */
public class TabScrollLayout extends LinearLayout {

    private Context context;
    private ViewPager viewPager;

    @BindView(R.id.tv_consume)
    TextView consumeView;
    @BindView(R.id.tv_charge)
    TextView chargeView;
    @BindView(R.id.tv_refund)
    TextView refundView;
    @BindView(R.id.iv_bar)
    ImageView barView;


    private int grayColor;
    private int blueColor;

    //屏幕宽度
    private int screenWidth;
    //每份Tab的宽度
    private int tabWidth;
    //滚动条宽度
    private int barWidth = 35;
    //滚动条偏移
    private int barOffset;
    //选中项索引
    private int selectedIndex = 0;


    public TabScrollLayout(Context context) {
        this(context, null);
    }

    public TabScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // inflate returns this layout as the root, so ButterKnife binds the tab views and the bar
        // into this object's fields, which initLayout then uses.
        View view = inflate(context, R.layout.act_tradelist_tab, this);
        ButterKnife.bind(view);
        initLayout();
    }

    public ViewPager getViewpager() {
        return viewPager;
    }

    public void setViewpager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private void initLayout() {
        screenWidth = DensityUtils.getScreenWidth(context);
        // Each tab is a third of the screen wide, and the bar is centred within it. For example, a
        // 1080 px screen with the 35 dp bar converting to 105 px gives tabWidth 360 and barOffset
        // 127.
        tabWidth = (int) (screenWidth / 3);
        //dp转换为px
        barWidth = DensityUtils.dip2px(context, barWidth);
        barOffset = (tabWidth - barWidth) / 2;
        grayColor = context.getResources().getColor(R.color.gray_new_version2);
        blueColor = context.getResources().getColor(R.color.blue_main);
        //设置滚动条
        MarginLayoutParams layoutParams = (MarginLayoutParams) barView.getLayoutParams();
        // selectedIndex is still 0 here, so the bar starts under the first tab, which is also the
        // only tab coloured blue.
        layoutParams.leftMargin = selectedIndex * tabWidth + barOffset;
        barView.setLayoutParams(layoutParams);
        consumeView.setTextColor(blueColor);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @OnClick({R.id.tv_consume, R.id.tv_charge, R.id.tv_refund})
    void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.tv_consume:
                setSelect(0);
                break;
            case R.id.tv_charge:
                setSelect(1);
                break;
            case R.id.tv_refund:
                setSelect(2);
                break;
        }
    }

    public void setSelect(int index) {
        setSelctedViewPagerItem(index);
        setSelectColor(index);
    }

    //设置对应的页面
    private void setSelctedViewPagerItem(int index) {
        // With no pager, or when index is not below the adapter's page count, the page stays
        // unchanged, but setSelect still recolours the tabs.
        if (viewPager != null && viewPager.getAdapter().getCount() > index) {
            viewPager.setCurrentItem(index);
        }
    }

    public void setSelectColor(int index) {
        // All three tabs are reset to gray first, so an index outside 0 to 2 leaves no tab blue
        // while still being stored as selectedIndex.
        consumeView.setTextColor(grayColor);
        chargeView.setTextColor(grayColor);
        refundView.setTextColor(grayColor);
        switch (index) {
            case 0:
                consumeView.setTextColor(blueColor);
                break;
            case 1:
                chargeView.setTextColor(blueColor);
                break;
            case 2:
                refundView.setTextColor(blueColor);
                break;
        }
        this.selectedIndex = index;
    }

    private void animateBarTo(int index) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(barView, "X", new float[]{barOffset + selectedIndex * tabWidth, barOffset + index * tabWidth});
        animator.setDuration(300);
        animator.start();
    }



    /**
     * 滚动滚动条
     *
     * @param offset 以Tab宽度为单位的偏移
     */
    public void setTabbarPosition(float offset) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) barView.getLayoutParams();
        // offset counts tab widths, so 1.5 places the bar halfway between tabs 1 and 2. With the
        // figures above, that is 540 + 127 = 667 px.
        layoutParams.leftMargin = (int) (offset * tabWidth) + barOffset;
        barView.setLayoutParams(layoutParams);
    }

}
