/*
 * Moves one order from settlement to payment. onCreate reads the order id, records it and this
 * instance in static fields, and requests the settled order; bindData puts the reply on screen. A
 * coupon choice goes to the coupon list with request code 1 and returns through onActivityResult,
 * and each change reruns setCouponData to recompute the payable amount. The pay button calls
 * rentOrderPay, which either takes the free path (payFreeOrder, then recheckOrderStatus) or sets
 * up the PayPopup with this activity as its callback. The free path ends in onPaySuccess, which is
 * also the success method of the PayCallback handed to the popup.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CouponItem;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

/**
 * Settlement screen for a rental order. It loads the order named by the "order_id" extra, lets the
 * user pick a coupon, pays with a free-order call, Alipay or WeChat, checks the final order
 * status, and then opens the finish screen. The channels, UnionPay too, go through PayPopup; a
 * free order is one that the coupon and the wallet cover.
 */
public class Act_PayTourDetail extends BaseActivity implements View.OnClickListener, LoadingController.RetryListener, PayPopup.PayCallback<OrderItemEntity> {
    private ImageView topBackView;
    private TextView topTitleView;
    private TextView toptitleRight;

    private TextView tv_carNo;
    private TextView tv_carType;
    private TextView tv_orderTime;
    private TextView tv_carLocation;
    private TextView tv_returnPrompt;
    private TextView tv_returnPlace;
    private TextView tv_dayCost;
    private TextView tv_dayTime;
    private TextView tv_nightCost;
    private TextView tv_nightTime;
    /**
     * Scratch span reused for each styled line in bindData.
     */
    private SpannableString spanString;

    private TextView getCartimeView;
    private TextView returnCarView;
    private TextView kiloView;
    private TextView kiloViewDecimal;
    private TextView longtimeView;
    private TextView feeintegerView;
    private TextView feefloatView;
    private TextView feeDetailView;
    private TextView walletView;
    private TextView payView;
    private TextView couponView;

    private RelativeLayout couponContainerView;
    private LoadingDialog loadingView;
    /**
     * Holds the most recently created instance, set in onCreate.
     */
    public static Act_PayTourDetail tourCalculateActivity;
    private LoadingController helper;
    /**
     * Order from the last settle reply; it is null until that reply arrives and is checked by the
     * fee-detail click and setCouponData.
     */
    private OrderItemEntity mOrder;
    /**
     * Currently chosen coupon, or null for none; it starts from the order's coupon and is replaced
     * by each coupon-list result.
     */
    private CouponItem mCoupon;
    /**
     * Last payable amount, clamped so it never goes below zero.
     */
    private double nowPayMoney = 0;
    private String orderID;
    /**
     * Order id of the most recently created instance, copied from orderID in onCreate.
     */
    public static String thisOrderId;
    private PayPopup payPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_calculate);
        // Every request on this screen sends this value as orderID.
        orderID = getIntent().getStringExtra("order_id");
        thisOrderId=orderID;
        initViews();
        tourCalculateActivity = this;
        // Views and loading helpers must exist before the request, because its callbacks use them.
        getOrderInfo();
    }

    /**
     * find views
     */
    private void initViews() {
        loadingView = new LoadingDialog(this);
        // Its retry calls onRetry, which reloads only the order info.
        helper = new LoadingController(this, findViewById(R.id.loading_container));
        helper.setRetryListener(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        toptitleRight = (TextView) findViewById(R.id.top_title_right);
        topTitleView.setText(R.string.title_rental_detail);
        // The right title button shows an icon and opens the call dialog when clicked.
        toptitleRight.setBackgroundResource(R.drawable.icon_custom);
        toptitleRight.setVisibility(View.VISIBLE);

        tv_carNo = (TextView) findViewById(R.id.tv_tourcal_carno);
        tv_carType = (TextView) findViewById(R.id.tv_tourcal_cartype);
        tv_orderTime = (TextView) findViewById(R.id.tv_tourcal_ordertime);
        tv_carLocation = (TextView) findViewById(R.id.tv_tourcal_carlocation);
        tv_returnPrompt = (TextView) findViewById(R.id.tv_tourcal_carlocationreturn_prompt);
        tv_returnPlace = (TextView) findViewById(R.id.tv_tourcalr_carlocationreturn);
        tv_dayTime = (TextView) findViewById(R.id.tourdetail_costinfo_daytime);
        tv_dayCost = (TextView) findViewById(R.id.tourdetail_costinfo_daycost);
        tv_nightTime = (TextView) findViewById(R.id.tourdetail_costinfo_nighttime);
        tv_nightCost = (TextView) findViewById(R.id.tourdetail_costinfo_nightcost);

        getCartimeView = (TextView) findViewById(R.id.tourdetai_useinfo_getcartime);
        returnCarView = (TextView) findViewById(R.id.tourdetai_useinfo_returncartime);

        kiloView = (TextView) findViewById(R.id.tourdetail_kilo);
        kiloViewDecimal = (TextView) findViewById(R.id.tourdetail_kilo_unit);
        longtimeView = (TextView) findViewById(R.id.tourdetail_time);
        feeintegerView = (TextView) findViewById(R.id.tourdetail_fee_integer);
        feefloatView = (TextView) findViewById(R.id.tourdetail_fee_float);
        feeDetailView = (TextView) findViewById(R.id.tourdetail_fee_unit);
        walletView = (TextView) findViewById(R.id.tourdetail_wallet);
        couponView = (TextView) findViewById(R.id.tourdetail_coupon);
        payView = (TextView) findViewById(R.id.tourcal_pay);
        couponContainerView = (RelativeLayout) findViewById(R.id.tourdetail_coupon_container);

        // One popup per screen, set up only when a paid order needs a channel.
        payPopup = new PayPopup(this);
        topBackView.setOnClickListener(this);
        toptitleRight.setOnClickListener(this);
        feeDetailView.setOnClickListener(this);
        couponContainerView.setOnClickListener(this);
        payView.setOnClickListener(this);
    }

    /**
     * show data
     */
    private void bindData(OrderItemEntity entity) {
        // A null reply leaves both the screen and mOrder unchanged.
        if (entity == null) {
            return;
        }
        mOrder = entity;

        OrderEntity order = mOrder.getOrder();
        String orderCarNo = getString(R.string.car_license_with_colon).concat(order.getCarNumber());
        spanString = new SpannableString(orderCarNo);
        // Only the text from index 5 onward is black, so the prefixed string must be at least 5
        // characters long or setSpan throws.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 5, orderCarNo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carNo.setText(spanString);

        String orderCarType = getString(R.string.car_type_with_colon).concat(order.getCarModel());
        spanString = new SpannableString(orderCarType);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 5, orderCarType.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carType.setText(spanString);

        String orderStarTime = getString(R.string.create_order_time_with_colon).concat(order.getCreateTime());
        spanString = new SpannableString(orderStarTime);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 5, orderStarTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_orderTime.setText(spanString);

        tv_carLocation.setText(order.getPickUpStationAddress());

        // Day is the first price item of the cost detail and night the second; each value
        // follows its label and only the value is coloured.
        String label = getString(R.string.tour_day_time);
        spanString = new SpannableString(label.concat(order.getFirstCostFen()));
        // The colour starts at label.length(); a 4-character label followed by "30", for example,
        // colours indices 4 and 5.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), label.length(), spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_dayTime.setText(spanString);

        label = getString(R.string.tour_night_time);
        spanString = new SpannableString(label.concat(order.getSecondCostFen()));
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), label.length(), spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_nightTime.setText(spanString);

        label = getString(R.string.tour_day_cost);
        spanString = new SpannableString(label.concat(order.getFirstCostAmount()));
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)), label.length(), spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_dayCost.setText(spanString);

        label = getString(R.string.tour_night_cost);
        spanString = new SpannableString(label.concat(order.getSecondCostAmount()));
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)), label.length(), spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_nightCost.setText(spanString);

        getCartimeView.setText(order.getUseTime());
        returnCarView.setText(order.getEndTime());

        // Both the integer and decimal mileage parts are blue when the order moved and grey
        // otherwise.
        kiloView.setTextColor(getResources().getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
        kiloViewDecimal.setTextColor(getResources().getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
        kiloView.setText(order.getMileageInt());
        kiloViewDecimal.setText(order.getMileageDecimal());

        longtimeView.setText(order.getOffsetText());
        feeintegerView.setText(order.getCostInt());
        feefloatView.setText(order.getCostDecimal());
        // The wallet amount is formatted to two decimals inside the wallet string.
        walletView.setText(getString(R.string.order_calculate_wallet, CommonUtils.formatTwoDecimals(mOrder.getWallet())));

        tv_returnPlace.setText(order.getReturnStationAddress());
        mCoupon = mOrder.getCoupon();
        // Passing false shows the no-coupon label when the order carries no coupon.
        setCouponData(mCoupon, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
               CommonUtils.showCallDialog(Act_PayTourDetail.this);
                break;
            case R.id.tourdetail_fee_unit:
                // The cost detail lists the loaded order, so it opens only once the order is here.
                if (mOrder != null) {
                    Intent costIntent = new Intent(this, Act_CostDetail.class);
                    costIntent.putExtra(Act_CostDetail.KEY_ORDER_INFO, mOrder.getOrder());
                    startActivity(costIntent);
                }
                break;
            case R.id.tourdetail_coupon_container:
                Intent couponIntent = new Intent(this, Act_CouponList.class);
                // Sends the current choice, select mode and the order id; the result returns
                // through onActivityResult with request code 1.
                couponIntent.putExtra("coupon", mCoupon);
                couponIntent.putExtra("isSelectMode", true);
                couponIntent.putExtra("key_order_id", orderID);
                startActivityForResult(couponIntent, 1);
                break;
            case R.id.tourcal_pay:// make sure to pay
                rentOrderPay();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the current coupon, while an OK result with no data clears it and
        // shows the no-coupon label.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mCoupon = data != null ? (CouponItem) data.getSerializableExtra("coupon") : null;
            setCouponData(mCoupon, data != null && data.getBooleanExtra("key_has_avalable_coupon", false));
        }
    }

    private void setCouponData(CouponItem coupon, boolean hasAvailableCoupon) {
        if (coupon != null) {
            // Both callers pass mCoupon, so coupon and mCoupon are the same object here.
            couponView.setText(mCoupon.formatAmount(0));
        } else {
            couponView.setText(hasAvailableCoupon ? R.string.order_calculate_dont_use_coupon : R.string.order_calculate_no_coupon);
        }
        // Blue marks a chosen coupon; black marks the no-coupon labels.
        couponView.setTextColor(getResources().getColor(coupon != null ? R.color.blue_main : R.color.black));

        // The payable amount is recomputed on every coupon change, with 0 passed when no coupon is
        // chosen. A negative result is shown as zero, e.g. -20.0 is displayed as 0, so the button
        // never asks for a negative payment. Without the order only the coupon label is updated.
        if (mOrder == null) {
            return;
        }
        nowPayMoney = mOrder.getOrder().getCostDifference(coupon != null ? coupon.getAmountValue() : 0);
        if (nowPayMoney <= 0) {
            nowPayMoney = 0;
        }
        // The button text is rebuilt from nowPayMoney after clamping.
        payView.setText(getString(R.string.order_calculate_pay_amount, CommonUtils.formatTwoDecimals(nowPayMoney)));
    }

    /**
     * get order information
     */
    private void getOrderInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        // The settle request carries the user id and this screen's order id, and its reply fills
        // the whole screen through bindData.
        params.put("orderID", orderID);

        // Only this request gets the LoadingController through postWithFallback; the pay calls use
        // plain post.
        NetworkClient.postWithFallback(helper, "https://carrental.example/api/order/settleRentOrder", params, new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void onEntity(OrderItemEntity entity) {
                // show
                helper.hideLoading();
                bindData(entity);
            }

            @Override
            public void onError(int errorType, String msg) {
                helper.hideLoading();
                DialogUtils.showToast(Act_PayTourDetail.this, msg);
            }

            @Override
            public Dialog getDialog() {
                // The shared LoadingDialog gets the default message for this request.
                loadingView.setMessage(getString(R.string.dialog_loading_default));
                return loadingView;
            }

        });
    }

    /**
     * Rent car pay
     */
    private void rentOrderPay() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("orderID", orderID);
        // An empty couponID is sent when no coupon is chosen.
        params.put("couponID", mCoupon != null ? mCoupon.getCouponId() : "");

        // A failure here only shows a toast and leaves the screen as it is.
        NetworkClient.post("https://carrental.example/api/order/rentOrderPay", params, new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void onEntity(OrderItemEntity entity) {
                // The server decides whether anything is owed. A free order skips the payment
                // popup and goes straight to the free-pay call and then the status check.
                // Free means the coupon and the wallet cover it all; the wallet pays on that call.
                if (entity.getOrder().isFree()) {
                    payFreeOrder();
                } else {
                    // PayPopup keeps part of this in static fields shared by every popup, so it is
                    // set again right before showing, after any other screen's popup.
                    HashMap<String, String> payParams = new HashMap<String, String>();
                    payParams.put("userID", CacheManager.getInstance().getUserID());
                    payParams.put("orderID", orderID);
                    payPopup.setAlipayUrl("https://carrental.example/api/pay/alipay/order");
                    payPopup.setWechatUrl("https://carrental.example/api/pay/wechat/order");
                    payPopup.setUnionPayUrl("https://carrental.example/api/pay/unionpay/order");
                    payPopup.setCheckUrl("https://carrental.example/api/order/getRentOrder");
                    // One map serves as both order params and pay params, and it holds only the
                    // user id and order id.
                    payPopup.setOrderParams(payParams);
                    payPopup.setPayParams(payParams);
                    // This activity receives the popup's results through the PayCallback methods
                    // below.
                    payPopup.setPayCallback(Act_PayTourDetail.this);
                    payPopup.setSuccessMessage(getString(R.string.toast_pay_success));
                    payPopup.setFailureMessage(getString(R.string.toast_pay_fail));
                    payPopup.setRechargeVisible(true);
                    payPopup.show();
                }
            }

            @Override
            public void onError(int errorType, String msg) {
                DialogUtils.showToast(Act_PayTourDetail.this, msg);
            }

            @Override
            public Dialog getDialog() {
                loadingView.setMessage(getString(R.string.dialog_loading_default));
                return loadingView;
            }

        });
    }

    private void payFreeOrder() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("orderID", orderID);

        // Any successful reply counts here; whether the order is paid is decided only by the
        // status check that follows.
        NetworkClient.post("https://carrental.example/api/pay/free/order", params, new ApiCallback<BaseEntity>(BaseEntity.class) {
            @Override
            public void onEntity(BaseEntity entity) {
                // The status is checked only after the free payment succeeds.
                recheckOrderStatus();
            }

            @Override
            public void onError(int errorType, String msg) {
                DialogUtils.showToast(Act_PayTourDetail.this, msg);
            }

            @Override
            public Dialog getDialog() {
                // A pay-specific message replaces the default while the free payment runs.
                loadingView.setMessage(getString(R.string.dialog_loading_pay));
                return loadingView;
            }
        });
    }

    private void recheckOrderStatus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("orderID", orderID);

        // Calls the same endpoint that the popup is given as its check URL.
        NetworkClient.post("https://carrental.example/api/order/getRentOrder", params, new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void onEntity(OrderItemEntity entity) {
                // Only status "199" is treated as paid. Any other status goes through this
                // callback's own onError with the pay-fail text, so server errors and unpaid
                // orders end in the same toast.
                if (handleEntity(entity)) {
                    DialogUtils.showToast(Act_PayTourDetail.this, R.string.toast_pay_success);
                    onPaySuccess();
                } else {// change to failure
                    onError(2, getString(R.string.toast_pay_fail));
                }
            }

            @Override
            public void onError(int errorType, String msg) {
                DialogUtils.showToast(Act_PayTourDetail.this, msg);
            }

            @Override
            public Dialog getDialog() {
                // The status check shows no dialog.
                return null;
            }
        });
    }

    /**
     * Only status "199" is treated as paid, after a channel as after the free-order call.
     */
    @Override
    public boolean handleEntity(OrderItemEntity entity) {
        // The status is read from the nested order of the reply.
        return "199".equals(entity.getOrder().getStatusCode());
    }

    @Override
    public Class getEntityClass() {
        // Reports OrderItemEntity, the type that handleEntity expects.
        return OrderItemEntity.class;
    }

    @Override
    public void onRetry() {
        // The coupon choice is reset as well, because bindData replaces mCoupon with the order's
        // coupon when the reply arrives.
        getOrderInfo();
    }

    /**
     * do Success when pay is over
     */
    @Override
    public void onPaySuccess() {
        // Refreshes the cached user info before leaving this screen.
        CacheManager.getInstance().refreshUserInfo(this, null);
        Bundle bdl = new Bundle();
        bdl.putString("order_id", orderID);
        // Unlike the list's route to this screen, only order_id is set and no key_is_from_list
        // extra.
        startActivity(new Intent(this, Act_MyTourDetail.class).putExtras(bdl));
        // finish removes the settlement screen, so going back from the detail does not return
        // here.
        finish();
    }
}
