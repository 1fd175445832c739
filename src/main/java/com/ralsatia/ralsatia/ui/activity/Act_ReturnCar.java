/*
 * Handles returning a rented car for the order whose ID arrives in the intent. A press on the
 * return button asks the location client for a single low-power fix. A successful fix triggers the
 * end-rental request, and a successful response opens the payment detail for the same order and
 * closes this screen with RESULT_OK. The location client is created in onCreate, stopped in onStop
 * and destroyed in onDestroy, so both lifecycle methods depend on onCreate having run it. Four
 * preview images are made square whenever window focus changes.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

/**
 * 还车界面
 */
public class Act_ReturnCar extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private String orderId;
    /**
     * Picture views whose height is set equal to their width in onWindowFocusChanged.
     */
    private View returnCarImage1, returnCarImage2, returnCarImage3, returnCarImage4;

    private LoadingDialog loadingDialog;

    /*****************
     * 定位
     *****************/
    public AMapLocationClient locationClient = null;
    private LatLng currentLatLng;
    /**
     * Called once per startLocation because the option asks for a single fix; error code 0 means
     * success, and any other code shows a toast and sends nothing, so the user must press the
     * button again.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location.getErrorCode() == 0) {
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                // The end-rental request waits on a fix, so a failed location stops the return.
                submitEndRental();
            } else {
                DialogUtils.showToast(Act_ReturnCar.this, R.string.tips_locate_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_return_car);
        // Handed to ApiCallback through getDialog for the end-rental request.
        loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_return_car));

        findViewById(R.id.btn_returncar).setOnClickListener(this);
        returnCarImage1 = findViewById(R.id.img_returncar1);
        returnCarImage2 = findViewById(R.id.img_returncar2);
        returnCarImage3 = findViewById(R.id.img_returncar3);
        returnCarImage4 = findViewById(R.id.img_returncar4);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_title_title);

        // loadOrder may call finish, but onCreate keeps running, so onRetry still creates the
        // location client that onStop and onDestroy dereference.
        loadOrder();

        onRetry();
    }

    private void onRetry() {
        /*****************
         * 定位
         *****************/
        locationClient = new AMapLocationClient(getApplicationContext());
        // The listener field is set when the activity object is built, so it is ready before any
        // startLocation.
        locationClient.setLocationListener(locationListener);

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位一次
        locationOption.setOnceLocation(true);
        // 设置定位网络超时
        locationOption.setHttpTimeOut(20000);
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Sets each image's height to its measured width so it shows as a square; the cast assumes
     * each image sits inside a LinearLayout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ((LinearLayout.LayoutParams) returnCarImage1.getLayoutParams()).height = returnCarImage1.getMeasuredWidth();
        ((LinearLayout.LayoutParams) returnCarImage2.getLayoutParams()).height = returnCarImage2.getMeasuredWidth();
        ((LinearLayout.LayoutParams) returnCarImage3.getLayoutParams()).height = returnCarImage3.getMeasuredWidth();
        ((LinearLayout.LayoutParams) returnCarImage4.getLayoutParams()).height = returnCarImage4.getMeasuredWidth();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending location request when the screen leaves view; onDestroy then releases
        // the client.
        locationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        locationClient.onDestroy();
        super.onDestroy();
    }

    private void loadOrder() {
        orderId = getIntent().getStringExtra("order_id");
        titleView.setText(R.string.title_return_car);

        // A missing or empty order ID closes the screen, since the end-rental request needs it.
        if (TextUtils.isEmpty(orderId)) finish();
    }

    /**
     * 结束租车
     */
    private void submitEndRental() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user ID is read from the cache without a login check.
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("orderID", orderId);

        NetworkClient.post("https://app.api.carrental.example/order/endRentalOrder", params, new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void onEntity(OrderItemEntity entity) {
                DialogUtils.showToast(Act_ReturnCar.this, R.string.toast_return_car_success);
                // Hands the same order ID to the payment detail screen.
                openPayDetail();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                DialogUtils.showToast(Act_ReturnCar.this, errMsg);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });

        // Starts the GPS service right after posting, without waiting for the response; the "8"
        // argument is passed as is.
        SendGPSService.start(this, "8");
    }

    private void openPayDetail() {
        Intent orderIntent = new Intent(this, Act_PayTourDetail.class);
        orderIntent.putExtra("order_id", orderId);
        startActivity(orderIntent);
        // RESULT_OK is set before finishing so the caller learns the car was returned.
        setResult(RESULT_OK);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_returncar:
                // Each press asks for a new single fix; the listener carries on from there.
                locationClient.startLocation();
                break;

            case R.id.top_title_back:
                finish();
                break;
        }
    }

}
