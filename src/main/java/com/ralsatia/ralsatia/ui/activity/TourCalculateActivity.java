/*
 * Shows the settlement screen for one rental order and takes its payment. onCreate reads the order
 * id, posts it to the settlement endpoint, and bindData fills the labels; setCouponData then works
 * out the amount due. The pay button posts the chosen coupon to rentOrderPay. A free order goes to
 * payFreeOrder; any other order opens the payment popup, whose choice leads through getPayInfo to
 * the Alipay or WeChat SDK. A successful Alipay result and a successful free payment both end in
 * recheckOrderStatus, which accepts status "199" as paid and returns to MainActivity. Every
 * request sends the same orderID with the current user id.
 */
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
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.LoadingHelper;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.PayResult;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class TourCalculateActivity extends BaseActivity implements
		View.OnClickListener, LoadingHelper.LoadingListener {

	/**
	 * A Handler built without a Looper argument binds to the thread that constructs it, here the
	 * activity's main thread, so the Alipay worker thread in pay_Alipay can safely post UI work
	 * through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the Alipay result map from pay_Alipay; what 2 shows msg.obj appended
			// to a "check result" prefix in a toast.
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);

				payResult.parseResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The client-side 9000 is not treated as final; the server's order status
					// decides whether the payment counts.
					recheckOrderStatus();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						DialogToastUtils.showToast(TourCalculateActivity.this,
								"支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败
						DialogToastUtils.showToast(TourCalculateActivity.this,
								"支付失败");
					}
				}
				break;
			}
			case 2: {
				DialogToastUtils.showToast(TourCalculateActivity.this, "检查结果为："
						+ msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Dialog handed to the network layer by the getDialog of most requests here;
	 * recheckOrderStatus returns null instead.
	 */
	private LoadingDialog loadingView;
	/**
	 * Wraps loading_container and is passed only with the settlement request; its refresh callback
	 * re-runs that request through onRefresh.
	 */
	private LoadingHelper helper;

	private TextView topTitleView, toptitleRight;
	private ImageView topBackView;
	private TextView couponView, payView;
	private RelativeLayout couponContainerView;
	private TextView kiloView, kiloViewDecimal, longtimeView, feeintegerView,
			feefloatView, feeDetailView;
	private PopupWindow popupWindow;

	private TextView tv_carNo, tv_carType, tv_orderTime, tv_carLocation,
			tv_dayTime, tv_dayCost, tv_nightTime, tv_nightCost;
	/**
	 * One field reused for every label in bindData, each time with a fresh SpannableString.
	 */
	private SpannableString spanString;
	private OrderItemEntity mOrder;
	private CouponItem mCoupon;
	private String orderID;
	/**
	 * Public static copy of orderID, set in onCreate so other classes can read which order is
	 * being settled; tourCalculateActivity likewise holds the latest instance.
	 */
	public static String thisOrderId;
	/**
	 * Amount due, recalculated by setCouponData, clamped at zero and used only for the pay button
	 * text.
	 */
	private double nowPayMoney = 0;
	public static TourCalculateActivity tourCalculateActivity ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_calculate);

		initViews();

		// Records not-finished order status 2, the same value as
		// TourDetailActivity.ORDER_STATUS_USING.
		AccountManager.getInstance()
		.updateNotFinishOrderStatus(2);
		tourCalculateActivity=this;
		orderID = getIntent().getStringExtra("order_id");
		thisOrderId = orderID;
		// Must follow the assignment of orderID, because the request sends that field.
		getOrderInfo();
	}

	private void initViews() {
		loadingView = new LoadingDialog(this, "正在支付...");
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);

		topTitleView = (TextView) findViewById(R.id.top_title_title);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		toptitleRight = (TextView) findViewById(R.id.top_title_right);
		topTitleView.setText("租赁详情");
		toptitleRight.setBackgroundResource(R.drawable.icon_custom);
		toptitleRight.setVisibility(View.VISIBLE);

		tv_carNo = (TextView) findViewById(R.id.tv_tourcal_carno);
		tv_carType = (TextView) findViewById(R.id.tv_tourcal_cartype);
		tv_orderTime = (TextView) findViewById(R.id.tv_tourcal_ordertime);
		tv_carLocation = (TextView) findViewById(R.id.tv_tourcal_carlocation);
		tv_dayTime = (TextView) findViewById(R.id.tourdetail_costinfo_daytime);
		tv_dayCost = (TextView) findViewById(R.id.tourdetail_costinfo_daycost);
		tv_nightTime = (TextView) findViewById(R.id.tourdetail_costinfo_nighttime);
		tv_nightCost = (TextView) findViewById(R.id.tourdetail_costinfo_nightcost);

		kiloView = (TextView) findViewById(R.id.tourdetail_kilo);
		kiloViewDecimal = (TextView) findViewById(R.id.tourdetail_kilo_unit);
		longtimeView = (TextView) findViewById(R.id.tourdetail_time);
		feeintegerView = (TextView) findViewById(R.id.tourdetail_fee_integer);
		feefloatView = (TextView) findViewById(R.id.tourdetail_fee_float);
		feeDetailView = (TextView) findViewById(R.id.tourdetail_fee_unit);
		couponView = (TextView) findViewById(R.id.tourdetail_coupon);
		payView = (TextView) findViewById(R.id.tourcal_pay);
		couponContainerView = (RelativeLayout) findViewById(R.id.tourdetail_coupon_container);

		View popupView = getLayoutInflater().inflate(R.layout.popup_pay, null);
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A popup needs a background drawable for outside touches and the back key to dismiss it;
		// this one is translucent black.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Focusable lets the popup take key events, so back closes the popup before the activity.
		popupWindow.setFocusable(true);

		topBackView.setOnClickListener(this);
		toptitleRight.setOnClickListener(this);
		feeDetailView.setOnClickListener(this);
		couponContainerView.setOnClickListener(this);
		payView.setOnClickListener(this);
	}

	/**
	 * A null entity leaves the screen unchanged and mOrder null, so a later coupon selection only
	 * updates the coupon label. Each span starts at the prefix length (5 for five-character
	 * labels, 7 for seven-character ones), so only the value after the prefix is recoloured.
	 */
	private void bindData(OrderItemEntity orderItem) {
		if (orderItem != null) {
			mOrder = orderItem;
			OrderEntity order = mOrder.getOrder();
			// concat needs a non-null value; the span from 5 to the end colours just the plate
			// number black.
			String carNo = "车牌号码：".concat(order.getCarLicense());
			spanString = new SpannableString(carNo);
			spanString.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 5, carNo.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_carNo.setText(spanString);

			String carType = "车辆型号：".concat(order.getCarName());
			spanString = new SpannableString(carType);
			spanString.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 5, carType.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_carType.setText(spanString);

			String startime = "开始时间：".concat(order.getCreateTime());
			spanString = new SpannableString(startime);
			spanString.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 5, startime.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_orderTime.setText(spanString);

			tv_carLocation.setText(order.getPickUpStationAddress());

			// Offset 7 matches the seven-character label "日间用车时长：", so only the duration turns
			// blue.
			String dayTime = "日间用车时长：".concat(order.getFirstCostFen());
			spanString = new SpannableString(dayTime);
			spanString.setSpan(
					new ForegroundColorSpan(
							getResources().getColor(R.color.blue_main)), 7,
					dayTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_dayTime.setText(spanString);

			String nightTime = "夜间用车时长：".concat(order.getSecondCostFen());
			spanString = new SpannableString(nightTime);
			spanString.setSpan(
					new ForegroundColorSpan(
							getResources().getColor(R.color.blue_main)), 7,
					nightTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_nightTime.setText(spanString);

			// The cost labels use the same five-character prefix, so the red span starts at 5.
			String dayCost = "产生费用：".concat(order.getFirstCostAmount());
			spanString = new SpannableString(dayCost);
			spanString.setSpan(
					new ForegroundColorSpan(
							getResources().getColor(R.color.red_undeal)), 5,
					dayCost.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_dayCost.setText(spanString);

			String nightCost = "产生费用：".concat(order.getSecondCostAmount());
			spanString = new SpannableString(nightCost);
			spanString.setSpan(
					new ForegroundColorSpan(
							getResources().getColor(R.color.red_undeal)), 5,
					nightCost.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_nightCost.setText(spanString);

			// Mileage is blue when the order reports the car moved, grey otherwise.
			kiloView.setTextColor(getResources().getColor(
					order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
			kiloViewDecimal.setTextColor(getResources().getColor(
					order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
			kiloView.setText(order.getMileageInt());
			kiloViewDecimal.setText(order.getMileageDecimal());
			longtimeView.setText(order.getOffsetTime());
			feeintegerView.setText(order.getCostInt());
			feefloatView.setText(order.getCostDecimal());

			// The coupon from the settlement response is preselected; false makes a null coupon
			// read "暂无可用" rather than "不使用".
			mCoupon = mOrder.getCoupon();
			setCouponData(mCoupon, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_right:
			CommonUtils.showCallDialog(this);
			break;
		// Request code 1 is the one onActivityResult checks for the returned coupon.
		case R.id.tourdetail_coupon_container: {
			Intent couponIntent = new Intent(this, CouponListActivity.class);
			couponIntent.putExtra("isSelectMode", true);
			couponIntent.putExtra("key_order_id", orderID);
			// The list opens in selection mode for this order; its choice comes back as the
			// "coupon" extra.
			startActivityForResult(couponIntent, 1);
			break;
		}
		case R.id.tourcal_pay:
			rentOrderPay();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection keeps the previous coupon; RESULT_OK with no data clears it, and
		// the label reads "不使用".
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mCoupon = data != null ? (CouponItem) data
					.getSerializableExtra("coupon") : null;
			setCouponData(mCoupon, true);
		}
	}

	/**
	 * Without mOrder only the coupon label is updated. Both callers pass mCoupon, so the argument
	 * and the field are the same object.
	 */
	private void setCouponData(CouponItem coupon, boolean isAfterSelect) {
		// The label takes two decimals from formatAmount; the amount due follows only when an
		// order is loaded.
		if (coupon != null) {
			couponView.setText("-" + mCoupon.formatAmount(2));
		} else {
			couponView.setText(isAfterSelect ? "不使用" : "暂无可用");
		}
		couponView.setTextColor(getResources().getColor(
				coupon != null ? R.color.blue_main : R.color.black));

		if (mOrder == null) {
			return;
		}
		// The coupon amount, or 0 without one, goes to getCostDifference. Example: a result of
		// -5.0 is clamped to 0, and the button reads "实付款0.0元", since a double concatenates with
		// its decimal part.
		nowPayMoney = mOrder.getOrder().getCostDifference(
				coupon != null ? coupon.getAmountValue() : 0);
		if (nowPayMoney < 0) {
			nowPayMoney = 0;
		}
		payView.setText("实付款" + nowPayMoney + "元");
	}

	/**
	 * Success and failure both hide the loading container; onRefresh calls this again to retry.
	 */
	private void getOrderInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderID);
		HttpRequestManager.postRequest(helper, "https://api.carrental.example/api/order/settleRentOrder",
				params, new NetworkCallBack<OrderItemEntity>(
						OrderItemEntity.class) {

					@Override
					public void doSuccess(OrderItemEntity entity) {
						helper.hide();
						bindData(entity);
					}

					@Override
					public void doFailure(String msg) {
						helper.hide();
						DialogToastUtils.showToast(TourCalculateActivity.this,
								msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}

	private void rentOrderPay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderID);
		// Without a coupon an empty couponID is sent rather than leaving the key out.
		params.put("couponID", mCoupon != null ? mCoupon.getCouponId() : "");
		HttpRequestManager.postRequest("https://api.carrental.example/api/order/rentOrderPay", params,
				new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {

					@Override
					public void doSuccess(OrderItemEntity entity) {
						// The server's reply decides the path: a free order skips the popup and is
						// paid through payFreeOrder; otherwise the method popup opens at the
						// bottom of the window, anchored on payView.
						if (entity.getOrder().isFree()) {
							payFreeOrder();
						} else {
							popupWindow.showAtLocation(payView, Gravity.BOTTOM,
									0, 0);
						}
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(TourCalculateActivity.this,
								msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}

	/**
	 * Confirms a zero-cost payment on the server, then reuses the same status recheck as a paid
	 * order.
	 */
	private void payFreeOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderID);
		HttpRequestManager.postRequest("https://api.carrental.example/api/pay/free/order", params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class) {

					@Override
					public void doSuccess(BaseEntity entity) {
						recheckOrderStatus();
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(TourCalculateActivity.this,
								msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}

	/**
	 * viewId chooses both the endpoint and the SDK. Any id other than the Alipay button posts to
	 * the WeChat endpoint, but doSuccess acts only on the two button ids, so any other id gets no
	 * SDK call.
	 */
	private void getPayInfo(final int viewId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderID);
		HttpRequestManager
				.postRequest(
						viewId == R.id.btn_popup_alipay ? "https://api.carrental.example/api/pay/alipay/order"
								: "https://api.carrental.example/api/pay/wechat/order",
						params,
						new NetworkCallBack<PayEntity>(PayEntity.class) {

							@Override
							public void doSuccess(PayEntity entity) {
								switch (viewId) {
								case R.id.btn_popup_alipay:
									pay_Alipay(entity.getAliPayData());
									break;
								case R.id.btn_popup_wechat:
									pay_Wechat(entity.getWxPayData());
									break;
								}
							}

							@Override
							public void doFailure(String msg) {
								DialogToastUtils.showToast(
										TourCalculateActivity.this, msg);
							}

							@Override
							public Dialog getDialog() {
								return loadingView;
							}
						});
	}

	/**
	 * Asks the server for the order after payment; only status "199" counts as paid, and anything
	 * else is reported as a failure.
	 */
	private void recheckOrderStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderID);
		HttpRequestManager.postRequest("https://api.carrental.example/api/order/getRentOrder",
				params, new NetworkCallBack<OrderItemEntity>(
						OrderItemEntity.class) {

					@Override
					public void doSuccess(OrderItemEntity entity) {
						if ("199".equals(entity.getOrder().getStatusCode())) {
							DialogToastUtils.showToast(
									TourCalculateActivity.this, "支付成功");
							onPaySuccess();
						} else {
							// Reuses this callback's own failure handler, so a non-199 status
							// shows a "支付失败" toast just as a network failure would.
							doFailure("支付失败");
						}
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(TourCalculateActivity.this,
								msg);
					}

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	/**
	 * Closes the popup first, then requests payment data for the clicked button's id.
	 */
	public void onPayPopupViewClick(View v) {
		popupWindow.dismiss();
		getPayInfo(v.getId());
	}

	private void pay_Alipay(PayEntity.AliPayData data) {
		// The server's order string gets the quoted signature and an RSA sign_type appended before
		// it reaches the SDK.
		final String payInfo = data.alipayString + "&sign=\"" + data.sign
				+ "\"&sign_type=\"RSA\"";

		// payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands its
		// result back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(TourCalculateActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);

				// what 1 is the case mHandler parses as a PayResult. The result map is the
				// payload.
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

	private void pay_Wechat(PayEntity.WXPayData data) {
		// Registers the app id from the server data, then sends a PayReq filled field by field
		// from the same data; sendReq returns without waiting for the payment result.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		PayReq req = new PayReq();
		msgApi.registerApp(data.appid);
		req.appId = data.appid;
		req.partnerId = data.partnerid;
		req.prepayId = data.prepayid;
		req.packageValue = data.packages;
		req.nonceStr = data.noncestr;
		req.timeStamp = data.timestamp;
		req.sign = data.paySign;
		msgApi.sendReq(req);
	}

	// 加载框刷新
	@Override
	public void onRefresh() {
		// Retry from the loading container repeats the settlement fetch.
		getOrderInfo();
	}

	public void onPaySuccess() {
		// Refreshes the account data, then FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity
		// to the front and clears the activities above it; finish closes this screen as well.
		AccountManager.getInstance().updateUserInfo(null,null);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
