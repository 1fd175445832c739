package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CouponItem;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.bean.PayEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.LoadingHelper;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.CommonUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;
import com.ralsatia.ralsatia.utils.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * Settlement screen for a rental order. It loads the order named by the "order_id" extra, lets the
 * user pick a coupon, pays with a free-order call, Alipay or WeChat, checks the final order
 * status, and then opens the finish screen.
 */
public class Act_TourCalculate extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {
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
    private SpannableString spanString;

    private TextView getCartimeView;
    private TextView returnCarView;
    private TextView kiloView;
    private TextView kiloViewDecimal;
    private TextView longtimeView;
    private TextView feeintegerView;
    private TextView feefloatView;
    private TextView feeDetailView;
    private TextView payView;
    private TextView couponView;

    private RelativeLayout couponContainerView;
    private LoadingDialog loadingView;
    public static Act_TourCalculate tourCalculateActivity;
    private LoadingHelper helper;
    private OrderItemEntity mOrder;
    private CouponItem mCoupon;
    private double nowPayMoney = 0;
    private String orderID;
    public static String thisOrderId;
    private PopupWindow popupWindow;
    private boolean isOriginPlace = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_calculate);
        orderID = getIntent().getStringExtra("order_id");
        // Static copy of the order id; each new instance of this screen overwrites it.
        thisOrderId=orderID;
        initViews();
        // Runs on every creation, before the order request, so it does not depend on whether
        // loading the order succeeds.
        AccountManager.getInstance().updateNotFinishOrderStatus(2);
        tourCalculateActivity = this;
        getOrderInfo();
    }

    /**
     * Created as a field, so it is built on the main thread when the activity is constructed;
     * handleMessage therefore runs on the UI thread, which is what lets the Alipay worker thread
     * post its result here for toasts and the follow-up status request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        //获取支付宝最终支付结果
                        recheckOrderStatus();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        DialogToastUtils.showToast(Act_TourCalculate.this, R.string.toast_getting_pay_result);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        DialogToastUtils.showToast(Act_TourCalculate.this, R.string.toast_pay_fail);
                    }
                    break;
                }
                case 2: {
                    DialogToastUtils.showToast(Act_TourCalculate.this, getString(R.string.toast_check_pay_result) + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * find views
     */
    private void initViews() {
        loadingView = new LoadingDialog(this);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        toptitleRight = (TextView) findViewById(R.id.top_title_right);
        topTitleView.setText(R.string.title_rental_detail);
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
        couponView = (TextView) findViewById(R.id.tourdetail_coupon);
        payView = (TextView) findViewById(R.id.tourcal_pay);
        couponContainerView = (RelativeLayout) findViewById(R.id.tourdetail_coupon_container);

        View contentView = getLayoutInflater().inflate(R.layout.popup_pay, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background before touches outside it or the back key can dismiss
        // it on older platform versions. This color is nearly transparent, so the dimming comes
        // from the window alpha instead.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0b000000));
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = Act_TourCalculate.this.getWindow().getAttributes();
                lp.alpha = 1f;
                Act_TourCalculate.this.getWindow().setAttributes(lp);
            }
        });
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
        if (entity == null) {
            return;
        }
        mOrder = entity;

        OrderEntity order = mOrder.getOrder();
        String orderCarNo = getString(R.string.car_license_with_colon).concat(order.getCarLicense());
        spanString = new SpannableString(orderCarNo);
        // The color span always starts at index 5, so the first five characters keep the default
        // color and the rest turn black. Text shorter than five characters would make setSpan
        // throw IndexOutOfBoundsException; the same rule applies to the spans below.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 5, orderCarNo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carNo.setText(spanString);

        String orderCarType = getString(R.string.car_type_with_colon).concat(order.getCarName());
        spanString = new SpannableString(orderCarType);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 5, orderCarType.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carType.setText(spanString);

        String orderStarTime = getString(R.string.create_order_time_with_colon).concat(order.getCreateTime());
        spanString = new SpannableString(orderStarTime);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 5, orderStarTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_orderTime.setText(spanString);

        tv_carLocation.setText(order.getPickUpRentalStationAddress());

        spanString = new SpannableString(order.getDayCostTime());
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 5, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_dayTime.setText(spanString);

        spanString = new SpannableString(order.getNightCostTime());
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 5, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_nightTime.setText(spanString);

        spanString = new SpannableString(order.getDayCostPrice(this));
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)), 5, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_dayCost.setText(spanString);

        spanString = new SpannableString(order.getNightCostPrice(this));
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)), 5, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_nightCost.setText(spanString);

        getCartimeView.setText(order.getUseTime());
        returnCarView.setText(order.getEndTime());

        // Mileage digits are blue only when the order reports the car as moved, otherwise gray.
        kiloView.setTextColor(getResources().getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
        kiloViewDecimal.setTextColor(getResources().getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
        kiloView.setText(order.getMileageInt());
        kiloViewDecimal.setText(order.getMileageDecimal());

        longtimeView.setText(order.getOffsetTime());
        feeintegerView.setText(order.getCostInt());
        feefloatView.setText(order.getCostDecimal());

        tv_returnPlace.setText(order.getReturnRentalAddress());
        // On first load the coupon comes from the server order. hasAvailableCoupon is false here,
        // so when none is given the label reads "no coupon" rather than "don't use coupon".
        mCoupon = mOrder.getAbleCoupon();
        setCouponData(mCoupon, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
               CommonUtils.callCustomerServicePhone(Act_TourCalculate.this);
                break;
            case R.id.tourdetail_coupon_container:
                Intent couponIntent = new Intent(this, Act_CouponList.class);
                couponIntent.putExtra("coupon", mCoupon);
                couponIntent.putExtra("isSelectMode", true);
                couponIntent.putExtra("key_order_id", orderID);
                // Request code 1 is the one onActivityResult checks. The current coupon and order
                // id are sent so the list can show the current choice for this order.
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
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A missing result intent clears the coupon. The "don't use coupon" text appears only
            // when the list screen reports that usable coupons exist.
            mCoupon = data != null ? (CouponItem) data.getSerializableExtra("coupon") : null;
            setCouponData(mCoupon, data != null && data.getBooleanExtra("key_has_avalable_coupon", false));
        }
    }

    private void setCouponData(CouponItem coupon, boolean hasAvailableCoupon) {
        if (coupon != null) {
            // Both callers pass mCoupon, so this reads the same object as the coupon parameter.
            couponView.setText(mCoupon.getAmountString(0));
        } else {
            couponView.setText(hasAvailableCoupon ? R.string.order_calculate_dont_use_coupon : R.string.order_calculate_no_coupon);
        }
        couponView.setTextColor(getResources().getColor(coupon != null ? R.color.blue_main : R.color.black));

        // The payable amount is recomputed on every coupon change, with 0 passed when no coupon is
        // chosen. A negative result is shown as zero, e.g. -20.0 is displayed as 0, so the button
        // never asks for a negative payment.
        nowPayMoney = mOrder.getOrder().getRealPayment(coupon != null ? coupon.getAmountDouble() : 0);
        if (nowPayMoney <= 0) {
            nowPayMoney = 0;
        }
        payView.setText(getString(R.string.order_calculate_pay_amount, CommonUtils.moneyformat(nowPayMoney)));
    }

    /**
     * get order information
     */
    private void getOrderInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderID);

        // Only this request passes the loading helper, so the full-screen loading container and
        // its refresh callback apply to loading the order, not to the payment calls.
        HttpRequestManager.postRequest(helper, "https://carrental.example/api/order/settleRentOrder", params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity entity) {
                // show
                helper.hide();
                isOriginPlace = entity.getOrder().isOriginPlace();
                bindData(entity);
            }

            @Override
            public void doFailure(int errorType, String msg) {
                helper.hide();
                DialogToastUtils.showToast(Act_TourCalculate.this, msg);
            }

            @Override
            public Dialog getDialog() {
                loadingView.setMsgText(getString(R.string.dialog_loading_default));
                return loadingView;
            }

        });
    }

    /**
     * Rent car pay
     */
    private void rentOrderPay() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderID);
        // An empty couponID means the order is paid without a coupon.
        params.put("couponID", mCoupon != null ? mCoupon.getCouponID() : "");

        HttpRequestManager.postRequest("https://carrental.example/api/order/rentOrderPay", params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity entity) {
                // The server decides whether anything is owed. A free order skips the payment
                // popup and goes straight to the free-pay call and then the status check.
                if (entity.getOrder().isFreeOrder()) {
                    payFreeOrder();
                } else {
                    // The window is dimmed to 0.8 while the popup is open; the dismiss listener
                    // set in initViews brings it back to 1, whichever way the popup closes.
                    popupWindow.showAtLocation(payView, Gravity.BOTTOM, 0, 0);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.8f;
                    getWindow().setAttributes(lp);
                }
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_TourCalculate.this, msg);
            }

            @Override
            public Dialog getDialog() {
                loadingView.setMsgText(getString(R.string.dialog_loading_default));
                return loadingView;
            }

        });
    }

    private void payFreeOrder() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderID);

        HttpRequestManager.postRequest("https://carrental.example/api/pay/free/order", params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                recheckOrderStatus();
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_TourCalculate.this, msg);
            }

            @Override
            public Dialog getDialog() {
                loadingView.setMsgText(getString(R.string.dialog_loading_pay));
                return loadingView;
            }
        });
    }

    /**
     * Rent pay wechat pay | alipay
     */
    private void getPayInfo(final int viewId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderID);

        // Only the Alipay button id selects the Alipay endpoint; any other id uses the WeChat
        // endpoint. In doSuccess, ids other than the two buttons do nothing.
        HttpRequestManager.postRequest(viewId == R.id.btn_popup_alipay ? "https://carrental.example/api/pay/alipay/order" : "https://carrental.example/api/pay/wechat/order", params, new NetworkCallBack<PayEntity>(PayEntity.class) {
            @Override
            public void doSuccess(PayEntity entity) {
                switch (viewId) {
                    case R.id.btn_popup_alipay:
                        pay_Alipay(entity.getAliPayData());
                        break;
                    case R.id.btn_popup_wechat:
                        pay_Wechat(entity.getWXPayData());
                        break;
                }
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_TourCalculate.this, msg);
            }

            @Override
            public Dialog getDialog() {
                loadingView.setMsgText(getString(R.string.dialog_loading_pay));
                return loadingView;
            }

        });
    }

    private void recheckOrderStatus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderID);

        HttpRequestManager.postRequest("https://carrental.example/api/order/getRentOrder", params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity entity) {
                // Only status "199" is treated as paid. Any other status goes through this
                // callback's own doFailure with the pay-fail text, so server errors and unpaid
                // orders end in the same toast.
                if ("199".equals(entity.getOrder().getStatus())) {
                    DialogToastUtils.showToast(Act_TourCalculate.this, R.string.toast_pay_success);
                    onPaySuccess();
                } else {// change to failure
                    doFailure(2, getString(R.string.toast_pay_fail));
                }
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_TourCalculate.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    /**
     * 支付弹框
     *
     * @param view
     */
    public void onPayPopupViewClick(View view) {
        // Dismissing first restores the window alpha before any request starts. Cancel only closes
        // the popup; every other button id is passed on as the payment method.
        popupWindow.dismiss();
        if (view.getId() != R.id.btn_popup_cancel) {
            getPayInfo(view.getId());
        }
    }

    /**
     * the pay way in Alipay
     */
    private void pay_Alipay(final PayEntity.AliPayData aliPayData) {
        // The signed order string comes first, then the quoted sign and sign_type, in that order,
        // as the string handed to PayTask.
        String payInfo = aliPayData.alipayString + "&sign=\"" + aliPayData.sign + "\"&sign_type=\"RSA\"";
        final String payInfo_inWhile = payInfo;
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread; its result
        // string is handed back through mHandler instead of touching views from this thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(Act_TourCalculate.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo_inWhile);

                // what = 1 is the code that handleMessage treats as an Alipay result; a different
                // value would be ignored or shown as a check-result toast.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * the pay way in wechat
     */
    private void pay_Wechat(final PayEntity.WXPayData wxPayData) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

        PayReq req = new PayReq();

        // 微信分配的公众账号ID
        msgApi.registerApp(wxPayData.appid);
        req.appId = wxPayData.appid;
        req.partnerId = wxPayData.partnerid;
        req.prepayId = wxPayData.prepayid;
        req.packageValue = wxPayData.packages;
        req.nonceStr = wxPayData.noncestr;
        req.timeStamp = wxPayData.timestamp;
        req.sign = wxPayData.paySign;

        msgApi.sendReq(req);
    }

    @Override
    public void onRefresh() {
        getOrderInfo();
    }

    /**
     * do Success when pay is over
     */
    public void onPaySuccess() {
        // Account info is updated before leaving this screen, which is reached only after the
        // status check reports the order as paid.
        AccountManager.getInstance().updateUserInfo(null, null);
        Bundle bdl = new Bundle();
        bdl.putString("order_id", orderID);
        JumpControl.jumpActivityFromMainActivity(Act_TourCalculate.this,
                "TourFinishActivity", bdl);
    }
}
