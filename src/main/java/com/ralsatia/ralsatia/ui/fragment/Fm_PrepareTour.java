/*
 * Shows a rental order that is booked but not yet in use: car details, the pickup location, an
 * optional different return station, and running mileage, time and cost figures. newInstance packs
 * the order into the fragment arguments and onCreate reads it back. initView then wires the views,
 * a shared click listener and the unlock dialog, and bindData fills them in. While the fragment is
 * started, a Handler fetches the order again every 60 seconds. Find-car, unlock and cancel go
 * through HttpRequestManager posts whose callbacks refresh the figures or move on. Once a fetched
 * order carries a use time, polling stops and this fragment is replaced by Fm_TourDetail.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.Act_StationMap;
import com.ralsatia.ralsatia.ui.activity.TourDetailActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class Fm_PrepareTour extends BaseFragment {

    /**
     * Starts as the argument copy and is replaced by each successful getOrderInfo response, so
     * later reads see the latest server copy.
     */
    private OrderEntity order;

    /**
     * Key under which newInstance stores the order and onCreate reads it back.
     */
    private static final String PARAMS_ORDER = "order";
    private TextView tv_carNo;
    private TextView tv_carType;
    private TextView tv_carStatus;
    private TextView tv_carSits;
    private TextView tv_carCharge;
    private TextView tv_carStru;
    private TextView tv_carLocation_prompt;
    private TextView tv_carLocation;
    private TextView tv_returnLocation;
    private TextView tv_findCar;
    private TextView tv_unLockCar;
    private TextView tv_cancelcount;
    private TextView tv_overTime;
    private RelativeLayout returnStationContainer;
    /**
     * The mileage is shown in two views, an integer part and a decimal part, and the cost is split
     * the same way; bindTourInfo fills all of them.
     */
    private TextView kilometerView;
    private TextView tvCarKiloDecimal;
    private TextView timeView;
    private TextView feeintegerView;
    private TextView feefloatView;

    private ImageView iv_carImage;

    /**
     * String form of the order id, sent as "orderID" in every request; actionCar rebuilds it from
     * the order if it is empty.
     */
    private String orderId;
    /**
     * Reused by both map launches in the click listener.
     */
    private Intent intent;
    /**
     * Set from the order, replaced by the map screen's result in onActivityResult or by a
     * refreshed order once use begins, and passed to the map so it can show the current choice.
     */
    private String returnStationID;
    private String returnStationAddress;
    /**
     * Scratch value reused for each coloured segment built in bindData.
     */
    private SpannableString spannableString;
    /**
     * Copied from the order in onCreate; it decides whether the return-station row is shown and
     * clickable.
     */
    private boolean isOriginPlace = true; // false 为异地还车

    /**
     * Built once in initView; its confirm button starts the unlock request.
     */
    private AlertDialog openDoorDialog;
    /**
     * One loading dialog shared by all requests; each callback's getDialog rewrites its text
     * before returning it.
     */
    private LoadingDialog loadingView;
    /**
     * 初始化fragment实例
     */
    public static Fm_PrepareTour newInstance(OrderEntity order) {
        // The order is stored as a Serializable argument, so it can be read back in onCreate when
        // the fragment is recreated.
        Fm_PrepareTour fragment = new Fm_PrepareTour();
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the order back from the arguments and derives the return station id and the order
        // id string from it.
        if (getArguments() != null) {
            order = (OrderEntity) getArguments().getSerializable(PARAMS_ORDER);
            isOriginPlace = order.isOriginPlace();
            if (order != null) {
                returnStationID = order.getReturnStationInfo();
                orderId = String.valueOf(order.getOrderID());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without attaching. initView must run before bindData because
        // bindData writes into the fields that initView assigns.
        View view = inflater.inflate(R.layout.activity_preparerental, container, false);
        initView(view);
        bindData();
        return view;
    }

    private void initView(View view) {
        loadingView = new LoadingDialog(getActivity());
        tv_carNo = (TextView) view.findViewById(R.id.tv_preparerental_carno);
        tv_carType = (TextView) view.findViewById(R.id.tv_preparerental_cartype);
        tv_carStatus = (TextView) view.findViewById(R.id.tv_preparerental_status);
        tv_carSits = (TextView) view.findViewById(R.id.tv_preparerental_sits);
        tv_carCharge = (TextView) view.findViewById(R.id.tv_preparerental_charge);
        tv_carStru = (TextView) view.findViewById(R.id.tv_preparerental_stru);
        tv_carLocation_prompt = (TextView) view.findViewById(R.id.tv_preparerental_carlocationtip);
        tv_carLocation = (TextView) view.findViewById(R.id.tv_preparerental_carelocation);
        tv_findCar = (TextView) view.findViewById(R.id.tv_preparerental_findcar);
        tv_unLockCar = (TextView) view.findViewById(R.id.tv_preparerental_lock);
        tv_cancelcount = (TextView) view.findViewById(R.id.tv_preparerental_cancel);
        tv_overTime = (TextView) view.findViewById(R.id.tv_preparerental_overtime);
        tv_returnLocation = (TextView) view.findViewById(R.id.preparerental_return_place);
        returnStationContainer = (RelativeLayout) view.findViewById(R.id.preparerental_return_container);
        iv_carImage = (ImageView) view.findViewById(R.id.iv_preparerental_carimage);
        kilometerView = (TextView) view.findViewById(R.id.preparerental_kilo);
        tvCarKiloDecimal = (TextView) view.findViewById(R.id.preparerental_kilo_unit);
        timeView = (TextView) view.findViewById(R.id.preparerental_time);
        feeintegerView = (TextView) view.findViewById(R.id.preparerental_fee_integer);
        feefloatView = (TextView) view.findViewById(R.id.preparerental_fee_float);

        // These four views share one listener that dispatches on the view id.
        tv_carLocation.setOnClickListener(onPrepareRentalCarVieClick);
        tv_findCar.setOnClickListener(onPrepareRentalCarVieClick);
        tv_unLockCar.setOnClickListener(onPrepareRentalCarVieClick);
        tv_cancelcount.setOnClickListener(onPrepareRentalCarVieClick);
        // For a different-station return, the return row becomes visible and clickable and the
        // location prompt changes. For a same-station return the row is hidden and never gets a
        // listener.
        if (!isOriginPlace) { // 异地还车
            returnStationContainer.setVisibility(View.VISIBLE);
            tv_returnLocation.setOnClickListener(onPrepareRentalCarVieClick);
            tv_carLocation_prompt.setText(getResources().getString(R.string.car_address_with_colon));
        } else {
            returnStationContainer.setVisibility(View.GONE);
            tv_carLocation_prompt.setText(getResources().getString(R.string.car_return_address_same));
        }
        // The dialog cannot be cancelled, so only its two buttons close it. The negative button
        // dismisses it explicitly, and the positive button calls unlockMyCar.
        openDoorDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.tips_rental_car)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDoorDialog.dismiss();
                    }
                }).setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlockMyCar();
                    }
                }).create();
    }

    private View.OnClickListener onPrepareRentalCarVieClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_preparerental_carelocation: // 车辆位置
                    // Opens the station map on the pickup station with isOriginPlace true; the
                    // title string is chosen from the order's same-station flag.
                    intent = new Intent(getActivity(), Act_StationMap.class);
                    intent.putExtra("stationID", order.getPickUpStationInfo());
                    intent.putExtra("isOriginPlace", true);
                    intent.putExtra(
                            "title",
                            order.isOriginPlace() ? getActivity().getResources().getString(
                                    R.string.title_pickremotemap)
                                    : getActivity().getResources().getString(R.string.title_pickmap));
                    startActivity(intent);
                    break;
                case R.id.preparerental_return_place: // 异地还车
                    // Started for a result with request code 0, which onActivityResult matches to
                    // read back the chosen station; the order id is passed along too.
                    intent = new Intent(getActivity(), Act_StationMap.class);
                    intent.putExtra("stationID", returnStationID);
                    intent.putExtra("orderID", orderId);
                    intent.putExtra("isOriginPlace", false);
                    intent.putExtra("title", getActivity().getResources().getString(R.string.title_remotemap));
                    startActivityForResult(intent, 0);
                    break;
                case R.id.tv_preparerental_findcar: // 寻车
                    actionCar(R.id.tv_preparerental_findcar);
                    break;
                case R.id.tv_preparerental_lock: // 开锁
                    // Unlocking only shows the confirmation here; the request itself is sent from
                    // the dialog's positive button.
                    openDoorDialog.show();
                    break;
                case R.id.tv_preparerental_cancel: // 取消订单
                //判断免费取消次数
                    if (AccountManager.getInstance().getUserInfo().canFreeCancelCount()) {
                        getOrderInfo(2);
                    } else {
                        showCancelOrderDialog();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 初始化订单信息
     */
    private void bindData() {
        tv_carNo.setText(order.getCarLicense());
        tv_carType.setText(order.getCarName());
        // A car status of "301" selects the in-use string and any other value selects the
        // available string; for example, "301" gives car_status_using.
        spannableString = new SpannableString(getActivity().getString(
                "301".equals(order.getCarStatus()) ? R.string.car_status_using : R.string.car_status_can_use));
        // The colour span covers the whole value, from 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 0,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Appended rather than set, so the coloured value follows whatever label text the layout
        // already placed in the view; the next three fields work the same way.
        tv_carStatus.append(spannableString);

        spannableString = new SpannableString(order.getCarColor());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 0,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carSits.append(spannableString);

        spannableString = new SpannableString(order.getCarLevel());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 0,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carStru.append(spannableString);

        spannableString = new SpannableString(order.getRentalCarTitle(getActivity()));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 0,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carCharge.append(spannableString);

        // The pickup address uses setText in black, replacing the view's contents instead of
        // appending.
        spannableString = new SpannableString(order.getPickUpStationAddress());
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carLocation.setText(spannableString);
        // The return address is only written for different-station orders, matching the row
        // visibility chosen in initView.
        if (!isOriginPlace) {
            tv_returnLocation.setText(order.getReturnStationAddress());
        }
        // Glide shows car_default both while the image loads and if loading fails.
        Glide.with(getActivity()).load(order.getCarImage()).placeholder(R.drawable.car_default)
                .error(R.drawable.car_default).into(iv_carImage);

        // bindTourInfo is split out because every later refresh calls it too.
        bindTourInfo();
    }

    /**
     * 寻车|开锁
     * @param viewId
     */
    private void actionCar(final int viewId) {
        // Falls back to the order's own id when orderId is empty.
        orderId = TextUtils.isEmpty(orderId) ? ("" + order.getOrderID()) : orderId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        // Any id other than the find-car id is treated as an unlock: it adds status "0" and posts
        // to the lock endpoint. For example, unlockMyCar passes 0, which yields status "0", the
        // lock URL and the open-door loading text.
        if (viewId != R.id.tv_preparerental_findcar) {
            params.put("status", "0");
        }
        params.put("orderID", orderId);

        HttpRequestManager.postRequest(viewId == R.id.tv_preparerental_findcar ? "https://rental.example/api/order/find"
                : "https://rental.example/api/order/lock", params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                // After a successful unlock, the order is refreshed with type 1 so that a use time
                // reported by the server moves the screen on to Fm_TourDetail. A successful
                // find-car only shows a toast.
                if (viewId != R.id.tv_preparerental_findcar) {
                    getOrderInfo(1);
                } else {
                    DialogToastUtils.showToast(getActivity(), R.string.toast_find_car_success);
                }
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public Dialog getDialog() {
                // The loading text follows the same find-car versus unlock choice as the URL.
                loadingView.setMsgText(getActivity().getString(
                        viewId == R.id.tv_preparerental_findcar ? R.string.dialog_loading_find_car
                                : R.string.dialog_loading_open_door));
                return loadingView;
            }
        });
    }

    /**
     * 开门
     */
    public void unlockMyCar() {
        // 0 never equals the find-car view id, so actionCar takes its unlock branch.
        actionCar(0);
    }

    /**
     * Writes the order's mileage, elapsed time and cost strings straight into their views. It is
     * called from bindData and on every refresh while the order has not started.
     */
    private void bindTourInfo() {
        kilometerView.setText(order.getMileageInt());
        tvCarKiloDecimal.setText(order.getMileageDecimal());
        timeView.setText(order.getOffsetTime());
        feeintegerView.setText(order.getCostInt());
        feefloatView.setText(order.getCostDecimal());
    }

    /**
     * 获取订单信息，如果已开始用车，则跳到 {@link Fm_TourDetail}
     * @param type 1 刷新订单
     *             2 取消订单
     */
    public void getOrderInfo(final int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        // Uses the stored orderId; unlike actionCar, this method does not rebuild it when it is
        // empty.
        params.put("orderID", orderId);
        HttpRequestManager.postRequest("https://rental.example/api/order/getRentOrder", params,
                new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {

                    @Override
                    public void doSuccess(OrderItemEntity entity) {
                        // Replaces the field, so every later action works from the server's copy.
                        order = entity.getOrder();

                        // An empty use time means the car is not yet in use. Only the figures are
                        // refreshed, and type 2 additionally opens the cancel dialog, while type 1
                        // stops there.
                        if (TextUtils.isEmpty(order.getUseTime())) { //尚未开始使用
                            bindTourInfo();
                            if (type == 2) {
                                showCancelOrderDialog();
                            }
                        } else {//进入使用状态，订单流程结束，进入 Fm_TourDetail
                            // Once use has begun, the return station is taken from the new order,
                            // TourDetailActivity is told status 2, and the pending poll is removed
                            // so no further fetch runs.
                            returnStationID = order.getReturnStationInfo();
                            tv_returnLocation.setText(order.getReturnStationAddress());
                            //更新订单状态
                            TourDetailActivity.updateOrderStatus(2);
                            //停止定时刷新
                            handler.removeCallbacks(runnable);
                            // A single transaction adds Fm_TourDetail to the activity's content
                            // container under tag "2" and removes this fragment.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.add(R.id.layout_tourdetail_conten,
                                    Fm_TourDetail.newInstance(order), String.valueOf(2));
                            ft.remove(Fm_PrepareTour.this);
                            ft.commit();
                        }
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        DialogToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        loadingView.setMsgText(getActivity().getString(R.string.dialog_loading_default));
                        return loadingView;
                    }
                });
    }

    /**
     * The Handler is bound to the thread that constructs the fragment, so the polling runnable
     * runs there.
     */
    private Handler handler = new Handler();
    /**
     * Created anew in every onStart.
     */
    private Runnable runnable;

    /**
     * 取消订单
     */
    public void cancelOrder() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderId);
        // On success, doCancelOrderSuccess opens the next screen; on failure, the server message
        // is shown as a toast.
        HttpRequestManager.postRequest("https://rental.example/api/order/cancel_15", params,
                new NetworkCallBack<BaseEntity>(BaseEntity.class) {

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        doCancelOrderSuccess();
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        DialogToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        loadingView.setMsgText(getActivity().getString(
                                R.string.dialog_loading_cancel_order));
                        return loadingView;
                    }
                });
    }

    /**
     * 取消订单成功
     */
    public void doCancelOrderSuccess() {
        Bundle bundle = new Bundle();
        // Passes the cancelled order's id to its trip detail screen.
        bundle.putString("order_id",orderId);
        // JumpControl chooses the target screen from FLAG_TOUR_CALCULATE_ACTIVITY and receives the
        // bundle; this fragment itself is not removed here.
        JumpControl.jumpActivity(getActivity(),JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY,bundle);
    }

    /**
     * 显示取消订单确认框
     */
    private void showCancelOrderDialog() {
        // The message is chosen in priority order: an offset over a quarter comes first, then no
        // free cancels left, else the plain prompt. For example, an over-quarter order with no
        // free cancels gets the overtime message.
        new AlertDialog.Builder(getActivity())
                .setMessage(order.isOffsetOverQuarter() ? R.string.tips_cancel_order_overtime
                        : !AccountManager.getInstance().getUserInfo().canFreeCancelCount() ? R.string.tips_cancel_order_morethan_times : R.string.tips_cancel_order)
                .setNegativeButton(R.string.tips_btn_cancel, null)
                .setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                    }
                }).create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first run happens immediately through post, and each run then schedules itself 60000
        // ms later, so the order refreshes right away and then once a minute.
        runnable = new Runnable() {
            @Override
            public void run() {
                getOrderInfo(1);
                handler.postDelayed(this, 60000);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending run stops polling while the fragment is stopped; the next onStart
        // restarts it with an immediate fetch.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the return-place launch, and only OK results are read. The chosen
        // station id and address replace the current ones, and the id is sent to the map on its
        // next launch.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            returnStationID = data.getStringExtra("returnStationID");
            returnStationAddress = data.getStringExtra("returnStationAddress");
            tv_returnLocation.setText(returnStationAddress);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
