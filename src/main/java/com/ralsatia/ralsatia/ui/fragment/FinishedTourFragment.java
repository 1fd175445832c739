package com.ralsatia.ralsatia.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.network.OrderApi;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.Act_StationMap;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_ZoomImage;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.CustomTitleView;
import com.ralsatia.ralsatia.view.LockPwdDialog;
import com.ralsatia.ralsatia.view.MyAlertDialog;

import java.util.HashMap;

/**
 * 已取车结束行程界面
 */
public class FinishedTourFragment extends BaseFragment implements View.OnClickListener {
    private CustomTitleView titleView;
    private Toolbar        toolbar;
    private TextView       costText;
    private TextView       mileageText;
    private TextView       useTimeText;
    private TextView       returnStationNameText;
    /**
     * The current order. It stays null until setOrder runs, and each action checks it, or its
     * caller does, before reading it.
     */
    private OrderEntity    order;
    /**
     * Built on the first showCarLicense call and reused after that, so the image is loaded only
     * once, from the brand value of the order at that time.
     */
    private AlertDialog    carLicenseDialog;
    /**
     * One dialog shared by all four requests. Each getDialog sets its own message before returning
     * it, and onDestroy dismisses it.
     */
    private LoadingDialog  loadingDialog;

    /**
     * The cover background and the views below it make up the door-failure tips panel that
     * showActionDoorFail and hideActionDoorTips animate.
     */
    private View         coverBg;
    private View         actionDoorTipsButton;
    private View         actionDoorTipsLayout;
    private TextView     actionDoorFailText;
    private TextView     actionDoorTipsText;
    /**
     * Starts empty and is refilled at run time with one TextView per code character, with divider
     * views between them.
     */
    private LinearLayout pwdLayout;
    /**
     * Created once on first use and then reused, so repeated taps never stack dialogs.
     */
    private AlertDialog giveUpDialog;
    /**
     * Built in onCreateView; showLockPwd sets its code from the order each time before showing it.
     */
    private LockPwdDialog lockPwdDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_opendoor, null);
        titleView = (CustomTitleView) view.findViewById(R.id.titleview);
        // The custom title's back control hands off to the activity's normal back handling, if the
        // fragment is still attached.
        titleView.setOnBackPressedListener(new CustomTitleView.BackClickListener() {
            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        toolbar = titleView.getToolbar();
        // The toolbar's own title is blanked so that only the centered title set in
        // updateOrderInfo shows.
        toolbar.setTitle("");
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would never be called
        // for this fragment.
        setHasOptionsMenu(true);
        costText = (TextView) view.findViewById(R.id.tv_cost);
        mileageText = (TextView) view.findViewById(R.id.tv_use_mileage);
        useTimeText = (TextView) view.findViewById(R.id.tv_use_time);
        view.findViewById(R.id.btn_opendoor).setOnClickListener(this);
        view.findViewById(R.id.btn_lockdoor).setOnClickListener(this);
        returnStationNameText = (TextView) view.findViewById(R.id.tv_returncar_station_name);
        view.findViewById(R.id.btn_returncar_navigation).setOnClickListener(this);
        view.findViewById(R.id.btn_returncar).setOnClickListener(this);
        actionDoorTipsButton = view.findViewById(R.id.btn_action_door_tips);
        actionDoorTipsButton.setOnClickListener(this);
        coverBg = view.findViewById(R.id.cover_bg);
        actionDoorTipsLayout = view.findViewById(R.id.layout_action_door_tips);
        actionDoorFailText = (TextView) view.findViewById(R.id.tv_action_door_fail);
        actionDoorTipsText = (TextView) view.findViewById(R.id.tv_action_door_tips);
        pwdLayout = (LinearLayout) view.findViewById(R.id.layout_pwd);
        view.findViewById(R.id.btn_action_door_iknow).setOnClickListener(this);
        loadingDialog = new LoadingDialog(getActivity());
        lockPwdDialog = new LockPwdDialog.Builder(getActivity()).build();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws on every start, which covers the case where setOrder ran before the views
        // existed and isVisible was still false.
        updateOrderInfo(order);
    }

    /**
     * A null order changes nothing, so the host's loading indicator stays up until real data
     * arrives.
     */
    private void updateOrderInfo(OrderEntity order) {
        if (order != null) {
            titleView.setCenterTitle(order.getCarNumber());
            // Only the last character of the cost text gets the 15sp size: for a text of length 6,
            // the span covers index 5 to 6. The text must be non-empty, or the start index becomes
            // -1.
            SpannableStringBuilder costSs = new SpannableStringBuilder(order.getCostText());
            costSs.setSpan(
                    new AbsoluteSizeSpan(getActivity().getResources().getDimensionPixelSize(R.dimen.title_listitem_15sp)),
                    costSs.length() - 1,
                    costSs.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            costText.setText(costSs);
            mileageText.setText(order.getMileageText());
            useTimeText.setText(order.getOffsetText());
            returnStationNameText.setText(order.getReturnStationAddress());
            // Once the data is on screen, the host's loading indicator is hidden, but only when
            // the host is Act_TourDetail.
            if (getActivity() instanceof Act_TourDetail) {
                ((Act_TourDetail) getActivity()).hideLoading();
            }
        }
    }

    public void setOrder(OrderEntity order) {
        this.order = order;
        // Before the view is attached, isVisible is false, so drawing waits for onStart.
        if (isVisible()) {
            updateOrderInfo(this.order);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_retalcar_opendoor, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both service-call menu ids lead to the same call dialog.
        switch (item.getItemId()) {
            case R.id.menu_btn_servicecall:
            case R.id.menu_servicecall:
                CommonUtils.showCallDialog(getActivity());
                break;
            case R.id.menu_findcar:
                findCar();
                break;
            case R.id.menu_car_license:
                // The brand string is used as the license image URL, so the dialog opens only when
                // it is non-empty.
                if (order != null && !TextUtils.isEmpty(order.getCarBrand())) {
                    showCarLicense();
                }
                break;
        }
        // The result always comes from super, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_returncar:
                showGiveUpDialog();
                break;
            case R.id.btn_action_door_tips:
                showLockPwd();
                break;
            case R.id.btn_opendoor:
                openDoor();
                break;
            case R.id.btn_lockdoor:
                closeDoor();
                break;
            case R.id.btn_returncar_navigation:
                // Navigation uses the order's return station and its pickup-station flag.
                if (order != null) {
                    startStationMap(order.isPickUpStationEnabled(), order.getReturnStationInfo());
                }
                break;
            case R.id.btn_action_door_iknow:
                hideActionDoorTips();
                break;
        }

    }

    private void findCar() {
        // Does nothing when there is no order or the fragment is detached.
        if (order != null && getActivity() != null) {
            OrderApi.findCar(order.getOrderID(),
                    new ApiCallback<BaseEntity>(BaseEntity.class) {
                        @Override
                        public void onEntity(BaseEntity entity) {
                            // A response can arrive after the fragment is detached, so every
                            // callback here checks getActivity before touching the UI.
                            if (getActivity() != null) {
                                DialogUtils.showToast(getActivity(), R.string.toast_find_car_success);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (getActivity() != null) {
                                DialogUtils.showToast(getActivity(), msg);
                            }
                        }

                        @Override
                        public Dialog getDialog() {
                            // Returning null when detached means no dialog is shown for the
                            // request.
                            if (getActivity() == null) {
                                return null;
                            }
                            loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_find_car));
                            return loadingDialog;
                        }
                    }
            );
        }
    }

    private void closeDoor() {
        if (order != null && getActivity() != null) {
            OrderApi.closeDoor(order.getOrderID(),
                    new ApiCallback<BaseEntity>(BaseEntity.class) {
                        @Override
                        public void onEntity(BaseEntity entity) {
                            if (getActivity() != null) {
                                DialogUtils.showToast(getActivity(), R.string.toast_close_door_success);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (getActivity() != null) {
                                // On failure, the tips panel shows the server message, the
                                // close-door label and a one-cell code of "*".
                                showActionDoorFail(msg, getActivity().getString(R.string.close_door), "*");
                            }
                        }

                        @Override
                        public Dialog getDialog() {
                            if (getActivity() == null) {
                                return null;
                            }
                            loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_close_door));
                            return loadingDialog;
                        }
                    }
            );
            // Started right after the request is queued, regardless of whether the request later
            // succeeds.
            SendGPSService.start(getActivity(), "6");
        }
    }

    private void openDoor() {
        if (order != null && getActivity() != null) {
            OrderApi.openDoor(order.getOrderID(),
                    new ApiCallback<BaseEntity>(BaseEntity.class) {
                        @Override
                        public void onEntity(BaseEntity entity) {
                            if (getActivity() != null) {
                                DialogUtils.showToast(getActivity(), R.string.toast_open_door_success);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Needs the order again because the shown code comes from its box
                            // password.
                            if (getActivity() != null && order != null) {
                                // The code shown is the box password followed by "#". For example,
                                // "1234" becomes the five cells 1, 2, 3, 4, #.
                                showActionDoorFail(msg, getActivity().getString(R.string.open_door), order.getBoxPassword() + "#");
                            }
                        }

                        @Override
                        public Dialog getDialog() {
                            if (getActivity() == null) {
                                return null;
                            }
                            loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_open_door));
                            return loadingDialog;
                        }
                    }
            );
            SendGPSService.start(getActivity(), "5");
        }
    }

    /**
     * Always passes the station id, and adds the order id only when isOriginPlace is false. The
     * caller guarantees that order is non-null.
     */
    private void startStationMap(boolean isOriginPlace, String stationId) {
        Intent intent = new Intent(getActivity(), Act_StationMap.class);
        intent.putExtra("stationID", stationId);
        if (!isOriginPlace) {
            intent.putExtra("orderID", order.getOrderID());
        }
        intent.putExtra("isOriginPlace", false);
        intent.putExtra("title", getActivity().getResources().getString(R.string.title_remotemap));
        startActivity(intent);
    }

    private void showGiveUpDialog() {
        if (giveUpDialog == null) {
            // A confirmation before ending the rental. Because it cannot be cancelled, the user
            // must press one of the two buttons.
            giveUpDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.tips_giveup_takecar)
                    .setPositiveButton(R.string.tips_btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnCar();
                        }
                    })
                    .setNegativeButton(R.string.tips_btn_cancel, null)
                    .setCancelable(false)
                    .create();
        }
        // Prevents a second show() while the dialog is already on screen.
        if (!giveUpDialog.isShowing()) {
            giveUpDialog.show();
        }
    }

    private void returnCar() {
        if (order != null && getActivity() != null) {
            HashMap<String, String> params = new HashMap<>();
            // The user id comes from the CacheManager singleton and the order id from the current
            // order; both are sent with the request.
            params.put("userID", CacheManager.getInstance().getUserID());
            params.put("orderID", order.getOrderID());
            NetworkClient.post(
                    "https://app.api.carshare.example/order/endRentalOrder",
                    params,
                    new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {
                        @Override
                        public void onEntity(OrderItemEntity entity) {
                            if (getActivity() != null) {
                                DialogUtils.showToast(getActivity(), R.string.toast_return_car_success);
                                // On success, the host moves on to payment details, but only when
                                // it is Act_TourDetail.
                                if (getActivity() instanceof Act_TourDetail) {
                                    ((Act_TourDetail) getActivity()).openPayTourDetail();
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (getActivity() != null) {
                                DialogUtils.showToast(getActivity(), msg);
                            }
                        }

                        @Override
                        public Dialog getDialog() {
                            if (getActivity() == null) {
                                return null;
                            }
                            loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_return_car));
                            return loadingDialog;
                        }
                    }
            );
            // Started as soon as the request is sent, not after the result arrives.
            SendGPSService.start(getActivity(), "8");
        }
    }

    private void showCarLicense() {
        if (carLicenseDialog == null) {
            // Runs only on the first call; later calls reuse the built dialog.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_car_license, null);
            ImageView carLicenseImage = (ImageView) view.findViewById(R.id.img_car_license);
            carLicenseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the small dialog before opening the full-screen zoom view, so it is
                    // not left behind it.
                    if (carLicenseDialog != null && carLicenseDialog.isShowing()) {
                        carLicenseDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), Act_ZoomImage.class);
                        intent.putExtra("key_img_url", order.getCarBrand());
                        startActivity(intent);
                    }
                }
            });
            // Glide loads the brand string as the image source.
            Glide.with(getActivity()).load(order.getCarBrand()).into(carLicenseImage);
            carLicenseDialog = new MyAlertDialog.Builder(getActivity()).setContent(view).build();
        }
        if (!carLicenseDialog.isShowing()) {
            carLicenseDialog.show();
        }
    }

    private void showActionDoorFail(String fail, String type, String pwd) {
        // The failure message and the action name are formatted into string resources.
        actionDoorFailText.setText(getActivity().getString(R.string.tips_action_door_fail, fail));
        actionDoorTipsText.setText(getActivity().getString(R.string.tips_action_door_fail_info, type));
        // Clears the previous code so that repeated failures replace the cells instead of adding
        // to them.
        pwdLayout.removeAllViews();
        LinearLayout.LayoutParams numLayoutParams =
                new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelOffset(R.dimen.retalcar_pwd_size_43dp), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams divLayoutParams =
                new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelOffset(R.dimen.default_divider_line), getActivity().getResources().getDimensionPixelOffset(R.dimen.retalcar_pwd_line_height_20dp));
        // A divider goes before every cell except the first, so a code of n characters gives n
        // cells and n-1 dividers.
        for (int i = 0; i < pwd.length(); i++) {
            if (i != 0) {
                View divLine = new View(getActivity());
                divLine.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_divider));
                pwdLayout.addView(divLine, divLayoutParams);
            }
            TextView num = new TextView(getActivity());
            // API 23 added setTextAppearance(int); older devices need the form that takes a
            // Context.
            if (Build.VERSION.SDK_INT >= 23) {
                num.setTextAppearance(R.style.actionDoorTips_textstyle);
            } else {
                num.setTextAppearance(getActivity(), R.style.actionDoorTips_textstyle);
            }
            num.setGravity(Gravity.CENTER);
            num.setText(String.valueOf(pwd.charAt(i)));
            pwdLayout.addView(num, numLayoutParams);
        }
        // Scales from 0 to 1 with the pivot at the right edge (x=1) and the top (y=0), so the
        // panel grows out of its top-right corner.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        // fillAfter keeps the panel at full size once the animation ends.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel and cover are made visible when the animation starts, so the growth
                // can be seen.
                coverBg.setVisibility(View.VISIBLE);
                actionDoorTipsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clears any running animation, such as a hide still in progress, before attaching this
        // one.
        actionDoorTipsLayout.clearAnimation();
        actionDoorTipsLayout.setAnimation(animation);
        animation.start();
    }

    private void hideActionDoorTips() {
        // The mirror of the show animation: it shrinks from 1 to 0 toward the same top-right
        // pivot.
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both views stay visible while the panel shrinks, so the animation can be seen.
                coverBg.setVisibility(View.VISIBLE);
                actionDoorTipsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Made invisible only at the end, after which isActionDoorTipsHidden returns true.
                coverBg.setVisibility(View.INVISIBLE);
                actionDoorTipsLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        actionDoorTipsLayout.clearAnimation();
        actionDoorTipsLayout.setAnimation(animation);
        animation.start();
    }

    private void showLockPwd() {
        if (order == null) {
            return;
        }
        // The dialog gets the current order's box password each time it opens.
        lockPwdDialog.setPwd(order.getBoxPassword());
        if (lockPwdDialog != null && !lockPwdDialog.isShowing()) {
            lockPwdDialog.show();
        }
    }

    public boolean isActionDoorTipsHidden() {
        // isShown is also false when any ancestor view is not visible, so this reports hidden in
        // that case too.
        return !actionDoorTipsLayout.isShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request may still be running when the fragment is destroyed, so an open loading dialog
        // is dismissed here to keep its window from outliving the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
