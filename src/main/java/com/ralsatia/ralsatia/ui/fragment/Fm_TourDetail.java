/*
 * Shows an active car rental order: car details, live mileage, time and fee counters, pick-up and
 * return locations, and buttons to find the car, lock or unlock it, and return it. The order comes
 * in as a serialized argument and is bound to the views once. A poll then starts in onStart and
 * stops in onStop, calling getOrderInfo every minute. Each refresh replaces the order, reapplies
 * the return-location layout, and either updates the counters or, when the status code is not 101
 * or 102, opens the main screen and finishes the host activity. A return station picked on the map
 * screen comes back through onActivityResult, which triggers a fresh fetch.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.Activity;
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
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_ReturnCheck;
import com.ralsatia.ralsatia.ui.activity.Act_StationMap;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class Fm_TourDetail extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the order and onCreate reads it back.
     */
    private static final String PARAMS_ORDER = "order";
    private OrderEntity order;
    private RelativeLayout addressContainerView;//取车地点的RelativeLayout
    private TextView topaddressPromptView;//取车地址的提示
    private TextView topaddressView;//取车地址

    private ImageView carImageView;//汽车图片
    private TextView tvCarNo;//汽车车牌号
    private TextView tvCarType;//汽车的型号
    private TextView tvCarSeatNum;//汽车的座位数
    private TextView tvCarStatus;//汽车的状态
    private TextView tvCarCharge;//汽车额度里程
    private TextView tvCarStructre;//汽车结构
    private TextView kilometerView;//计时器中的 里程
    private TextView tvCarKiloDecimal;//计时器中的 里程 小数 部分
    private TextView timeView;//计时器中的 时长
    private TextView feeintegerView;//计时器中的 费用
    private TextView feefloatView;//计时器中的 费用 小数 部分
    private TextView findcarView;//查找车辆
    private TextView returncarView;//还车
    private TextView lockView;//开关机
    private AlertDialog backKeyDialog;//钥匙的存放位置

    private TextView tv_returnLocation;//还车地址
    private TextView tvKeyInfo;//钥匙的存放位置的按钮

    /**
     * Taken from the order in onCreate, and null if no order argument was given. getOrderInfo and
     * actionCar send it as orderID, and actionCar fills it from the order when it is empty.
     */
    private String orderId;

    private RelativeLayout addressReturnView;//还车地点的RelativeLayout

    /**
     * Starts true so that with no order the return area stays hidden. It is overwritten from the
     * order in onCreate and on every successful refresh.
     */
    private boolean isOriginPlace = true;//是否原地还车
    private LoadingDialog loadingView;
    /**
     * Sent as the status parameter of the lock request only; the find request leaves it out.
     */
    private String lockStatus = "0";

    //探测订单状态
    private Runnable runnable;
    /**
     * Poll interval in milliseconds: 1000 * 60 = 60000, one minute between order refreshes.
     */
    private static final int TIME = 1000 * 60;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * fragment, so the polled callbacks and their view updates run on that thread.
     */
    private Handler handler = new Handler();
    private String returnStationID;//还车站点ID
    private String returnStationAddress;//还车站点地址

    /**
     * Packs the order into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, unlike constructor parameters. OrderEntity must be Serializable for
     * putSerializable.
     */
    public static Fm_TourDetail newInstance(OrderEntity order) {
        Fm_TourDetail fragment = new Fm_TourDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAMS_ORDER, order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with a null order, order and orderId stay null and isOriginPlace
        // keeps its default of true.
        if (getArguments() != null) {
            order = (OrderEntity) getArguments().getSerializable(PARAMS_ORDER);
            if (order != null) {
                isOriginPlace = order.isOriginPlace();
                orderId = order.getOrderID();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.mytour_detail, container, false);
        // initViews must run first because bindData writes into the views it looks up.
        initViews(view);
        bindData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh runnable is made on every start. It refreshes and then reposts itself, so with
        // onStart at t=0 requests go out at 1 s, 61 s, 121 s and so on, until onStop removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                getOrderInfo();
                handler.postDelayed(this, TIME);
            }
        };
        // The first refresh is delayed by one second rather than by a full interval.
        handler.postDelayed(runnable, 1000);
    }

    private void initViews(View view) {
        loadingView = new LoadingDialog(getActivity());
        tvCarNo = (TextView) view.findViewById(R.id.tv_mytourdetail_carno);//车牌号
        tvCarType = (TextView) view.findViewById(R.id.tv_mytourdetail_cartype);//型号
        tvCarSeatNum = (TextView) view.findViewById(R.id.tv_mytourdetail_sits);//座位数
        tvCarStatus = (TextView) view.findViewById(R.id.tv_mytourdetail_status);//汽车的当前状态“空闲中”
        tvCarCharge = (TextView) view.findViewById(R.id.tv_mytourdetail_charge);//额定里程
        tvCarStructre = (TextView) view.findViewById(R.id.tv_mytourdetail_safe);//结构
        tvCarKiloDecimal = (TextView) view.findViewById(R.id.tourdetail_kilo_unit);//计时器中的 里程 小数 部分

        kilometerView = (TextView) view.findViewById(R.id.tourdetail_kilo);//计时器中的 里程
        timeView = (TextView) view.findViewById(R.id.tourdetail_time);//计时器中的 时长
        feeintegerView = (TextView) view.findViewById(R.id.tourdetail_fee_integer);//计时器中的 费用
        feefloatView = (TextView) view.findViewById(R.id.tourdetail_fee_float);//计时器中的 费用 小数 部分
        addressContainerView = (RelativeLayout) view.findViewById(R.id.mytourdetail_container);//取车地点的RelativeLayout
        addressReturnView = (RelativeLayout) view.findViewById(R.id.mytourdetail_return_container);//还车地点的RelativeLayout

        topaddressPromptView = (TextView) view.findViewById(R.id.mytourdetail_locate_prompt);//取车地址的提示
        topaddressView = (TextView) view.findViewById(R.id.mytourdetail_locate);//取车地址

        tv_returnLocation = (TextView) view.findViewById(R.id.mytourdetail_return_place);//还车地址

        findcarView = (TextView) view.findViewById(R.id.tv_mytourdetail_findcar);//查找车辆
        returncarView = (TextView) view.findViewById(R.id.tv_mytourdetail_back);//还车
        carImageView = (ImageView) view.findViewById(R.id.iv_mytourdetail_carimage);//汽车图片
        lockView = (TextView) view.findViewById(R.id.tv_mytourdetail_unlock);//开关机

        tvKeyInfo = (TextView) view.findViewById(R.id.tv_key_location);//钥匙的存放位置的按钮


        addressContainerView.setOnClickListener(OnMyTourDetailFragmentViewClick);
        findcarView.setOnClickListener(OnMyTourDetailFragmentViewClick);
        returncarView.setOnClickListener(OnMyTourDetailFragmentViewClick);
        topaddressView.setOnClickListener(OnMyTourDetailFragmentViewClick);
        lockView.setOnClickListener(OnMyTourDetailFragmentViewClick);
        tvKeyInfo.setOnClickListener(OnMyTourDetailFragmentViewClick);

        // Called only after the lookups above, because it touches addressReturnView and
        // topaddressPromptView.
        setReturnContainerStatus();

        // Inflated with a null parent because the dialog supplies its own container.
        View backKeyView = getActivity().getLayoutInflater().inflate(R.layout.dialog_keylocation, null);
        // Not cancelable, so the back key or an outside tap does not close it; only the negative
        // button dismisses it. The key-location button reuses this same instance.
        backKeyDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.tips_keylocation)
                .setView(backKeyView)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_iknow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backKeyDialog.dismiss();
                    }
                })
                .create();
        // Shown every time the view is created, so it appears on first display and again after
        // each view recreation.
        backKeyDialog.show();
    }

    /**
     * 根据是否原地还车设置还车地点区域
     */
    private void setReturnContainerStatus() {

        // When true, hides the return area and sets the pick-up prompt to the same-place text.
        // When false, shows the return area, makes it clickable, and uses the plain address label.
        // Runs on view creation and after each refresh, so the layout follows server-side changes.
        if (isOriginPlace) {
            addressReturnView.setVisibility(View.GONE);
            topaddressPromptView.setText(getResources().getString(R.string.car_return_address_same));
        } else {
            addressReturnView.setVisibility(View.VISIBLE);
            // The listener is attached only in this branch; in the other branch the view is GONE
            // and cannot be tapped.
            addressReturnView.setOnClickListener(OnMyTourDetailFragmentViewClick);
            topaddressPromptView.setText(getResources().getString(R.string.car_address_with_colon));
        }
    }

    /**
     * Does nothing when order is null, leaving the layout defaults in place.
     */
    private void bindData() {
        if (order != null) {
            tvCarNo.setText(order.getCarLicense());
            tvCarType.setText(order.getCarName());
            tvCarSeatNum.setText(order.getCarColor());
            // Only the exact string "301" selects car_status_using; any other value, including
            // null, falls to car_status_can_use.
            tvCarStatus.setText("301".equals(order.getCarStatus()) ? R.string.car_status_using : R.string.car_status_can_use);
            tvCarCharge.setText(order.getRentalCarTitle(getActivity()));//额定里程
            tvCarStructre.setText(order.getCarLevel());
            StringBuilder sb = new StringBuilder();
            sb.append(order.getCostRemarkFirst()).append("      ").append(order.getCostRemarkSecond());

            //设置里程整数部分与小数部分的颜色
            kilometerView.setTextColor(getActivity().getResources().getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));
            // Both mileage parts share one colour: blue_main when order.isMoved() is true,
            // gray_prompt otherwise.
            tvCarKiloDecimal.setTextColor(getActivity().getResources().getColor(order.isMoved() ? R.color.blue_main : R.color.gray_prompt));

            kilometerView.setText(order.getMileageInt());

            tvCarKiloDecimal.setText(order.getMileageDecimal());

            timeView.setText(order.getOffsetTime());
            feeintegerView.setText(order.getCostInt());
            feefloatView.setText(order.getCostDecimal());
            topaddressView.setText(order.getPickUpStationAddress());

            tv_returnLocation.setText(order.getReturnStationAddress());
            // Glide is skipped for a null or empty image URL, leaving whatever the layout sets.
            // When it does load, car_default covers both the wait and a failed load.
            if (!TextUtils.isEmpty(order.getCarImage())) {
                Glide.with(getActivity())
                        .load(order.getCarImage())
                        .placeholder(R.drawable.car_default)
                        .error(R.drawable.car_default)
                        .into(carImageView);
            }
        }
    }

    /**
     * Dispatches by view id. The pick-up area and the pick-up address both open the station map
     * with isOriginPlace true. The return area opens it for a result with request code 0, unlock
     * and find share actionCar, and return opens the check screen.
     */
    private View.OnClickListener OnMyTourDetailFragmentViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mytourdetail_container:// 取车地点区域点击事件
                    // Does nothing when no order is loaded.
                    if (order != null) {
                        Intent mapOrgIntent = new Intent(getActivity(),
                                Act_StationMap.class);
                        mapOrgIntent.putExtra("stationID",
                                order.getPickUpStationInfo());
                        mapOrgIntent.putExtra("isOriginPlace", true);
                        startActivity(mapOrgIntent);
                    }
                    break;
                case R.id.mytourdetail_locate:// 取车地址点击事件
                    Intent mapOrgIntent = new Intent(getActivity(),
                            Act_StationMap.class);
                    mapOrgIntent.putExtra("stationID",
                            order.getPickUpStationInfo());
                    mapOrgIntent.putExtra("isOriginPlace", true);

                    // The title depends on the order's own isOriginPlace: true picks
                    // title_pickremotemap, false picks title_pickmap.
                    mapOrgIntent.putExtra("title", order.isOriginPlace() ?
                            getActivity().getResources().getString(R.string.title_pickremotemap)
                            : getActivity().getResources().getString(R.string.title_pickmap));
                    startActivity(mapOrgIntent);
                    break;
                case R.id.mytourdetail_return_container:
                    Intent mapIntent = new Intent(getActivity(),
                            Act_StationMap.class);
                    mapIntent.putExtra("stationID", order.getReturnStationInfo());
                    mapIntent.putExtra("isOriginPlace", false);
                    mapIntent.putExtra("orderID", orderId);
                    mapIntent.putExtra("title", getActivity().getResources().getString(R.string.title_remotemap));
                    // Request code 0 is what onActivityResult matches to read the chosen return
                    // station.
                    startActivityForResult(mapIntent, 0);

                    break;
                case R.id.tv_key_location:
                    // Reopens the key-location dialog built in initViews, skipping the call if it
                    // is already on screen.
                    if (!backKeyDialog.isShowing())
                        backKeyDialog.show();
                    break;

                case R.id.tv_mytourdetail_unlock:// 上下机
                case R.id.tv_mytourdetail_findcar:// 寻车
                    actionCar(v.getId());
                    break;
                case R.id.tv_mytourdetail_back:// 还车
                    //在此进行还车点检认证
                    Intent calcultateIntent = new Intent(getActivity(), Act_ReturnCheck.class);
                    calcultateIntent.putExtra("order_id", order.getOrderID());
                    // Started on the host activity, so the result with code 11100 goes to the
                    // activity's onActivityResult rather than to this fragment's.
                    getActivity().startActivityForResult(calcultateIntent, 11100);
                    break;
            }
        }
    };

    /**
     * 寻车或开关车锁
     *
     * @param viewId 被点击的按钮ID
     */
    private void actionCar(final int viewId) {
        // Falls back to the order's ID when orderId is null or empty; the "" + turns the ID into a
        // String whatever its type.
        orderId = TextUtils.isEmpty(orderId) ? "" + order.getOrderID() : orderId;
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", AccountManager.getInstance().getUserId());
        // Any id other than the find button counts as a lock action and gets the status parameter.
        if (viewId != R.id.tv_mytourdetail_findcar) {
            map.put("status", lockStatus);
        }
        map.put("orderID", orderId);
        // The same view id picks the endpoint, the success toast and the loading message, so find
        // and lock stay paired across the request and its callbacks.
        HttpRequestManager.postRequest(viewId == R.id.tv_mytourdetail_findcar ? "https://carshare.example/api/order/find"
                        : "https://carshare.example/api/order/lock",
                map, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void doSuccess(BaseEntity entity) {
                        DialogToastUtils.showToast(getActivity(),
                                viewId == R.id.tv_mytourdetail_findcar ? R.string.toast_find_car_success : R.string.toast_open_door_success);
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        // Shows the message handed over by the network layer as it is.
                        DialogToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        loadingView.setMsgText(getActivity().getString(viewId == R.id.tv_mytourdetail_findcar ? R.string.dialog_loading_find_car
                                : R.string.dialog_loading_open_door));
                        return loadingView;
                    }
                });

    }

    //获取该订单信息
    public void getOrderInfo() {
        // Called by the polling runnable and again after a return station is picked.
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", AccountManager.getInstance().getUserId());
        map.put("orderID", orderId);
        HttpRequestManager.postRequest("https://carshare.example/api/order/getRentOrder", map, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity entity) {

                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching resources or views when there is no activity.
                if (getActivity() == null) return;
                //重新对服务器数据重新进行设值
                order = entity.getOrder();

                //当前是否为原地还车
                isOriginPlace = order.isOriginPlace();
                //设置还车地点状态
                setReturnContainerStatus();

                // Status "101" or "102" keeps the screen and updates only the five counter texts;
                // the car details and addresses set by bindData are not redrawn. Any other code,
                // including null, leaves the screen.
                if ("101".equals(order.getStatusCode()) || "102".equals(order.getStatusCode())) {//读秒
                    timeView.setText(order.getOffsetTime());
                    kilometerView.setText(order.getMileageInt());
                    tvCarKiloDecimal.setText(order.getMileageDecimal());
                    feeintegerView.setText(order.getCostInt());
                    feefloatView.setText(order.getCostDecimal());

                } else {// 已还车或者已关闭，直接回到待租界面
                    Intent intent = new Intent(getActivity(), Act_Main.class);
                    // CLEAR_TOP closes the activities above an existing Act_Main in the back stack
                    // instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Dismissed before finish so the dialog's window is not left attached to a
                    // finishing activity.
                    if (backKeyDialog != null && backKeyDialog.isShowing()) backKeyDialog.dismiss();
                    getActivity().finish();
                }
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending post so no request fires while the fragment is stopped; onStart
        // creates a new runnable when it comes back.
        if (runnable != null) handler.removeCallbacks(runnable);
    }

    //重新设定实际还车地点和还车地址
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 0 with RESULT_OK, which is a confirmed pick from the
        // return-station map. The new address is shown at once, and getOrderInfo then refreshes
        // the rest.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Both extras are read from data; a missing key yields null, which setText shows as
            // empty text.
            returnStationID = data.getStringExtra("returnStationID");
            returnStationAddress = data.getStringExtra("returnStationAddress");
            tv_returnLocation.setText(returnStationAddress);
            getOrderInfo();//重新获取订单信息
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
