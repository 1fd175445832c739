/*
 * Shows a rental order that is in progress: the car's details, its pick-up station, and live
 * mileage, elapsed time and cost. The order arrives serialized in the arguments through
 * newInstance. onCreate reads it, and onCreateView wires the views before filling them from that
 * order. From onStart, a repeating Runnable calls getOrderInfo every 60 seconds. Each poll either
 * refreshes the five counters or, when the order leaves its active status codes, sends the user
 * back to MainActivity. A single click listener opens the station map, sends find-car or unlock
 * requests through actionCar, or starts the return check.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.MainActivity;
import com.ralsatia.ralsatia.ui.activity.MapRentsiteActivity;
import com.ralsatia.ralsatia.ui.activity.Act_ReturnCheck;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class MyTourDetailFragment extends BaseFragment {
	private TextView tvCarNo, tvCarType, tvCarSeatNum, tvCarStatus,
			tvCarCharge, tvCarStructre;
	private TextView feeintegerView, feefloatView, timeView, kilometerView,tvCarKiloDecimal;

	// 网点
	private RelativeLayout addressContainerView;
	private TextView topaddressView;
	// 找车\还车
	private TextView findcarView, returncarView;
	private ImageView carImageView;
	// 开锁
	private TextView lockView;

	/**
	 * Sent as the "status" parameter of the unlock request; no shown code changes it from "0".
	 */
	private String lockStatus = "0";
	/**
	 * Set from the order in onCreate; actionCar fills it from the order when empty, while
	 * getOrderInfo sends it as it stands.
	 */
	private String orderId;
	/**
	 * Replaced by every successful poll, so later clicks read the latest server copy rather than
	 * the argument.
	 */
	private OrderEntity order;
	private LoadingDialog loadingView;

	private static final String PARAMS_ORDER = "order";

	/**
	 * The Runnable reposts itself on this handler; it is kept in a field so onStart and onDestroy
	 * can remove it.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;

	/**
	 * Shown each time the view is created, and dismissed in onDestroyView so it does not outlive
	 * the view.
	 */
	private AlertDialog backKeyDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The Bundle holds the order serialized, so the order is restored again after the
			// fragment is recreated.
			order = (OrderEntity) getArguments().getSerializable(PARAMS_ORDER);
			if (order != null) {
				orderId = order.getOrderID();
			}
		}
	}

	/**
	 * Without this factory no order reaches the fragment, and bindData leaves every field empty.
	 */
	public static MyTourDetailFragment newInstance(OrderEntity order) {
		MyTourDetailFragment fragment = new MyTourDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARAMS_ORDER, order);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.mytour_detail, container, false);
		initViews(view);
		// Must run after initViews, because it writes into the view fields that initViews assigns.
		bindData();
		return view;
	}

	private void initViews(View view) {
		loadingView = new LoadingDialog(getActivity());
		tvCarNo = (TextView) view.findViewById(R.id.tv_mytourdetail_carno);
		tvCarType = (TextView) view.findViewById(R.id.tv_mytourdetail_cartype);
		tvCarSeatNum = (TextView) view
				.findViewById(R.id.tv_mytourdetail_sits);
		tvCarStatus = (TextView) view
				.findViewById(R.id.tv_mytourdetail_status);
		tvCarCharge = (TextView) view
				.findViewById(R.id.tv_mytourdetail_charge);
		tvCarStructre = (TextView) view
				.findViewById(R.id.tv_mytourdetail_safe);
		tvCarKiloDecimal=(TextView) view.findViewById(R.id.tourdetail_kilo_unit);

		kilometerView = (TextView) view.findViewById(R.id.tourdetail_kilo);
		timeView = (TextView) view.findViewById(R.id.tourdetail_time);
		feeintegerView = (TextView) view
				.findViewById(R.id.tourdetail_fee_integer);
		feefloatView = (TextView) view.findViewById(R.id.tourdetail_fee_float);

		addressContainerView = (RelativeLayout) view
				.findViewById(R.id.mytourdetail_container);
		topaddressView = (TextView) view.findViewById(R.id.mytourdetail_locate);
		findcarView = (TextView) view.findViewById(R.id.tv_mytourdetail_findcar);
		returncarView = (TextView) view.findViewById(R.id.tv_mytourdetail_back);
		
		carImageView = (ImageView) view.findViewById(R.id.iv_mytourdetail_carimage);

		lockView = (TextView) view.findViewById(R.id.tv_mytourdetail_unlock);
		
		addressContainerView.setOnClickListener(OnMyTourDetailFragmentViewClick);
		findcarView.setOnClickListener(OnMyTourDetailFragmentViewClick);
		returncarView.setOnClickListener(OnMyTourDetailFragmentViewClick);
		topaddressView.setOnClickListener(OnMyTourDetailFragmentViewClick);
		lockView.setOnClickListener(OnMyTourDetailFragmentViewClick);

		// Not cancelable, so only the negative button closes the dialog.
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_keylocation, null);
		backKeyDialog=new AlertDialog.Builder(getActivity())
				.setMessage(R.string.tips_keylocation)
				.setView(dialogView)
				.setCancelable(false)
				.setNegativeButton(R.string.iknow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backKeyDialog.dismiss();
					}
				}).create();
		backKeyDialog.show();
	}

	private void bindData() {
		if (order != null) {
			tvCarNo.setText(order.getCarLicense());
			tvCarType.setText(order.getCarName());
			// The seat-number field displays the car colour.
			tvCarSeatNum.setText(order.getCarColor());
			// Exact string match: "301" gives the first label, and any other value, including
			// null, gives the second.
			tvCarStatus.setText("301".equals(order
					.getCarStatus()) ? "租赁中" : "可使用");
			tvCarCharge.setText(order.getRentalCarTitle(getActivity()));
			tvCarStructre.setText(order.getCarLevel());
			StringBuilder charges = new StringBuilder();// 收费标准
			charges.append(order.getCostRemarkFirst()).append("      ")
					.append(order.getCostRemarkSecond());

			// Both mileage parts use the same isMoved test, so the integer and decimal digits
			// always share a colour.
			kilometerView.setTextColor(getActivity().getResources()
					.getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
			tvCarKiloDecimal.setTextColor(getActivity().getResources()
					.getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
			
			kilometerView.setText(order.getMileageInt());
			tvCarKiloDecimal.setText(order.getMileageDecimal());

			timeView.setText(order.getOffsetTime());
			feeintegerView.setText(order.getCostInt());
			feefloatView.setText(order.getCostDecimal());

			topaddressView.setText(order.getPickUpStationAddress());

			// When the image URL is empty, no load starts and the layout's own image stays in
			// place.
			if (!TextUtils.isEmpty(order.getCarImage())){
				Glide.with(getActivity()).load(order.getCarImage())
						.placeholder(R.drawable.car_default)
						.error(R.drawable.car_default)
						.into(carImageView);
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// avoid stacking several polling loops when the fragment is restarted
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		// Each run polls first and then reschedules itself 60000 ms later, so the first poll comes
		// one minute after onStart and not at once.
		runnable = new Runnable() {
			@Override
			public void run() {
				getOrderInfo();
				handler.postDelayed(this, 60000);
			}
		};
		handler.postDelayed(runnable, 60000);
	}

	@Override
	public void onDestroyView() {
		// The dialog belongs to the activity window, so it is closed before the view goes.
		if (backKeyDialog != null && backKeyDialog.isShowing()) {
			backKeyDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop is cancelled only here, so it keeps polling while the fragment is stopped but
		// not destroyed.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private View.OnClickListener OnMyTourDetailFragmentViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All five clickable views share this listener, which dispatches on the view id.
			switch (v.getId()) {
				case R.id.mytourdetail_container:
					if (order != null){
						Intent mapdetaiIntent = new Intent(getActivity(), MapRentsiteActivity.class);
						// The "" prefix turns the station info into a String extra; a null value
						// becomes "null".
						mapdetaiIntent.putExtra("stationID", ""+order.getPickUpStationInfo());
						startActivity(mapdetaiIntent);
					}
					break;
				case R.id.mytourdetail_locate:// 网点
					Intent mapIntent = new Intent(getActivity(), MapRentsiteActivity.class);
					// Unlike the container branch, this branch passes the value as is, so the
					// extra's type follows getPickUpStationInfo.
					mapIntent.putExtra("stationID",  order.getPickUpStationInfo());
					startActivity(mapIntent);
					break;
				case R.id.tv_mytourdetail_findcar:
				// Both ids go to actionCar, which picks the endpoint, the parameters and the toast
				// text from the id.
				case R.id.tv_mytourdetail_unlock:// 开锁
					actionCar(v.getId());
					break;
				case R.id.tv_mytourdetail_back:// 还车
					Intent calcultateIntent = new Intent(getActivity(), Act_ReturnCheck.class);
					calcultateIntent.putExtra("order_id", order.getOrderID());
					// Started through the activity, so request code 11100 is delivered to the
					// activity's onActivityResult rather than this fragment's.
					getActivity().startActivityForResult(calcultateIntent, 11100);
					break;
			}
		}
	};

	/**
	 * 开锁 找车
	 */
	private void actionCar(final int viewId) {
		// Falls back to the order's id when orderId is empty; string concatenation turns a null id
		// into "null".
		orderId = TextUtils.isEmpty(orderId) ? ""+order.getOrderID() : orderId;
		HashMap<String, String> params = new HashMap<>();
		// Find-car sends userID and unlock sends status, and both add orderID; an unlock request
		// therefore carries status "0" plus the order id.
		if (viewId == R.id.tv_mytourdetail_findcar) {
			params.put("userID", AccountManager.getInstance().getUserId());
		} else {
			params.put("status", lockStatus);
		}

		params.put("orderID", orderId);

		HttpRequestManager.postRequest(
				viewId == R.id.tv_mytourdetail_findcar ? "https://carshare.example/api/order/find"
						: "https://carshare.example/api/order/lock", params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class) {
					@Override
					public void doSuccess(BaseEntity entity) {
						DialogToastUtils.showToast(getActivity(),
								viewId == R.id.tv_mytourdetail_findcar ? "找车成功"
										: "开门成功");
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(getActivity(), msg);
					}

					@Override
					public Dialog getDialog() {
						// Hands the LoadingDialog from initViews to the callback; getOrderInfo
						// returns null here instead.
						return loadingView;
					}
				});
	}
	/**
	 * 从服务端获取订单信息
	 */
	public void getOrderInfo() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderId);
		HttpRequestManager.postRequest("https://carshare.example/api/order/getRentOrder", params,
				new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
					@Override
					public void doSuccess(OrderItemEntity entity) {
						order = entity.getOrder();
						// Only status codes "101" and "102" keep the user on this screen, and then
						// only the time, mileage and cost texts refresh while the car details stay
						// as first bound.
						if ("101".equals(order.getStatusCode()) ||
								"102".equals(order.getStatusCode())) {
							timeView.setText(order.getOffsetTime());
							kilometerView.setText(order.getMileageInt());
							tvCarKiloDecimal.setText(order.getMileageDecimal());
							feeintegerView.setText(order.getCostInt());
							feefloatView.setText(order.getCostDecimal());
						} else {
							Intent intent = new Intent(getActivity(), MainActivity.class);
							// CLEAR_TOP removes any activities above an existing MainActivity, and
							// the host activity is also finished right after.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							getActivity().finish();
						}
					}

					@Override
					public void doFailure(String msg){
						DialogToastUtils.showToast(getActivity(), msg);
					}

					@Override
					public Dialog getDialog() {
						// Returning null means no dialog is attached to these repeating background
						// polls.
						return null;
					}
				});
	}
}
