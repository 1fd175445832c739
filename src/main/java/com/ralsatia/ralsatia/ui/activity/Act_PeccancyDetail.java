/*
 * Shows one illegal record, fetched by the id passed in the launching Intent, together with the
 * rental order it belongs to. onCreate sets up the views in initViews, then fetchDetail posts the
 * id and hands the result to showRecord, which fills the record fields, greys them once the record
 * is handled and passes the order to showOrder. Tapping the order row rotates an arrow and, when
 * the rotation ends, shows or hides the order details. A call button opens a service-call dialog,
 * and the loading container's retry re-runs fetchDetail.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.IllegalRecordItem;
import com.ralsatia.ralsatia.bean.IllegalRecordItemEntity;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.ViewOrderItem;

import java.util.HashMap;

public class Act_PeccancyDetail extends BaseActivity implements View.OnClickListener, LoadingController.RetryListener{
	private TextView titleView;
    private ViewOrderItem recordItemView;
    private TextView placeView;
    private TextView actionView;
    private TextView handleMethodView;
    private TextView placeNameView;
    private TextView actionNameView;
    private TextView timeNameView;
    private TextView timeView;
    private TextView takeCarTimeView;
    private TextView takeCarStationView;
    private TextView returnCarTimeView;
    private TextView returnCarStationView;
    private View handleMethodLine;
    private View detailLayout;
    private View arrowView;
	private LoadingController loadingHelper;
	private LoadingDialog loadingDialog;
	/**
	 * Read from the "id" extra in initViews and sent with every fetchDetail call, including
	 * retries.
	 */
	private String recordId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_illegal_detail);
		// initViews reads recordId and creates loadingHelper, both of which fetchDetail needs, so
		// it must run first.
		initViews();
		fetchDetail();
	}
	
	private void initViews() {
		recordId = getIntent().getStringExtra("id");
        loadingDialog = new LoadingDialog(this);
		loadingHelper = new LoadingController(this,findViewById(R.id.loading_container));
		loadingHelper.setRetryListener(this);
		titleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(this);
        findViewById(R.id.btn_callservice).setOnClickListener(this);
        titleView.setText(R.string.title_peccancy_detail);
        recordItemView = (ViewOrderItem) findViewById(R.id.view_IllegalInfo);
        placeView = (TextView) findViewById(R.id.tv_illegal_place);
        placeNameView = (TextView) findViewById(R.id.tv_illegal_place_name);
        timeNameView = (TextView) findViewById(R.id.tv_illegal_time_name);
        timeView = (TextView) findViewById(R.id.tv_illegal_time);
        actionView = (TextView) findViewById(R.id.tv_illegal_action);
        actionNameView = (TextView) findViewById(R.id.tv_illegal_action_name);
        handleMethodView = (TextView) findViewById(R.id.tv_illegal_handlemethod);
        handleMethodLine = findViewById(R.id.line_handlemethod);
        takeCarTimeView = (TextView) findViewById(R.id.tv_takecar_time);
        takeCarStationView = (TextView) findViewById(R.id.tv_takecar_station);
        returnCarTimeView = (TextView) findViewById(R.id.tv_returncar_time);
        returnCarStationView = (TextView) findViewById(R.id.tv_returncar_station);
        findViewById(R.id.layout_order).setOnClickListener(this);
        detailLayout = findViewById(R.id.layout_orderdetail);
        arrowView = findViewById(R.id.img_arrow);
	}

    /**
     * Posts the user id and record id. Success hides the loading view and draws the record;
     * failure hides it and toasts the server message. The loading dialog reaches NetworkClient
     * through getDialog.
     */
    private void fetchDetail(){
        HashMap<String, String> params = new HashMap<>();
		params.put("userID", CacheManager.getInstance().getUserID());
        params.put("illegalRecordID",recordId);
        NetworkClient.post(loadingHelper, "https://api.carshare.example/illegalRecord/show",params,new ApiCallback<IllegalRecordItemEntity>(IllegalRecordItemEntity.class) {
            @Override
            public void onEntity(IllegalRecordItemEntity entity) {
				loadingHelper.hideLoading();
                showRecord(entity.getIllegalRecord());
            }

            @Override
            public void onError(int errResCode, String message) {
				loadingHelper.hideLoading();
                DialogUtils.showToast(Act_PeccancyDetail.this,message);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;			}
        });
    }

    /**
     * Fills the pick-up and return time and station rows; a record without an order leaves them as
     * laid out.
     */
    private void showOrder(OrderEntity entity){
        if(entity != null){
            takeCarTimeView.setText(entity.getUseTime());
            takeCarStationView.setText(entity.getPickUpStationAddress());
            returnCarTimeView.setText(entity.getEndTime());
            returnCarStationView.setText(entity.getReturnStationAddress());
        }
    }

    /**
     * A null record changes nothing on screen.
     */
    protected void showRecord(IllegalRecordItem item){
        if (item != null) {
            recordItemView.bind(true,item);
            // Handled records hide the handling method row and its divider; unhandled ones show
            // both.
            handleMethodLine.setVisibility( item.isHandled() ? View.GONE:View.VISIBLE);
            handleMethodView.setVisibility(item.isHandled() ? View.GONE:View.VISIBLE);
            handleMethodView.setText(item.getHandleText());
            placeView.setText(item.getIllegalPlace());
            timeView.setText(item.getIllegalTime());
            actionView.setText(item.getIllegalReason());
            // Handled records mute every pair: labels go from gray_new_version2 to gray_handle,
            // and values go from black to gray_new_version2.
            actionNameView.setTextColor(getResources().getColor(item.isHandled() ? R.color.gray_handle : R.color.gray_new_version2));
            actionView.setTextColor(getResources().getColor(item.isHandled() ? R.color.gray_new_version2 : R.color.black));
            placeNameView.setTextColor(getResources().getColor(item.isHandled() ? R.color.gray_handle : R.color.gray_new_version2));
            placeView.setTextColor(getResources().getColor(item.isHandled() ? R.color.gray_new_version2 : R.color.black));
            timeNameView.setTextColor(getResources().getColor(item.isHandled() ? R.color.gray_handle : R.color.gray_new_version2));
            timeView.setTextColor(getResources().getColor(item.isHandled() ? R.color.gray_new_version2 : R.color.black));
            showOrder(item.getOrder());
        }
    }

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_title_back:
				finish();
				break;
            case R.id.layout_order:
                // The toggle follows the detail layout's current visibility, which changes only
                // when a rotation finishes.
                if(detailLayout.isShown()){
                    collapseDetail();
                }else{
                    expandDetail();
                }
                break;
            case R.id.btn_callservice:
                CommonUtils.showCallDialog(this);
                break;
			default:
				break;
		}
	}

    /**
     * Rotates the arrow from 0 to 180 degrees about its centre over 500 ms and shows the detail
     * layout only after the rotation ends.
     */
    private void expandDetail() {
        // Cancels any rotation still running so the new one starts from its own start angle.
        arrowView.clearAnimation();
        RotateAnimation animation = new RotateAnimation(0f,180f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(500l);
        // Keeps the arrow at its end angle after the animation instead of letting it snap back.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowView.startAnimation(animation);
    }

    /**
     * Reverse of expandDetail: rotates the arrow back from 180 to 0 degrees and, once the rotation
     * ends, hides the details with GONE so their space is released.
     */
    private void collapseDetail(){
        arrowView.clearAnimation();
        RotateAnimation animation = new RotateAnimation(180f,0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(500l);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowView.startAnimation(animation);
    }

    @Override
    public void onRetry() {
        // Retry repeats the same request with the same recordId.
        fetchDetail();
    }
}
