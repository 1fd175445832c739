/*
 * Return-confirmation screen for a rental. It takes an order ID from the "order_id" extra. A
 * confirm tap posts the user ID, the order ID and a fixed charging-pile ID to the end-order
 * endpoint. On success it shows a toast and routes through JumpControl to the trip settlement
 * screen. The top-right icon opens the shared call dialog.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class Act_ReturnCheck extends BaseActivity implements View.OnClickListener {

    private TextView topTitleView;
    private ImageView topBackView;
    private View topRightView;
    private LoadingDialog loadingView;
    private String orderID;
    /**
     * Only its click is wired here, and that triggers endRentalOrder.
     */
    private TextView tv_backCarConfirm; // 还车按钮
    /**
     * Found in initViews, but nothing here sets its image or state.
     */
    private ImageView iv_lockImage; // 车锁是否锁

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retritcheck_main);
        // Read before initViews so the value is ready before any click can reach endRentalOrder.
        orderID = getIntent().getStringExtra("order_id");
        initViews();
    }

    private void initViews() {

        loadingView = new LoadingDialog(this, getString(R.string.dialog_loading_return_car));
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topRightView = findViewById(R.id.top_title_right);
        topTitleView.setText(R.string.title_retrit_check);
        topBackView.setOnClickListener(this);
        // The right-hand title slot is hidden by default in the shared header, so it is made
        // visible and given the custom-service icon here.
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setBackgroundResource(R.drawable.icon_custom);
        topRightView.setOnClickListener(this);

        tv_backCarConfirm = (TextView) findViewById(R.id.retritcheck_backcar);
        tv_backCarConfirm.setOnClickListener(this);

        iv_lockImage = (ImageView) findViewById(R.id.iv_retritcheck_lock);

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
            case R.id.retritcheck_backcar:
                endRentalOrder();
                break;
        }
    }

    /**
     * 还车确认
     */
    private void endRentalOrder() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderID);
        // Sent as a fixed value, not taken from the order or the screen.
        params.put("chargingPileID", "888");

        HttpRequestManager.postRequest("https://rental-api.example/api/order/endRentalOrder", params,
                new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
                    @Override
                    public void doSuccess(OrderItemEntity result) {
                        DialogToastUtils.showToast(Act_ReturnCheck.this,
                                R.string.toast_return_car_success);
                        Bundle bundle = new Bundle();
                        // The next screen gets the order ID from the server reply rather than the
                        // one from the intent, converted with String.valueOf.
                        bundle.putString("order_id", String.valueOf(result.getOrder().getOrderID()));
                        // Navigation goes through JumpControl with a screen name string and a
                        // bundle rather than an explicit Intent.
                        JumpControl.jumpActivityFromMainActivity(Act_ReturnCheck.this, "TourCalculateActivity",
                                bundle);
                    }

                    @Override
                    public void doFailure(int errorType, String message) {
                        DialogToastUtils.showToast(Act_ReturnCheck.this, message);
                    }

                    @Override
                    public Dialog getDialog() {
                        // Reuses the dialog built in initViews, which already carries the
                        // return-car loading text.
                        return loadingView;
                    }
                });

    }

}
