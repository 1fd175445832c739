/*
 * Fills one order-list row from an OrderItemInfo supplier. initViews, run by every constructor,
 * inflates the row layout into this view and caches its children. bind then copies text into those
 * children, toggles the optional description and engine-number rows, and colours the labels, the
 * bordered content box and the tag strip from resource ids the supplier returns.
 */
package com.ralsatia.ralsatia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

/**
 * 订单列表的item视图
 */

public class ViewOrderItem extends RelativeLayout {

    private View tabLayout;// 色带区域
    private View attentionView; // 可能会被使用的icon

    private TextView statusView; // 状态
    private TextView descriptionNameView; // 描述的名称
    private TextView descriptionView; // 描述
    private TextView timeView; // 时间

    private TextView carNoNameView; // 车牌名
    private TextView carTypeNameView; // 车型名
    private TextView carNoView; // 车牌号
    private TextView carTypeView; // 车型

    private View contentLayout; // 带边框的内容区域
    private View lineTagView; // 分割线
    private View engineNoLayout; //车架号布局
    private TextView engineNoNameView; // 车架号Name的view
    private TextView engineNoView; // 车架号View
    /**
     * Supplies one row's data. getTextColor and getBackgroundColor return colour resource ids
     * rather than colour values, and getTagBackground returns a drawable resource id, because bind
     * resolves all three through Resources.
     */
    public interface OrderItemInfo {

        CharSequence getTime();

        CharSequence  getStatus();

        CharSequence getDescriptionName();

        CharSequence getDescription();

        CharSequence  getCarNo();

        CharSequence getCarType();

        boolean isAttentionShown();

        int getTextColor();

        CharSequence getEngineNo();

        CharSequence getCarNoName();

        CharSequence getCarTypeName();

        int getBackgroundColor();

        int getTagBackground();

    }

    public ViewOrderItem(Context context) {
        super(context);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewOrderItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public ViewOrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewOrderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Sets horizontal padding only, 15 dp on each side. The inflated layout is added as
        // children of this RelativeLayout.
        final int exPad = getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp);
        setPadding(exPad, 0, exPad, 0);

        inflate(getContext(), R.layout.view_order_item, this);

        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_status);
        descriptionNameView = (TextView) findViewById(R.id.tv_description_name);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        carNoView = (TextView) findViewById(R.id.tv_carno);
        carTypeView = (TextView) findViewById(R.id.tv_cartype);
        carNoNameView = (TextView) findViewById(R.id.tv_carno_name);
        carTypeNameView = (TextView) findViewById(R.id.tv_cartype_name);

        attentionView = findViewById(R.id.img_attention);

        lineTagView = findViewById(R.id.line_tag);
        tabLayout = findViewById(R.id.layout_tab);
        contentLayout = findViewById(R.id.layout);

        engineNoLayout = findViewById(R.id.layout_engineno);
        engineNoNameView = (TextView) findViewById(R.id.tv_engineno_name);
        engineNoView = (TextView) findViewById(R.id.tv_engineno);

    }


    public void bind(boolean isShowEngineNo, OrderItemInfo orderItemInfo) {
        timeView.setText(orderItemInfo.getTime());
        statusView.setText(orderItemInfo.getStatus());
        // The two description views are hidden together only when both the name and the text are
        // empty. If just one is empty, both stay visible and the empty one is blank.
        if(TextUtils.isEmpty(orderItemInfo.getDescriptionName())
                && TextUtils.isEmpty(orderItemInfo.getDescription())) {
            descriptionNameView.setVisibility(GONE);
            descriptionView.setVisibility(GONE);
        } else {
            descriptionNameView.setVisibility(VISIBLE);
            descriptionView.setVisibility(VISIBLE);
            descriptionNameView.setText(orderItemInfo.getDescriptionName());
            descriptionView.setText(orderItemInfo.getDescription());
        }

        carNoView.setText(orderItemInfo.getCarNo());
        carTypeView.setText(orderItemInfo.getCarType());
        carNoNameView.setText(orderItemInfo.getCarNoName());
        carTypeNameView.setText(orderItemInfo.getCarTypeName());
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift between
        // items with and without the icon.
        attentionView.setVisibility(orderItemInfo.isAttentionShown() ? VISIBLE : INVISIBLE);

        // At this step only the three label views take the supplier's text colour. The value views
        // keep whatever colour the layout gives them.
        descriptionNameView.setTextColor(getResources().getColor(orderItemInfo.getTextColor()));
        carNoNameView.setTextColor(getResources().getColor(orderItemInfo.getTextColor()));
        carTypeNameView.setTextColor(getResources().getColor(orderItemInfo.getTextColor()));

        final int backgroundColor = orderItemInfo.getBackgroundColor();
        // The background colour becomes the border of the white content box and the colour of the
        // divider line, not a fill.
        setViewBackground(getResources().getColor(backgroundColor));
        setTagBackGroud(orderItemInfo.getTagBackground());

        // The engine-number row appears only when the caller asks for it and the supplier has a
        // non-empty number. Otherwise it is GONE, so a reused row never shows an earlier item's
        // number.
        if(isShowEngineNo && !TextUtils.isEmpty(orderItemInfo.getEngineNo())) {
            engineNoView.setText(orderItemInfo.getEngineNo());
            engineNoView.setTextColor(getResources().getColor(orderItemInfo.getTextColor()));
            engineNoNameView.setTextColor(getResources().getColor(orderItemInfo.getTextColor()));
            engineNoLayout.setVisibility(VISIBLE);
        } else {
            engineNoLayout.setVisibility(GONE);
        }

    }

    public void bind(OrderItemInfo orderItemInfo) {
        // Defaults to hiding the engine-number row.
        bind(false, orderItemInfo);
    }

    // 色带区域背景的设置
    private void setTagBackGroud(int drawableId){
        // Takes a drawable resource id, not a colour.
        tabLayout.setBackgroundResource(drawableId);
    }

    // 除色带以外区域的背景色设置，利用GradientDrawable新建背景
    private void setViewBackground(int borderColor) {
        // Builds a new drawable on each bind, with a stroke of default_divider_line width, the 5
        // dp corner radius resource, a white fill and a border in the given colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(getResources().getDimensionPixelOffset(R.dimen.default_divider_line), borderColor);
        drawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.order_item_radius_5dp));
        drawable.setColor(Color.WHITE);
        contentLayout.setBackgroundDrawable(drawable);
        lineTagView.setBackgroundColor(borderColor);
    }
}
