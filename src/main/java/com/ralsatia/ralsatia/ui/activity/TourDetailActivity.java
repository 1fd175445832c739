/*
 * Shows a rental order's details and picks the fragment from whether the order has a use time.
 * onStart fetches the order again each time the screen becomes visible. An empty use time shows
 * PrepareRentalCarFragment, otherwise MyTourDetailFragment, and the fragment is swapped only when
 * that derived status changes. The status lives in a static field shared by all instances;
 * onCreate resets it to -1, and static methods let other classes set and query it.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.fragment.MyTourDetailFragment;
import com.ralsatia.ralsatia.ui.fragment.PrepareRentalCarFragment;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class TourDetailActivity extends BaseActivity {
	private TextView tv_title,tv_titleRight;
	private ImageView iv_titleLeft;
	private ProgressDialog progressDialog ;

	private OrderEntity order;
	private String orderId;
	private AlertDialog backKeyDialog;
	/**
	 * The two values mOrderStatus takes from the fetched order; -1 means no fragment has been
	 * chosen yet.
	 */
	public static final int ORDER_STATUS_NOT_USE=1;
	public static final int ORDER_STATUS_USING=2;
	/**
	 * Static, so it outlives this instance and is shared with callers of updateOrderStatus and
	 * isUsingCar.
	 */
	private static int mOrderStatus;

	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.showCallDialog(TourDetailActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tourdetailactivity);

		AccountManager.getInstance()
		.updateNotFinishOrderStatus(ORDER_STATUS_NOT_USE);
		orderId = getIntent().getStringExtra("order_id");
		// The reset makes the first fetch always differ from the stored status; otherwise a value
		// left by an earlier instance could suppress the first fragment.
		mOrderStatus=-1;
		initView();
	}
	@Override protected void onStart() {
		super.onStart();
		// Without an order id no fetch runs and the content area stays empty.
		if(orderId!=null){
			getOrder();
		}
	}

	private void initView(){
		tv_title=(TextView) findViewById(R.id.top_title_title);
		iv_titleLeft=(ImageView) findViewById(R.id.top_title_back);
		tv_titleRight=(TextView)findViewById(R.id.top_title_right);

		tv_title.setText("租赁详情");
		iv_titleLeft.setVisibility(View.INVISIBLE);
		tv_titleRight.setBackgroundResource(R.drawable.icon_custom);
		tv_titleRight.setVisibility(View.VISIBLE);
		tv_titleRight.setOnClickListener(onClickListener);

		progressDialog= new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(false);
	}

	public void getOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID",orderId );
		HttpRequestManager.postRequest("https://api.carrental.example/api/order/getRentOrder", params,
				new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {

					@Override
					public void doSuccess(OrderItemEntity entity) {
						order=entity.getOrder();
						int orderStatus;
						// isEmpty treats both null and "" as not yet in use.
						if(TextUtils.isEmpty(order.getUseTime())){
							orderStatus=ORDER_STATUS_NOT_USE;
						}else{
							orderStatus=ORDER_STATUS_USING;
						}
						// A fragment is added only when the derived status changes, so repeated
						// onStart fetches do not stack duplicates. replace removes any fragment
						// already in the container.
						if(mOrderStatus!=orderStatus){
							mOrderStatus=orderStatus;
							if(TextUtils.isEmpty(order.getUseTime())){
								getSupportFragmentManager().beginTransaction().replace(R.id.layout_tourdetail_conten,
												PrepareRentalCarFragment.newInstance(order)).commit();
							}else{
								getSupportFragmentManager().beginTransaction().replace(R.id.layout_tourdetail_conten,
												MyTourDetailFragment.newInstance(order)).commit();
							}
						}
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(
								TourDetailActivity.this, msg);
					}

					@Override
					public Dialog getDialog() {
						return progressDialog;
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 11100 closes this screen; other results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11100:
				finish();
				break;
			}
		}
	}

	/**
	 * Writes the shared status directly: a value that differs from the next derived status makes
	 * the next fetch swap the fragment, and an equal value suppresses the swap.
	 */
	public static void updateOrderStatus(int orderStatus) {
		mOrderStatus=orderStatus;
	}

	/**
	 * True only when the last recorded status is ORDER_STATUS_USING (2); the reset value -1 gives
	 * false.
	 */
	public static boolean isUsingCar() {
		return mOrderStatus==ORDER_STATUS_USING;
	}
}
