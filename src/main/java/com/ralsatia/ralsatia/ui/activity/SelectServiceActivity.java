/*
 * Shows one rental car's details and lets the user start renting it. onCreate binds the views and
 * builds both dialogs, then getData posts the rentalCarID extra, and setData fills the views and
 * keeps the returned car in result. The click handlers check result before they open the image
 * pager or the station map. Tapping use shows either the identity dialog or the start dialog,
 * depending on account state. Confirming the start dialog posts an order with the same rentalCarID
 * and opens the trip detail screen for the returned order ID, and the loading helper's refresh
 * callback reruns getData.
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

public class SelectServiceActivity extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {
    private LoadingHelper helper;
    private LoadingDialog loadingView;
    /**
     * Car from the last successful load. It stays null until setData runs, so image and location
     * taps do nothing before the data arrives.
     */
    private RentalCarEntity result;

    private ImageView topBackView;
    private TextView topTitleView;
    private TextView titleRight;

    private TextView carnoView;
    private TextView cartypeView;
    private TextView chargeView;
    private TextView statusView;
    private TextView sitsView;
    private TextView safeView;
    private ImageView carimageView;

    private RelativeLayout addressContainerView;
    private TextView addressView;

    private TextView daytimeView;
    private TextView daypriceView;
    private TextView nighttimeView;
    private TextView nightpriceView;

    private TextView useView;

    private AlertDialog startDialog;
    private AlertDialog authDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_service);

        initViews();
        getData();
    }


    private void initViews() {
        loadingView = new LoadingDialog(this);
        // The helper covers the loading container and calls onRefresh on this activity, which
        // reloads through getData.
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("车辆详情");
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
        addressView = (TextView) findViewById(R.id.service_locate);

        daytimeView = (TextView) findViewById(R.id.service_daytime);
        daypriceView = (TextView) findViewById(R.id.service_daytime_price);
        nighttimeView = (TextView) findViewById(R.id.service_night);
        nightpriceView = (TextView) findViewById(R.id.service_night_price);

        useView = (TextView) findViewById(R.id.service_use);

        carimageView.setOnClickListener(this);
        addressContainerView.setOnClickListener(this);
        useView.setOnClickListener(this);

        // Built once here. Its confirm button uses onDialogConfirmBtnClick, a field initialized
        // when the activity object is constructed, so it already exists at this point. The
        // negative listener is null, so cancelling only closes the dialog.
        startDialog=new AlertDialog.Builder(this).setMessage(getString(R.string.tips_startservice)).setCancelable(false).setPositiveButton("确认使用",onDialogConfirmBtnClick).setNegativeButton("一会再说",null).create();
        // The auth dialog reads the verification status now, so its text and target reflect the
        // status at the time the screen opened.
        authDialog=createAuthDialog();
    }

    private void getData() {
        HashMap<String,String> params=new HashMap<>();
        // The car ID comes only from the launching intent's rentalCarID extra, and the order
        // request reads the same extra again.
        params.put("rentalCarID",getIntent().getStringExtra("rentalCarID"));
        HttpRequestManager.postRequest(helper, "http://rental.example/api/rentalCar/choose",params,  new NetworkCallBack<RentalCarItemEntity>(RentalCarItemEntity.class) {
            @Override
            public void doSuccess(RentalCarItemEntity entity) {
                // Both callbacks hide the helper, so the loading container clears whether the
                // request succeeds or fails.
                helper.hide();
                setData(entity.getRentalCar());
            }

            @Override
            public void doFailure(String msg) {
                helper.hide();
                DialogToastUtils.showToast(SelectServiceActivity.this,msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });
    }

    private void setData(RentalCarEntity result) {
        this.result=result;
        carnoView.setText(result.getLicense());
        cartypeView.setText(result.getCarName());
        // Only status code 300 writes a label. Any other code leaves the status view with the text
        // the layout gave it.
        if("300".equals(result.getStatusCode())) {
            statusView.setText("可使用");
        }
        sitsView.setText(result.getCarSeat());
        chargeView.setText(result.getMileageText(this));
        safeView.setText(result.getCarBodyType());
        // Glide shows car_default while the image loads and also when it fails to load.
        Glide.with(this).load(result.getImage()).placeholder(R.drawable.car_default).error(R.drawable.car_default).into(carimageView);
        addressView.setText(result.getRentalStation().getStreet());
        daytimeView.setText(result.getFirstItemTitle());
        daypriceView.setText(result.getFirstItemSubtitle());
        nighttimeView.setText(result.getSecondItemTitle());
        nightpriceView.setText(result.getSecondItemSubtitle());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
                CommonUtils.showCallDialog(this);
                break;
            case R.id.service_image:
                // Opens the pager only when the car has loaded and its station has at least one
                // image. An empty list leaves the tap with no effect.
                if(null!=result&&result.getRentalStation().getImages().size()>0) {
                    Intent intent = new Intent(this, Act_ImagesPager.class);
                    intent.putStringArrayListExtra("images", result.getRentalStation().getImages());
                    startActivity(intent);
                }
                break;
            case R.id.service_locate_container:
                if(null!=result) {
                    Intent stationIntent = new Intent(this, MapRentsiteActivity.class);
                    stationIntent.putExtra("stationID", result.getRentalStation().getRentalStationID());
                    startActivity(stationIntent);
                }
                break;
            case R.id.service_use:
                // Acts only when checkLoginStatus returns false. An account that isAuthed reports
                // as not verified then gets the identity dialog, and a verified one gets the
                // confirmation dialog that leads to the order.
                if(!JumpControl.checkLoginStatus(this)) {
                    if(!AccountManager.getInstance().isAuthed()) {
                        authDialog.show();
                    }else{
                        startDialog.show();
                    }
                }
                break;
        }
    }
    private DialogInterface.OnClickListener onDialogConfirmBtnClick= new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // startDialog is non-null here because this listener only runs from that dialog's
            // button. Dismissing it closes the confirmation before the order request starts.
            startDialog.dismiss();
            HashMap<String,String> params=new HashMap<>();
            params.put("rentalCarID",getIntent().getStringExtra("rentalCarID"));
            params.put("userID", AccountManager.getInstance().getUserId());
            // Each order is sent with insurance fixed to true, and the user ID is read from the
            // account manager at the moment of confirming.
            params.put("insurance","true");
            HttpRequestManager.postRequest("http://rental.example/api/rentalCar/order",params,new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
                @Override
                public void doSuccess(OrderItemEntity entity) {
                    Bundle bundle=new Bundle();
                    // The order ID is converted with String.valueOf and handed over under order_id
                    // to the screen that JumpControl opens by name.
                    bundle.putString("order_id",String.valueOf(entity.getOrder().getOrderID()));
                    JumpControl.jumpActivityFromMainActivity(SelectServiceActivity.this, "TourDetailActivity", bundle);
                }

                @Override
                public void doFailure(String msg) {
                    DialogToastUtils.showToast(SelectServiceActivity.this,msg);
                }

                @Override
                public Dialog getDialog() {
                    return loadingView;
                }
            });
        }
    };

    private AlertDialog createAuthDialog() {
        // Status is read once and captured as final for the button listener, which passes the same
        // value to IdentityConfirmActivity.
        final String status= AccountManager.getInstance().getUserInfo().getAuthLicense().getStatusCode();
        String title;
        // "200": under review, "202": rejected, anything else: not yet submitted
        if("200".equals(status)) {
            title="您的认证信息暂未通过审核，现在要去查看最新认证结果吗?";
        }else if("202".equals(status)) {
            title="您的认证信息没有审核通过，请您完善信息。";
        }else{
            title ="租赁前请您认证身份信息。";
        }
        AlertDialog authDialog = new AlertDialog.Builder(this).setMessage(title).setCancelable(false).setNegativeButton("一会再说",null).
                setPositiveButton("200".equals(status)?"马上查看":("202".equals(status)?"马上完善":"马上认证"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(SelectServiceActivity.this,IdentityConfirmActivity.class);
                        intent.putExtra("status",status);
                        startActivity(intent);
                    }
                }).create();
        return authDialog;
    }

    @Override
    public void onRefresh() {
        getData();
    }
}
