/*
 * Shows a reserved rental car's order before pickup and lets the user view the pickup station,
 * locate the car, open it or cancel the order. The order arrives as a serializable argument
 * through newInstance and is read in onCreate; onCreateView then builds the views, and bindData
 * fills them and starts a countdown from the order's remaining milliseconds. The click listener
 * routes find and unlock through actionCar, which posts to the server with the shared loading
 * dialog, and a successful unlock fetches the refreshed order and adds the trip detail fragment.
 * When the countdown ends, backMain turns the unlock button into a return-to-home button.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralsatia.ralsatia.ui.activity.TourDetailActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class PrepareRentalCarFragment extends BaseFragment {

    private TextView tv_carNo,tv_carType,tv_carStatus,tv_carSits,tv_carCharge,tv_carStru,tv_carLocation,tv_carUseinfo,tv_findCar,
            tv_unLockCar,tv_cancelcount;
    private TextView tv_overTime,tv_time;
    private ImageView iv_carImage;
    private SpannableString spannableString; //用于设置多个样式
    /**
     * Built once in initView and shown only while backMain is false; within this class its confirm
     * button is the only caller of unlockMyCar.
     */
    private AlertDialog openDoorDialog;
    /**
     * Reused by every navigation in this fragment; each click or callback overwrites it before
     * starting an activity.
     */
    private Intent intent;
    /**
     * Created in bindData and cancelled in onDestroy.
     */
    private DownTimer downTimer;
    /**
     * Handed to every request callback here through getDialog, so find, unlock, order refresh and
     * cancel all share one loading dialog.
     */
    private LoadingDialog loadingView;

    //返回首页
    private boolean  backMain = false;

    private static final String PARAMS_ORDER = "order";

    private OrderEntity order;

    /**
     * Text form of the order ID, set in onCreate and sent as orderID by find, unlock, refresh and
     * cancel; it stays null when no order argument was given.
     */
    private String orderId;

    /**
     * Stores the order in the arguments bundle under PARAMS_ORDER, so it is still there when the
     * fragment is recreated and onCreate reads it back.
     */
    public static PrepareRentalCarFragment newInstance(OrderEntity order) {
        PrepareRentalCarFragment fragment = new PrepareRentalCarFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = (OrderEntity) getArguments().getSerializable(PARAMS_ORDER);
            // A missing order leaves orderId null, but bindData reads order unconditionally, so a
            // non-null order is a precondition of this fragment.
            if(order!=null){
                orderId = String.valueOf(order.getOrderID());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View v=inflater.inflate(R.layout.activity_preparerental,container,false);
        initView(v);
        // bindData writes into the views that initView looks up, so initView must run first.
        bindData();
        return v;
    }

    private void initView(View v) {
        loadingView = new LoadingDialog(getActivity());
        tv_carNo= (TextView) v.findViewById(R.id.tv_preparerental_carno);
        tv_carType= (TextView) v.findViewById(R.id.tv_preparerental_cartype);
        tv_carStatus= (TextView) v.findViewById(R.id.tv_preparerental_status);
        tv_carSits= (TextView) v.findViewById(R.id.tv_preparerental_sits);
        tv_carCharge= (TextView) v.findViewById(R.id.tv_preparerental_charge);
        tv_carStru= (TextView) v.findViewById(R.id.tv_preparerental_stru);
        tv_carLocation= (TextView) v.findViewById(R.id.tv_preparerental_carelocation);
        tv_carUseinfo= (TextView) v.findViewById(R.id.tv_preparerental_rentaltip3);
        tv_time= (TextView) v.findViewById(R.id.tv_preparerental_time);
        tv_findCar= (TextView) v.findViewById(R.id.tv_preparerental_findcar);
        tv_unLockCar= (TextView) v.findViewById(R.id.tv_preparerental_lock);
        tv_cancelcount= (TextView) v.findViewById(R.id.tv_preparerental_cancel);
        tv_overTime= (TextView) v.findViewById(R.id.tv_preparerental_overtime);
        iv_carImage= (ImageView) v.findViewById(R.id.iv_preparerental_carimage);

        tv_carLocation.setOnClickListener(onPrepareRentalCarVieClick);
        tv_findCar.setOnClickListener(onPrepareRentalCarVieClick);
        tv_unLockCar.setOnClickListener(onPrepareRentalCarVieClick);
        tv_cancelcount.setOnClickListener(onPrepareRentalCarVieClick);

        // The negative button dismisses explicitly because the dialog is not cancelable; the
        // positive one starts the unlock request.
        openDoorDialog = new AlertDialog.Builder(getActivity())
                .setMessage("开门取车后车门将开启并开始计费，是否确认开门取车?")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDoorDialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlockMyCar();
                    }
                }).create();

    }

    private void bindData() {
        tv_carNo.setText(order.getCarLicense());
        tv_carType.setText(order.getCarName());
        // A car status string of "301" selects the first label and any other value the second;
        // each label here is tinted blue and appended after whatever text the layout already
        // holds.
        spannableString = new SpannableString("301".equals(order.getCarStatus())? "租赁中" : "可使用");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 0,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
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
        spannableString = new SpannableString(order.getPickUpStationAddress());
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The station address replaces the view's text with setText instead of appending, and is
        // drawn in black.
        tv_carLocation.setText(spannableString);
        // Only characters 17 and 18 of the formatted tip are coloured red, so rewording the
        // resource moves which characters get the colour; the result must be at least 19
        // characters long or setSpan throws.
        spannableString = new SpannableString(String.format(getString(R.string.tips_rentalcar),"2次"));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_confirm_failure)),17,19,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_carUseinfo.setText(spannableString);
        // Glide shows car_default both while the image loads and when it fails to load.
        Glide.with(getActivity()).load(order.getCarImage()).placeholder(R.drawable.car_default).error(R.drawable.car_default)
                .into(iv_carImage);

        // Counts down the order's remaining milliseconds, ticking once a second; a value of zero
        // or less goes straight to onFinish.
        downTimer = new DownTimer(order.getCreateOffMilliSeconds(), 1000);
        downTimer.start();
    }

    /**
     * 预约取车界面各个点击事件
     */
    private View.OnClickListener onPrepareRentalCarVieClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four cases match the four views that initView gives this listener.
            switch (v.getId()){
                case R.id.tv_preparerental_carelocation: //查看位置
                    intent = new Intent(getActivity(), MapRentsiteActivity.class);
                    // The pickup station info is passed to the map screen under the key stationID.
                    intent.putExtra("stationID",order.getPickUpStationInfo());
                    startActivity(intent);
                    break;
                case R.id.tv_preparerental_findcar: //找车
                    actionCar(R.id.tv_preparerental_findcar);
                    break;
                case R.id.tv_preparerental_lock://开门取车
                    // Before the countdown ends this asks for confirmation; afterwards the same
                    // button returns to MainActivity and closes this activity.
                    if(!backMain){
                        openDoorDialog.show();
                    }else{
                        intent = new Intent(getActivity(), MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // MainActivity instead of stacking another one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    break;
                case R.id.tv_preparerental_cancel://取消订单
                    // Cancelling needs a second confirmation; the negative button has no listener,
                    // so it only closes the dialog.
                    new AlertDialog.Builder(getActivity()).setTitle("您确定要取消该订单吗？").setNegativeButton("取消", null)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelOrder();
                                }
                            }).create().show();
                    break;
            }
        }
    };

    /**
     * 取车动作访问的接口（寻车和开门）
     * viewId 为找车按钮时寻车，否则开门
     */
    private void actionCar(final int viewId){
        // Falls back to the order's own ID when onCreate left orderId empty.
        orderId = TextUtils.isEmpty(orderId)? ""+order.getOrderID(): orderId ;
        HashMap<String,String> params = new HashMap<>();
        // The find request sends the user ID, while any other viewId sends status 0; both send the
        // order ID.
        if(viewId == R.id.tv_preparerental_findcar) {
            params.put("userID", AccountManager.getInstance().getUserId());
        }else{
            params.put("status","0");
        }

        params.put("orderID",orderId);//订单ID

        // The endpoint comes from the same viewId test, so any value other than the find button's
        // ID reaches the lock endpoint.
        final String url = viewId == R.id.tv_preparerental_findcar ? "https://api.rental.example/api/order/find" : "https://api.rental.example/api/order/lock";
        HttpRequestManager.postRequest(url, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                DialogToastUtils.showToast(getActivity(),viewId == R.id.tv_preparerental_findcar? "找车成功" : "解锁成功, 开始计费");
                // Only an unlock goes on to refresh the order, and that refresh is what adds the
                // trip detail fragment.
                if(viewId != R.id.tv_preparerental_findcar){
                    getOrderInfo();
                }
            }

            @Override
            public void doFailure(String msg) {
                DialogToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });

    }

    /**
     * 解锁自己的车
     */
    public void unlockMyCar(){
        // A resource ID is never 0, so this always takes actionCar's unlock branch.
        actionCar(0);
    }


    /**
     * 开锁成功后，获取刷新订单状态&跳转到我的行程详情界面
     */
    public void getOrderInfo(){
        HashMap<String,String> params = new HashMap<>();
        params.put("userID",AccountManager.getInstance().getUserId());
        params.put("orderID",orderId);

        HttpRequestManager.postRequest("https://api.rental.example/api/order/getRentOrder", params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity entity) {
                // The fetched order replaces the field before it is handed to
                // MyTourDetailFragment.
                order = entity.getOrder();
                TourDetailActivity.updateOrderStatus(2);//刷新订单状态
                // Adds the detail fragment to the layout_tourdetail_conten container without
                // removing this fragment.
                getFragmentManager().beginTransaction().add(R.id.layout_tourdetail_conten, MyTourDetailFragment.newInstance(order)).commit();
            }

            @Override
            public void doFailure(String msg) {
                DialogToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });

    }

    /**
     * 取消订单，成功后返回首页
     */
    public void cancelOrder(){
        HashMap<String,String> params = new HashMap<>();
        params.put("userID",AccountManager.getInstance().getUserId());
        params.put("orderID",orderId);
        HttpRequestManager.postRequest("https://api.rental.example/api/order/cancel", params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                DialogToastUtils.showToast(getActivity(),"取消成功");
                // After a successful cancel the user is sent back to the home screen and this
                // activity is finished.
                intent  = new Intent(getActivity(),MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void doFailure(String msg) {
                DialogToastUtils.showToast(getActivity(), msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });
    }


    /**
     * Refreshes the minutes-and-seconds label every second and, when time runs out, switches the
     * screen to its expired state.
     */
    class DownTimer extends CountDownTimer {
        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Shows the overtime notice, relabels the unlock button and hides the find button;
            // setting backMain changes what the unlock button does next.
            tv_overTime.setVisibility(View.VISIBLE);
            tv_unLockCar.setText("返回首页");
            tv_findCar.setVisibility(View.GONE);
            backMain = true;
        }

        @Override
        public void onTick(long l) {
            // Splits the remaining milliseconds into minutes and seconds and zero-pads each:
            // 125000 ms gives m = 2 and s = (125000 - 120000) / 1000 = 5, shown as 02分05秒.
            int m= (int) (l/1000/60);
            int s= (int) ((l-(m*60*1000))/1000);
            String time = (m<10?"0"+m : ""+m)+ "分" + (s<10? "0"+s : ""+s) +"秒" ;
            tv_time.setText(time);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish no longer run once the fragment is destroyed.
        if (downTimer != null)
            downTimer.cancel();
    }
}
