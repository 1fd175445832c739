/*
 * Rental confirmation screen. It loads one rental car by the "rentalCarID" extra, shows its
 * details and prices, and lets the user place an order. initViews runs before getData because the
 * request uses the LoadingHelper and the views it sets up. A successful load stores the car in
 * result, which the click handlers need. It also sets returnStationID to the pickup station. When
 * the trip does not end at the pickup point, the user can choose a different return station on the
 * map screen; the choice comes back through onActivityResult and replaces that ID. The confirm
 * dialog then posts the order with whichever return station is current.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.RentalCarItemEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.LoadingHelper;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class Act_StartTour extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {

    // data
    private boolean isOriginPlace = true; // 默认是原地
    private String rentalCarID;

    // 视图控件
    private LoadingDialog loadingView;
    /**
     * Wraps the loading_container view; its refresh callback is this activity's onRefresh, which
     * reloads the car.
     */
    private LoadingHelper helper;

    private TextView topTitleView;
    private TextView titleRight;
    private ImageView topBackView;
    private TextView carnoView;
    private TextView cartypeView;
    private TextView chargeView;
    private TextView statusView;
    private TextView sitsView;
    private TextView safeView;
    private ImageView carimageView;
    private RelativeLayout addressContainerView;
    private TextView addressPromptView;
    private TextView addressView;
    private TextView daytimeView;
    private TextView daypriceView;
    private TextView nighttimeView;
    private TextView nightpriceView;
    private TextView useView;
    private TextView tvPriceInfo;// 费用明细
    private TextView tvPriceInfoTitle;
    private RelativeLayout returnPlaceContainer;// 还车点箱子
    private TextView tvReturnPlace;// 还车点
    /**
     * Kept in a field so a new tap can dismiss a still-showing dialog before a fresh one is built.
     */
    private AlertDialog startDialog;
    /**
     * 网络请求返回的数据
     */
    private RentalCarEntity result;
    /**
     * 还车点stationID
     */
    private String returnStationID;
    /**
     * 还车点详细地址
     */
    private String returnStationAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_service);
        initViews();
        getData();
    }

    private void initViews() {
        isOriginPlace = getIntent().getBooleanExtra("isOriginPlace", true);

        rentalCarID = getIntent().getStringExtra("rentalCarID");

        // Created without text; each request's getDialog sets its own message, because the load
        // and the order share this instance.
        loadingView = new LoadingDialog(this);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText(R.string.title_rental_confirm);
        topBackView.setOnClickListener(this);

        titleRight = (TextView) findViewById(R.id.top_title_right);
        titleRight.setBackgroundResource(R.drawable.icon_custom);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setOnClickListener(this);

        carnoView = (TextView) findViewById(R.id.service_carno);
        cartypeView = (TextView) findViewById(R.id.service_cartype);
        chargeView = (TextView) findViewById(R.id.service_charge);
        statusView = (TextView) findViewById(R.id.service_status);
        sitsView = (TextView) findViewById(R.id.service_sits);
        safeView = (TextView) findViewById(R.id.service_safe);
        carimageView = (ImageView) findViewById(R.id.service_image);
        addressContainerView = (RelativeLayout) findViewById(R.id.service_locate_container);
        addressPromptView = (TextView) findViewById(R.id.service_locate_prompt);
        addressView = (TextView) findViewById(R.id.service_locate);
        daytimeView = (TextView) findViewById(R.id.service_daytime);
        daypriceView = (TextView) findViewById(R.id.service_daytime_price);
        nighttimeView = (TextView) findViewById(R.id.service_night);
        nightpriceView = (TextView) findViewById(R.id.service_night_price);
        useView = (TextView) findViewById(R.id.service_use);
        tvPriceInfo = (TextView) findViewById(R.id.service_price_custom);// 费用明细
        tvPriceInfoTitle = (TextView) findViewById(R.id.service_priceinfotitle);// 费用明细title
        returnPlaceContainer = (RelativeLayout) findViewById(R.id.service_return_container);// 还车点
        tvReturnPlace = (TextView) findViewById(R.id.service_return);// 还车点
        // Runs before the branch below. For same-place return, the branch below keeps the row
        // hidden.
        updateReturnPlace("");

        carimageView.setOnClickListener(this);
        addressContainerView.setOnClickListener(this);
        useView.setOnClickListener(this);
        // 异地还车，需要动态添加还车点箱子
        if (!isOriginPlace) {
            returnPlaceContainer.setVisibility(View.VISIBLE);
            returnPlaceContainer.setOnClickListener(this);
            addressPromptView.setText(getResources().getString(R.string.car_address_with_colon));
        } else {
            // 同地还车
            returnPlaceContainer.setVisibility(View.GONE);
            addressPromptView.setText(getResources().getString(R.string.car_return_address_same));
        }

    }

    /**
     * 获取数据
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rentalCarID", rentalCarID);

        // This overload also receives the LoadingHelper, which covers the content area while the
        // car loads.
        HttpRequestManager.postRequest(helper, "https://rental-api.example/api/rentalCar/choose", params,
                new NetworkCallBack<RentalCarItemEntity>(RentalCarItemEntity.class) {

                    @Override
                    public void doSuccess(RentalCarItemEntity result) {
                        // The helper is hidden on both success and failure, so the page is never
                        // left covered after a reply.
                        helper.hide();
                        setData(result.getRentalCar());
                    }

                    @Override
                    public void doFailure(int errorType, String message) {
                        helper.hide();
                        DialogToastUtils.showToast(Act_StartTour.this, message);
                    }

                    @Override
                    public Dialog getDialog() {
                        // The text is reset here because the order request sets a different
                        // message on the same dialog.
                        loadingView.setMsgText(getString(R.string.dialog_loading_default));
                        return loadingView;
                    }
                });
    }

    /**
     * 填充数据
     */
    private void setData(RentalCarEntity result) {
        this.result = result;
        // Defaults the return station to the pickup station; see returnStationID.
        returnStationID = result.getRentalStation().getRentalStationID();// 获取还车站点的ID

        tvPriceInfo.setText(result.getRentalPriceText());
        carnoView.setText(result.getLicense());
        // The heading is the fixed fee label followed directly by the server's discount text, with
        // no separator added.
        tvPriceInfoTitle.setText(getString(R.string.fee_description) + result.getDiscountText());
        cartypeView.setText(result.getCarName());
        // The status label is only changed for code "300"; any other code leaves the text from the
        // layout.
        if ("300".equals(result.getStatusCode())) {
            statusView.setText(R.string.car_status_can_use);
        }
        sitsView.setText(result.getCarSeat());
        chargeView.setText(result.getMileageText(this));

        safeView.setText(result.getCarBodyType());
        Glide.with(this).load(result.getImage()).placeholder(R.drawable.car_default)
                .error(R.drawable.car_default).into(carimageView);

        addressView.setText(result.getRentalStation().getStreet());
        daytimeView.setText(result.getFirstItemTitle());
        daypriceView.setText(result.getFirstItemSubtitle());
        nighttimeView.setText(result.getSecondItemTitle());
        nightpriceView.setText(result.getSecondItemSubtitle());
        // Fills the return row with the pickup street as its first value. For same-place return,
        // updateReturnPlace keeps the row hidden instead.
        updateReturnPlace(result.getRentalStation().getStreet());

    }

    /**
     * 更新还车点
     */
    public void updateReturnPlace(String stationName) {
        // Visibility is set on every call, so any call re-applies the same/different place rule as
        // well as the text.
        if (isOriginPlace) {
            returnPlaceContainer.setVisibility(View.GONE);
        } else {
            returnPlaceContainer.setVisibility(View.VISIBLE);
            tvReturnPlace.setText(stationName);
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
            case R.id.service_image:
                // result is null until the first successful load. The pager shows the car's
                // station photos.
                if (result != null && result.getRentalStation().getImages().size() > 0) {
                    Intent intent = new Intent(this, Act_ImagesPager.class);
                    intent.putStringArrayListExtra("images", result.getRentalStation().getImages());
                    startActivity(intent);
                }
                break;
            case R.id.service_locate_container:
                if (result != null) {
                    Intent intent = new Intent(this, Act_StationMap.class);
                    intent.putExtra("stationID", result.getRentalStation().getRentalStationID());
                    // The pickup map is always opened with isOriginPlace true. Its title depends
                    // on whether the station itself allows return at the pickup place.
                    intent.putExtra("isOriginPlace", true);
                    intent.putExtra(
                            "title",
                            result.getRentalStation().isReturnOriginPlace() ? getResources()
                                    .getString(R.string.title_pickremotemap) : getResources()
                                    .getString(R.string.title_pickmap));
                    startActivity(intent);
                }
                break;
            case R.id.service_return_container:// 还车点选择界面
                if (result != null) {
                    Intent intent = new Intent(this, Act_StationMap.class);
                    intent.putExtra("stationID", returnStationID);
                    intent.putExtra("isOriginPlace", false);
                    // The picker receives the current return station and the pickup station, and
                    // uses request code 0, which onActivityResult matches.
                    intent.putExtra("pickupStationID", result.getRentalStation().getRentalStationID());
                    intent.putExtra("title", getResources().getString(R.string.title_remotemap));
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.service_use:
                // Goes on only when checkLoginStatus returns false. Account info is refreshed
                // first, and the confirm dialog is built only in the callback for a correct
                // account status.
                if (!JumpControl.checkLoginStatus(this)) {
                    AccountManager.getInstance().updateUserInfo(this,
                            new AccountManager.ActionAfterUpdateUserInfo() {

                                @Override
                                public void doIfAccountStatusCorrect() {
                                    if (startDialog != null && startDialog.isShowing()) {
                                        startDialog.dismiss();
                                    }

                                    // The message depends on whether the refreshed user has free
                                    // cancellations left; the number 2 is passed as the format
                                    // argument of either string.
                                    startDialog = new AlertDialog.Builder(Act_StartTour.this)
                                            .setMessage(
                                                    getString(AccountManager.getInstance()
                                                            .getUserInfo().canFreeCancelCount() ? R.string.tips_startservice
                                                            : R.string.tips_start_service_without_free,
                                                            2))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.tips_btn_confirm_use,
                                                    onDialogConfirmBtnClick)
                                            .setNegativeButton(R.string.tips_btn_latter, null)
                                            .create();
                                    startDialog.show();
                                }

                                @Override
                                public void doFailure() {
                                }
                            });
                }// 检查登录状态
                break;
        }
    }

    /**
     * Confirm action of the start dialog; it places the order and, on success, routes to the trip
     * detail screen.
     */
    private DialogInterface.OnClickListener onDialogConfirmBtnClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            HashMap<String, String> params = new HashMap<String, String>();
            // The car ID is read again from the intent; it is the same extra stored in
            // rentalCarID.
            params.put("rentalCarID", getIntent().getStringExtra("rentalCarID"));
            params.put("userID", AccountManager.getInstance().getUserId());
            // Always sends the insurance flag as "true"; nothing on this screen changes it.
            params.put("insurance", "true");
            // Either the pickup station from the loaded car or the one chosen on the map screen.
            params.put("returnStationID", returnStationID);

            HttpRequestManager.postRequest("https://rental-api.example/api/rentalCar/order", params,
                    new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {

                        @Override
                        public void doSuccess(OrderItemEntity result) {
                            Bundle bundle = new Bundle();
                            // The order ID for the next screen comes from the server reply,
                            // converted with String.valueOf.
                            bundle.putString("order_id",
                                    String.valueOf(result.getOrder().getOrderID()));
                            JumpControl.jumpActivityFromMainActivity(Act_StartTour.this,
                                    "TourDetailActivity", bundle);
                        }

                        @Override
                        public void doFailure(int errorType, String message) {
                            DialogToastUtils.showToast(Act_StartTour.this, message);
                        }

                        @Override
                        public Dialog getDialog() {
                            loadingView
                                    .setMsgText(getString(R.string.dialog_loading_check_car_status));
                            return loadingView;
                        }
                    });

        }
    };

    /**
     * 构造 证照提示Dialog
     */
    private AlertDialog createAuthDialog() {
        AlertDialog result = null;
        UserInfoEntity.User userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            final String status = userInfo.getAuthLicense().getStatusCode();
            int msgRid;
            if ("200".equals(status)) {
                msgRid = R.string.tips_before_rental_identity_unconfirm;
            } else if ("202".equals(status)) {
                msgRid = R.string.tips_before_rental_identity_confirm_fail;// 失败
            } else if ("203".equals(status)) {
                msgRid = R.string.tips_before_rental_identity_confirm_expire;// 过期
            } else {
                msgRid = R.string.tips_before_rental_identity_confirming;
            }

            result = new AlertDialog.Builder(this).setMessage(msgRid).setCancelable(false)
                    .setNegativeButton(R.string.tips_btn_latter, null)
                    .setPositiveButton(!"200".equals(status) && !"203".equals(status)
                            ? "202".equals(status) ? R.string.tips_btn_improve : R.string.tips_btn_check
                            : R.string.tips_btn_identify, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Act_StartTour.this, Act_IdAuth.class);
                            intent.putExtra("status", status);
                            startActivity(intent);
                        }
                    }).create();
        }
        return result;
    }

    /**
     * Called by the LoadingHelper when the user asks to retry, and repeats the initial load.
     */
    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当从还车点界面返回的时候
        if (requestCode == 0 && resultCode == RESULT_OK) {
            returnStationID = data.getStringExtra("returnStationID");
            returnStationAddress = data.getStringExtra("returnStationAddress");
            // Shows the chosen address in place of the pickup street that setData put there.
            tvReturnPlace.setText(returnStationAddress);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
