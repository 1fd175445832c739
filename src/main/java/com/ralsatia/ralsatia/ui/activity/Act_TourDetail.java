/*
 * Shows one rental order by asking the server for it every minute while the activity is started,
 * and picks the screen from the returned status code. onStart shows the loading dialog and posts a
 * self-rescheduling runnable that calls loadOrder; onStop removes that runnable. Status "101" puts
 * the unpaid fragment in the content area and "102" puts the finished fragment there, and each is
 * given the fresh order on every poll. "103" and any other status open another activity with the
 * same order id and finish this one.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.ui.fragment.FinishedTourFragment;
import com.ralsatia.ralsatia.ui.fragment.UnpaidTourFragment;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

/**
 * 根据订单状态，决定自己的展示
 */
public class Act_TourDetail extends BaseActivity {
	
	/**
	 * Intent extra key read in onCreate and reused unchanged as the argument key for the unpaid
	 * fragment.
	 */
	public static String keyShowRetalcarTips = "key_show_retalcar_tips";
	
	/**
	 * Comes from the "order_id" extra; while it is null the poll keeps rescheduling but sends no
	 * request.
	 */
	private String orderId;
	
	/**
	 * Both fragments are created once and reused, so the isVisible checks below test the same
	 * instances on every poll.
	 */
	private UnpaidTourFragment unpaidFragment;
	private FinishedTourFragment finishedFragment;
	
	private OrderEntity order;
	private LoadingDialog loadingDialog;
	private boolean showRetalcarTips = false;
	
	/**
	 * Created with the activity on the main thread, so the poll runnable and its reschedules run
	 * there.
	 */
	private Handler handler = new Handler();
	private Runnable refreshRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tourdetail);
		Navigator.clearCurrentFlag();
		orderId = this.getIntent().getStringExtra("order_id");
		showRetalcarTips = getIntent().getBooleanExtra(keyShowRetalcarTips, false);
		
		// update user info when open tour detail
		CacheManager.getInstance().refreshUserInfo(this, null);
		
		loadingDialog = new LoadingDialog(this);
		unpaidFragment = new UnpaidTourFragment();
		finishedFragment = new FinishedTourFragment();
	}
	
	/**
	 * Shows the loading dialog only when it is not already showing, so repeated calls still leave
	 * one dialog.
	 */
	public void onRetry() {
		if(null != loadingDialog && !loadingDialog.isShowing())
			loadingDialog.show();
	}
	public void hideLoading() {
		if(null != loadingDialog && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	@Override
	protected void onStart() {
		super.onStart();
		onRetry();
		// reload the order now and then every minute
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				if(null != orderId){
					loadOrder();
				}
				handler.postDelayed(this, 60 * 1000);
			}
		};
		handler.post(refreshRunnable);
	}

	private void showUnpaidFragment() {
		// A fragment that is already visible is not replaced again, so a poll that returns the
		// same status only refreshes its order.
		if(!unpaidFragment.isVisible()){
			Bundle args = new Bundle();
			args.putBoolean(keyShowRetalcarTips, showRetalcarTips);
			unpaidFragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.layout_content, unpaidFragment);
			// commit() would throw if a poll result arrives after the activity state was saved;
			// this variant does not throw.
			ft.commitAllowingStateLoss();
		}
	}
	
	private void showFinishedFragment() {
		if(!finishedFragment.isVisible()){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.layout_content, finishedFragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	public void loadOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", CacheManager.getInstance().getUserID());
		params.put("orderID", orderId);

		NetworkClient.post("https://app.rental.example/order/getRentOrder", params, new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {

			@Override
			public void onEntity(OrderItemEntity entity) {
				order = entity.getOrder();
				// A null status code matches none of the constants and falls through to the last
				// branch.
				if("101".equals(order.getStatusCode())) {
					showUnpaidFragment();
					unpaidFragment.setOrder(order);
				} else if("102".equals(order.getStatusCode())) {
					showFinishedFragment();
					finishedFragment.setOrder(order);
				} else if("103".equals(order.getStatusCode())) {
					openPayTourDetail();
					CacheManager.getInstance().refreshUserInfo(Act_TourDetail.this, null);
				} else {
					openMyTourDetail();
				}
			}
			
			@Override
			public void onError(int status, String desc) {
				// An error hides the dialog and toasts the message, and the poll keeps running.
				hideLoading();
				DialogUtils.showToast(Act_TourDetail.this, desc);
			}
			
			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}

	public void openPayTourDetail(){
		Intent intent = new Intent(this, Act_PayTourDetail.class);
		intent.putExtra("order_id", orderId);

		startActivity(intent);
		// finish removes this screen, so back does not return to it.
		finish();
	}

	public void openMyTourDetail(){
		Intent intent = new Intent(this, Act_MyTourDetail.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("key_is_from_list", false);

		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops pending polls; a request that was already sent can still call back after this.
		handler.removeCallbacks(refreshRunnable);
	}
	
	@Override
	public void onBackPressed() {
		// While the finished fragment is visible, back is swallowed until that fragment reports
		// its door tips as hidden.
		if(finishedFragment.isVisible()) {
			if(!finishedFragment.isActionDoorTipsHidden())
				return;
		}
		super.onBackPressed();
	}
}
