/*
 * Shows one payment fetched by its id and, while it is unpaid, offers a pay button that opens a
 * PayPopup. onCreate sets up the views and the popup, then loadData reads the id from the
 * launching Intent, gives the popup two parameter maps and calls fetchDetails, whose response
 * bindPayment draws. The popup calls back through getEntityClass for the type to parse,
 * handleEntity for whether the parsed payment is paid, and onPaySuccess, which reloads the details
 * so the screen switches to the paid layout. The loading container's retry also re-runs
 * fetchDetails.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.PaymentListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

/**
 * Shows one payment and lets the user pay it through PayPopup, which calls back into
 * handleEntity, onPaySuccess and getEntityClass.
 */
public class Act_PaymentDetail extends BaseActivity implements View.OnClickListener, LoadingController.RetryListener, PayPopup.PayCallback<PaymentListEntity.PaymentEntity>{

	/**
	 * Intent extra key under which launchers such as the payment list pass the payment order id.
	 */
	public static String paymentIdKey = "key_payment_id";
    private LoadingController loadingHelper;
    private TextView titleView;
    private TextView timeView;
    private TextView statusView;
    private TextView typeView;
    private TextView amountView;
    private TextView reasonView;
    private TextView payTimeView;
    private View reasonLayout;
    private View payTimeLayout;
    private TextView payAmountView;
    private View payLayout;
    private LoadingDialog loadingDialog;

    /**
     * Created and given its endpoints in initViews, given its request parameters in loadData, and
     * opened by the pay button.
     */
    private PayPopup paymentHelper;

    /**
     * Read from the Intent in loadData and sent with every detail request, including retries and
     * reloads after payment.
     */
    private String paymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paymentdetail);
        // initViews must run before loadData, because loadData writes parameters into
        // paymentHelper, which initViews creates.
        initViews();
		loadData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title_title);
        titleView.setText(R.string.title_payment_detail);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        loadingHelper = new LoadingController(this,findViewById(R.id.loading_container));
        loadingHelper.setRetryListener(this);
        loadingDialog = new LoadingDialog(this);
        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_status);
        typeView = (TextView) findViewById(R.id.tv_type);
        amountView = (TextView) findViewById(R.id.tv_amount);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        payTimeView = (TextView) findViewById(R.id.tv_pay_time);
        reasonLayout = findViewById(R.id.layout_reason);
        payTimeLayout = findViewById(R.id.layout_pay_time);
        payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
        payLayout = findViewById(R.id.layout_pay);
        findViewById(R.id.btn_pay).setOnClickListener(this);
		paymentHelper = new PayPopup(this);
		// The popup gets one order endpoint per channel plus a check endpoint, which is the same
		// details endpoint fetchDetails posts to.
		paymentHelper.setAlipayUrl("https://api.carshare.example/payment/alipay/order");
		paymentHelper.setCheckUrl("https://api.carshare.example/payment/details");
		paymentHelper.setWechatUrl("https://api.carshare.example/payment/wechat/order");
		paymentHelper.setUnionPayUrl("https://api.carshare.example/payment/unionpay/order");
		// Registering this activity lets the popup ask for the entity class and paid state and
		// report success back.
		paymentHelper.setPayCallback(this);
        paymentHelper.setSuccessMessage(getString(R.string.toast_payment_success));
        paymentHelper.setFailureMessage(getString(R.string.toast_payment_fail));
    }

	private void loadData() {
		paymentId = getIntent().getStringExtra(paymentIdKey);
		// A missing or empty id asks the activity to finish.
		if (TextUtils.isEmpty(paymentId)) {
			finish();
		}
		// The order parameters key the id as orderID, while the pay parameters and fetchDetails
		// key the same id as paymentID; a new map is built so the popup holds two separate maps.
		HashMap<String,String> params = new HashMap<>();
		params.put("userID",CacheManager.getInstance().getUserID());
		params.put("orderID", paymentId);
		paymentHelper.setOrderParams(params);
		params = new HashMap<>();
		params.put("userID",CacheManager.getInstance().getUserID());
		params.put("paymentID", paymentId);
		paymentHelper.setPayParams(params);
		fetchDetails();
	}

	/**
	 * A null entity leaves every view unchanged. Paid payments show their pay time and hide the
	 * pay bar with INVISIBLE, which keeps its space; unpaid ones drop the pay time row with GONE
	 * and show the bar with the amount highlighted.
	 */
	private void bindPayment( PaymentListEntity.PaymentEntity entity) {
		if (entity != null) {
			timeView.setText(entity.getCreateTime());
			SpannableStringBuilder builder = new SpannableStringBuilder(entity.getStatusText(this));
			// The whole status text is gray when paid and dark red when unpaid.
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(entity.isPaid() ? R.color.gray_new_version2 : R.color.red_drak_version2)),0,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			statusView.setText(builder);
			typeView.setText(entity.getKind());
			amountView.setText(entity.getAmountWithUnit());
			// The reason row is removed with GONE when there is no reason text.
			if (TextUtils.isEmpty(entity.getReason())) {
				reasonLayout.setVisibility(View.GONE);
			} else {
				reasonView.setText(entity.getReason());
				reasonLayout.setVisibility(View.VISIBLE);
			}
			if (entity.isPaid()) {
				payTimeView.setText(entity.getPayTime());
				payTimeLayout.setVisibility(View.VISIBLE);
				payLayout.setVisibility(View.INVISIBLE);
			} else {
				payTimeLayout.setVisibility(View.GONE);
				String amount = entity.getFormattedAmount();
				builder = new SpannableStringBuilder(getString(R.string.payment_amount_buttom,amount));
				// highlight the amount inside the formatted text
				int start = builder.toString().indexOf(amount);
				// When the amount is not found, the spans start at index 0. With amount "30.00"
				// found at index 4, both spans cover characters 4 to 9.
				if(start == -1) start = 0;
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_undeal)),start,start + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.more_large_text_size_23sp)),start,start + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				payAmountView.setText(builder);
				payLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns whether the payment wrapped inside the parsed entity is paid, reaching it through
	 * getPayment as fetchDetails does.
	 */
	@Override
	public boolean handleEntity(PaymentListEntity.PaymentEntity entity) {
		return entity.getPayment().isPaid();
	}

	/**
	 * The popup parses its response into the same PaymentEntity type as the details request.
	 */
	@Override
	public Class getEntityClass() {
		return PaymentListEntity.PaymentEntity.class;
	}

	/**
	 * Re-fetching after payment lets bindPayment redraw the screen in the paid state.
	 */
	@Override
	public void onPaySuccess() {
		fetchDetails();
	}

	/**
	 * Called from loadData, onRetry and onPaySuccess. Posts the user id and payment id. On success
	 * the wrapped payment is bound and the loading view hidden; on error the server message is
	 * toasted and the loading view hidden. loadingDialog reaches NetworkClient through getDialog.
	 */
	protected void fetchDetails(){
		HashMap<String,String> params = new HashMap<>();
		params.put("userID",CacheManager.getInstance().getUserID());
		params.put("paymentID", paymentId);
		NetworkClient.post(loadingHelper,"https://api.carshare.example/payment/details", params, new ApiCallback<PaymentListEntity.PaymentEntity>(PaymentListEntity.PaymentEntity.class) {
            @Override
            public void onEntity(PaymentListEntity.PaymentEntity entity) {
                // The response entity wraps the payment, so its inner payment is what gets bound.
                bindPayment(entity.getPayment());
                loadingHelper.hideLoading();
            }

            @Override
            public void onError(int errResCode, String message) {
                DialogUtils.showToast(Act_PaymentDetail.this, message);
                loadingHelper.hideLoading();
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    @Override
    public void onRetry() {
        fetchDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.btn_pay:
                // The popup sends the order and pay parameters set in loadData.
                paymentHelper.show();
                break;
            default:
                break;
        }
    }
}
