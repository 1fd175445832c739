/*
 * Shows the wallet balance and the recharge amounts offered by the server, lets the user pick one,
 * and runs the payment for it. The offer list is fetched again on every onStart and drives both
 * the adapter and the last loaded RechargeEntity. The recharge button is enabled only while an
 * amount is selected. Paying takes two steps: createOrder posts the amount, and its response
 * supplies the order id that PayPopup needs before it is shown. PayPopup then reports back through
 * handleEntity and onPaySuccess.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.RechargeAdapter;
import com.ralsatia.ralsatia.bean.RechargeEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

public class Act_Recharge extends BaseActivity implements View.OnClickListener, PayPopup.PayCallback<RechargeEntity> {
	private LoadingController loadingContainer;

	private TextView titleView;
	private TextView balanceView;
	private TextView activityView;
	private GridView gridView;
	private TextView protocolView;
	private RadioButton agreeCheckBox;
	private View rechargeButton;

	private RechargeAdapter rechargeAdapter;
	private LoadingDialog loadingDialog;
	/**
	 * Configured once in initViews with its endpoints, callback and messages. Each order then
	 * gives it fresh order and pay parameters before show() is called.
	 */
	private PayPopup orderManager;

	/**
	 * The last loaded response. The fallback text in updateActivityText reads it when no amount is
	 * selected.
	 */
	private RechargeEntity rechargeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rechage);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, not only in onCreate, so the balance and offers reload each time
		// the screen becomes visible again.
		loadActivities();
	}

	/**
	 * Clears the adapter before refilling it, so offers from an earlier load never pile up.
	 */
	private void updateRechargeInfo(RechargeEntity rechargeInfo) {
		rechargeEntity = rechargeInfo;
		//更新余额
		rechargeAdapter.clear();
		try {
			// A wallet value that will not parse as a double falls into the catch below, which
			// shows a balance formatted from 0.0.
			String remain = CommonUtils.formatTwoDecimals(Double.parseDouble(rechargeInfo.getWallet()));
			balanceView.setText(getString(R.string.recharge_balance, remain));
		} catch (Exception e) {
			balanceView.setText(getString(R.string.recharge_balance, CommonUtils.formatTwoDecimals(0.0)));
		}
		//设置带选项
		rechargeAdapter.addAll(rechargeInfo.getRechargeList());
		// Re-evaluates the button and the offer text against whatever selection the adapter holds
		// after the refill.
		updateActivityText(rechargeAdapter.getSelectedItem());
	}

	@Override
	public void onClick(View v) {
		hideSystemKeyBoard(v);
		switch (v.getId()) {
			case R.id.checkbotton:
				// Agreement is tracked with the view's selected flag, not the radio button's
				// checked state. recharge() reads the same flag, and initViews starts it as
				// selected.
				v.setSelected(!v.isSelected());
				break;
			case R.id.top_title_back:
				finish();
				break;
			case R.id.btn_recharge:
				recharge();
				break;
		}
	}

	private void recharge() {
		if (!agreeCheckBox.isSelected()) {
			DialogUtils.showToast(this, R.string.recharge_warn_agree_protocol);
		} else {
			// getSelectedItem is only reached through the button, which updateActivityText enables
			// only while the adapter has a selection.
			createOrder(rechargeAdapter.getSelectedItem().getAmount());
		}
	}

	private void createOrder(String amount) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userID", CacheManager.getInstance().getUserID());
		map.put("amount", amount);
		NetworkClient.post("https://app.api.carshare.example/recharge/new/order", map,
				new ApiCallback<RechargeEntity>(RechargeEntity.class) {

					// The same order id goes out under two keys: "orderID" for the order
					// parameters and "rechargeOrderID" for the pay parameters. Both maps must be
					// set before show().
					@Override
					public void onEntity(RechargeEntity entity) {
						//设置获取orderID的参数
						HashMap<String, String> createMap = new HashMap<String, String>();
						createMap.put("userID", CacheManager.getInstance().getUserID());
						createMap.put("orderID", entity.getRechargeOrderID());
						orderManager.setOrderParams(createMap);
						//设置支付参数
						HashMap<String, String> payMap = new HashMap<String, String>();
						payMap.put("userID", CacheManager.getInstance().getUserID());
						payMap.put("rechargeOrderID", entity.getRechargeOrderID());
						orderManager.setPayParams(payMap);
						//显示支付弹窗
						orderManager.show();
					}

					@Override
					public void onError(int code, String message) {
						DialogUtils.showToast(Act_Recharge.this, message);
					}

					@Override
					public Dialog getDialog() {
						loadingDialog.setMessage(getString(R.string.dialog_loading_default));
						return loadingDialog;
					}
				});
	}

	private void initViews() {
		// A retry from the loading area simply repeats the offer request.
		loadingContainer = new LoadingController(this, findViewById(R.id.loading_container));
		loadingContainer.setRetryListener(new LoadingController.RetryListener() {
			@Override
			public void onRetry() {
				loadActivities();
			}
		});
		loadingDialog = new LoadingDialog(this);
		//初始化支付管理器
		orderManager = new PayPopup(this);
		orderManager.setAlipayUrl("https://app.api.carshare.example/recharge/alipay2/order");
		orderManager.setCheckUrl("https://app.api.carshare.example/recharge/info");
		orderManager.setWechatUrl("https://app.api.carshare.example/recharge/wechat2/order");
		orderManager.setUnionPayUrl("https://app.api.carshare.example/recharge/unionpay/order");
		orderManager.setPayCallback(this);
		orderManager.setSuccessMessage(getString(R.string.toast_recharge_success));
		orderManager.setFailureMessage(getString(R.string.toast_recharge_fail));
		//初始化标题内容
		titleView = (TextView) findViewById(R.id.top_title_title);
		titleView.setText(R.string.title_recharge);
		findViewById(R.id.top_title_back).setOnClickListener(this);
		balanceView = (TextView) findViewById(R.id.tv_recharge_balance);
		activityView = (TextView) findViewById(R.id.tv_recharge_activity);
		gridView = (GridView) findViewById(R.id.gridview_recharge);
		protocolView = (TextView) findViewById(R.id.tv_recharge_protocol);
		rechargeAdapter = new RechargeAdapter(Act_Recharge.this);
		gridView.setAdapter(rechargeAdapter);
		rechargeButton = findViewById(R.id.btn_recharge);
		rechargeButton.setOnClickListener(this);
		agreeCheckBox = (RadioButton) findViewById(R.id.checkbotton);
		agreeCheckBox.setSelected(true);
		agreeCheckBox.setOnClickListener(this);
		SpannableStringBuilder textBuilder = new SpannableStringBuilder(getString(R.string.recharge_protocol));
		// updateDrawState sets only the colour and skips the superclass call, so the link text
		// gets no underline.
		ClickableSpan span = new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.blue_login));
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Act_Recharge.this, Act_Web.class);
				intent.putExtra("key_url", "https://app.api.carshare.example/wap/activity/rechargeProtocol");
				Act_Recharge.this.startActivity(intent);
			}
		};
		// Characters 7 to 12 of the protocol string (end index 13 is exclusive) become the
		// clickable link. The other text stays plain.
		int start = 7;
		int length = 6;
		textBuilder.setSpan(span, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		protocolView.setText(textBuilder);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				rechargeAdapter.setSelectedPosition(position);
				updateActivityText(rechargeAdapter.getSelectedItem());
			}
		});
	}

	private void loadActivities() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userID", CacheManager.getInstance().getUserID());
		// Both the success path and the error path hide the loading area, so it never stays up
		// after a response.
		NetworkClient.postWithFallback(loadingContainer, "https://app.api.carshare.example/recharge/activity/list", map,
				new ApiCallback<RechargeEntity>(RechargeEntity.class) {
					@Override
					public void onEntity(RechargeEntity entity) {
						updateRechargeInfo(entity);
						loadingContainer.hideLoading();
					}

					@Override
					public void onError(int code, String message) {
						DialogUtils.showToast(Act_Recharge.this, message);
						loadingContainer.hideLoading();
					}

					@Override
					public Dialog getDialog() {
						loadingDialog.setMessage(getString(R.string.dialog_loading_default));
						return loadingDialog;
					}
				});
	}

	/**
	 * 更新activity内容
	 */
	private void updateActivityText(RechargeEntity.RechargeItemEntity rechargeEntity) {
		// Both a non-null item and an active adapter selection are needed. Otherwise the else
		// branch shows the default text and disables the button.
		if (rechargeEntity != null && rechargeAdapter.hasSelection()) {
			String amountString = rechargeEntity.getAmount();
			SpannableStringBuilder builder;
			if (rechargeEntity.getBonusAmount() != 0) {
				builder = new SpannableStringBuilder(
						getString(R.string.recharge_activity, amountString,
								rechargeEntity.getTotalAmount() + ""));
				int start = builder.toString().indexOf("得");
				if (start != -1) {
					AbsoluteSizeSpan span = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.large_text_size_20sp));
					// Enlarges the text from just after the first '得' up to, but not including,
					// the last character. If that character is absent, nothing here is enlarged.
					builder.setSpan(span, start + 1, builder.length() - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				builder = new SpannableStringBuilder(
						getString(R.string.recharge_no_activity, amountString));
			}
			// The amount is enlarged starting one character into the text, over exactly
			// amountString.length() characters. For an amount "100", characters 1 to 3 are
			// enlarged.
			int start = 1;
			int length = amountString.length();
			builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.large_text_size_20sp)), start, start + length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			activityView.setText(builder);
			//设置可用
			rechargeButton.setEnabled(true);
		} else {
			//默认值
			activityView.setText(
					this.rechargeEntity.hasActivity() ?
							this.rechargeEntity.getRechargeActivity() :
							getString(R.string.recharge_activity_default));
			//设置不可用
			rechargeButton.setEnabled(false);
		}
	}

	@Override
	public void onPaySuccess() {
		// Selection -1 plus a null item sends updateActivityText into its default branch, which
		// resets the text and disables the button after a payment.
		rechargeAdapter.setSelectedPosition(-1);
		updateActivityText((RechargeEntity.RechargeItemEntity) null);
	}

	@Override
	public boolean handleEntity(RechargeEntity entity) {
		// The payment outcome is read from the entity's own success flag.
		return entity.isRechargeSuccess();
	}

	@Override
	public Class getEntityClass() {
		return RechargeEntity.class;
	}
}
