/*
 * Shows one rental station's cars and a reminder panel for that station, and lets the user open a
 * car, view the station map, or set, change and cancel a station reminder. getData posts the
 * station ID; its success callback keeps only online cars, fills the header and list, then either
 * fetches the user's reminders (logged in) or goes straight to updateRemindLayout (logged out).
 * updateRemindLayout runs only once both the car list and, when logged in, the reminder have
 * arrived. The tip button then cancels the reminder, or refreshes user info, checks authentication
 * and opens a time-picker dialog that calls addRemind.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.RentsiteListAdapter;
import com.ralsatia.ralsatia.bean.RemindListEntity;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.RentalCarListEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.LoadingHelper;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

/**
 * Serves as its own click listener for the header, station info and tip button, and as the
 * LoadingHelper's refresh listener, which reloads through getData.
 */
public class Act_StationDetail extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {

    /**
     * Intent extra holding the station ID; initData copies it into stationId, which is sent with
     * every car, reminder and map request.
     */
    public static final String KEY_STATION_ID = "stationID";
    /**
     * Intent extra flag; when true, leaving this screen first opens the main activity.
     */
    public static final String KEY_BACK_MAIN = "back_main";
    private TextView topTitleView, topRightView;
    private ImageView topBackView;
    private String stationId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private RentsiteListAdapter adapter;
    private LoadingHelper helper;
    /**
     * Pull-to-refresh goes through the same getData path as onStart and the loading helper.
     */
    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getData();
        }
    };
    /**
     * Shared by the list item handler and onClick and overwritten on each navigation, so it only
     * ever holds the last launched intent.
     */
    private Intent intent;
    private LoadingDialog mLoadingDialog;
    private RelativeLayout itemView;
    private TextView tvStationTitle;
    private TextView tvStationAddress;
    private ImageView imgMapRoute;
    private View remindLayout;
    private TextView tvRemindContent;
    private TextView btnRemind;
    /**
     * Stays null until the first reminder response; when logged in, updateRemindLayout and the tip
     * button do nothing while it is null.
     */
    private RemindListEntity mRemindEntity;
    private RemindTimeRadioGroup mRemindTimeRadioGroup = new RemindTimeRadioGroup();
    /**
     * Stays null until the first car response; updateRemindLayout returns early until then, and
     * getRemindList reads it, so getRemindList is only called after getData has stored it.
     */
    private RentalCarListEntity mRentalCarListEntity;
    /**
     * Used by both the reminder list request and the add request, so whatever either returns
     * replaces mRemindEntity and redraws the panel; the blocking mLoadingDialog is shown
     * meanwhile.
     */
    private NetworkCallBack<RemindListEntity> mRemindCallBack = new NetworkCallBack<RemindListEntity>(RemindListEntity.class) {
        @Override
        public void doSuccess(RemindListEntity entity) {
            mRemindEntity = entity;
            updateRemindLayout();
        }

        @Override
        public void doFailure(int errorType, String msg) {
            DialogToastUtils.showToast(Act_StationDetail.this, msg);
        }

        @Override
        public Dialog getDialog() {
            return mLoadingDialog;
        }
    };
    /**
     * Swaps between swipeRefreshLayout, the car list, and a second child that updateRemindLayout
     * shows when the station has no online cars.
     */
    private ViewSwitcher containViewSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentsite_list);

        // Views are bound before initData and before onStart runs getData, because getData touches
        // swipeRefreshLayout right away.
        initViews();
        initData();
    }

    private void initData() {
        stationId = getIntent().getStringExtra(KEY_STATION_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initData and onBackPressed read the new extras instead
        // of those from the first launch.
        setIntent(intent);
        initData();
        getData();
    }

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, so returning from the tour, map or ID
        // screens reloads cars and reminder state.
        getData();
        super.onStart();
    }

    private void initViews() {
        // The helper wraps the loading container; its retry action comes back to onRefresh on this
        // activity.
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);

        mLoadingDialog = new LoadingDialog(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);

        topTitleView.setText(R.string.title_rentsite_detail);

        topBackView.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_list);
        listView = (ListView) findViewById(R.id.rentsite_listview);

        swipeRefreshLayout.setOnRefreshListener(OnRefreshListener);
        // Posted to the view's message queue so the spinner is switched on after layout, not
        // during onCreate.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        adapter = new RentsiteListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only cars whose status code equals "300" react to a tap; others are ignored. The
                // tour screen receives the car ID and whether the station requires returning to
                // the origin place.
                if ("300".equals(((RentalCarEntity) adapter.getItem(position)).getStatusCode())) {
                    intent = new Intent(Act_StationDetail.this, Act_StartTour.class);
                    intent.putExtra("rentalCarID", ((RentalCarEntity) adapter.getItem(position)).getRentalCarID());
                    intent.putExtra("isOriginPlace", ((RentalCarEntity) adapter.getItem(position)).getRentalStation().isReturnOriginPlace());
                    startActivity(intent);
                }
            }
        });
        // btn_tip is the same view later stored as btnRemind, whose label and background
        // updateRemindLayout changes.
        findViewById(R.id.btn_tip).setOnClickListener(this);
        findViewById(R.id.station_info_layout).setOnClickListener(this);
        tvStationTitle = (TextView) findViewById(R.id.tv_station_title);
        tvStationAddress = (TextView) findViewById(R.id.tv_station_address);
        imgMapRoute = (ImageView) findViewById(R.id.img_map_route);
        remindLayout = findViewById(R.id.reminder_time_layout);
        tvRemindContent = (TextView) findViewById(R.id.tv_reminder_time_content);
        btnRemind = (TextView) findViewById(R.id.btn_tip);
        containViewSwitcher = (ViewSwitcher) findViewById(R.id.containViewSwitcher);
    }

    /**
     * 更新预约选项布局
     */
    private void updateRemindLayout() {
        // Example traces: logged out with cars hides the panel; logged out without cars shows the
        // set-reminder text; logged in with a reminder for this station shows the cancel text;
        // logged in, no cars, reminder at another station shows the change-reminder text.
        boolean isLogin = AccountManager.getInstance().isLoined();
        // A logged-out user never gets a reminder response, so only the car list is awaited in
        // that case.
        if (mRentalCarListEntity == null || (isLogin && mRemindEntity == null)) {
            return;
        } else if (!mRentalCarListEntity.getRentalCars().isEmpty()) {
            // Switches only when the wrong child is showing, so repeated calls never toggle back
            // and forth.
            if (!containViewSwitcher.getCurrentView().equals(swipeRefreshLayout)) {
                containViewSwitcher.showPrevious();
            }
        } else {
            if (containViewSwitcher.getCurrentView().equals(swipeRefreshLayout)) {
                containViewSwitcher.showNext();
            }
        }
        // mRemindEntity is non-null here whenever isLogin is true, because of the early return
        // above.
        if (!mRentalCarListEntity.getRentalCars().isEmpty() && (!isLogin || !stationId.equals(mRemindEntity.getRentalStationID()))) {
            // 有可用车且本站点没有提醒,不显示预约选项
            remindLayout.setVisibility(View.GONE);
        } else {
            remindLayout.setVisibility(View.VISIBLE);
            // An empty station ID in the reminder response means the user has no reminder at any
            // station.
            if (isLogin && !TextUtils.isEmpty(mRemindEntity.getRentalStationID())) {
                if (stationId.equals(mRemindEntity.getRentalStationID())) {
                    SpannableStringBuilder sp = new SpannableStringBuilder(getString(R.string.tips_remind_cancel, mRemindEntity.getEndTime()));
                    // The color and bold spans cover the first endTime.length() characters, so
                    // they match the end time only if the tips_remind_cancel format puts that
                    // argument at the start.
                    sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_login)), 0,
                            mRemindEntity.getEndTime().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.BOLD), 0, mRemindEntity.getEndTime().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvRemindContent.setText(sp);
                    btnRemind.setText(R.string.tips_btn_cancel_remind);
                    btnRemind.setBackgroundResource(R.drawable.btn_gray);
                } else {
                    tvRemindContent.setText(R.string.tips_remind_other);
                    btnRemind.setText(R.string.tips_btn_change_remind);
                    btnRemind.setBackgroundResource(R.drawable.btn_blue);
                }
            } else {
                tvRemindContent.setText(R.string.tips_remind_normal);
                btnRemind.setText(R.string.tips_btn_set_remind);
                btnRemind.setBackgroundResource(R.drawable.btn_blue);
            }
        }
    }

    /**
     * 获取提醒列表
     */
    private void getRemindList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        // With cars present the query is limited to this station; with no cars all of the user's
        // reminders are fetched, so a reminder at another station can show as the change option.
        if (!mRentalCarListEntity.getRentalCars().isEmpty()) {
            // 有可用车时按本站点查询提醒
            params.put("rentalStationID", stationId);
        }
        HttpRequestManager.postRequest(helper, "http://rental.example/api/remind/rentalStation/list", params, mRemindCallBack);
    }

    /**
     * 添加消息提醒
     *
     * @param minute
     */
    private void addRemind(String minute) {
        // minute comes from getChooseTime as decimal text, e.g. "45"; the response goes through
        // mRemindCallBack and redraws the panel.
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("rentalStationID", stationId);
        params.put("minute", minute);
        HttpRequestManager.postRequest(helper, "http://rental.example/api/remind/rentalStation/add", params, mRemindCallBack);
    }

    /**
     * 取消消息提醒
     *
     * @param remindID
     */
    private void cancelRemind(String remindID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("remindID", remindID);
        // After a successful cancel the reminder list is fetched again rather than cleared
        // locally, so the panel reflects the server's state.
        HttpRequestManager.postRequest(helper, "http://rental.example/api/remind/rentalStation/cancel", params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                getRemindList();
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_StationDetail.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return mLoadingDialog;
            }
        });
    }

    protected void getData() {
        // Both callbacks turn the spinner off again, whatever the outcome.
        swipeRefreshLayout.setRefreshing(true);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stationID", stationId);
        HttpRequestManager.postRequest(helper, "http://rental.example/api/rentalCar/getCarsByStation", params, new NetworkCallBack<RentalCarListEntity>(RentalCarListEntity.class) {
            @Override
            public void doSuccess(RentalCarListEntity entity) {
                // Filtering happens before storing, so every later emptiness check sees only
                // online cars.
                entity.filterOnlineCars();
                // The adapter is cleared on every success, so a response with no cars leaves the
                // list empty.
                adapter.clear();
                mRentalCarListEntity = entity;
                // When logged in, the panel update waits for the reminder response instead of
                // drawing with a stale or missing reminder.
                if (AccountManager.getInstance().isLoined()) {
                    getRemindList();
                } else {
                    updateRemindLayout();
                }

                tvStationTitle.setText(entity.getRentalStation().getName());
                tvStationAddress.setText(entity.getRentalStation().getStreet());
                imgMapRoute.setImageResource(entity.getRentalStation().isReturnOriginPlace()
                        ? R.drawable.icon_origin_return_car : R.drawable.icon_remote_return_car
                );
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (entity.getRentalCars().size() != 0) {
                    adapter.addAll(entity.getRentalCars());
                }
                helper.hide();

            }

            @Override
            public void doFailure(int errorType, String msg) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                DialogToastUtils.showToast(Act_StationDetail.this, msg);
                helper.hide();
            }

            @Override
            public Dialog getDialog() {
                // No blocking dialog for this request; the swipe spinner shows progress instead.
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the flag set, the main activity is started and then this one finishes through the
        // normal back handling.
        if (getIntent().getBooleanExtra(KEY_BACK_MAIN, false)) {
            JumpControl.gotoMainActivity(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                onBackPressed();
                break;
            case R.id.rentsite_item_container:
                intent = new Intent(this, Act_StartTour.class);
                startActivity(intent);
                break;
            case R.id.station_info_layout:
                intent = new Intent(this, Act_StationMap.class);
                intent.putExtra("stationID", stationId);
                startActivity(intent);
                break;
            case R.id.btn_tip:
                // Stops here when checkLoginStatus returns true.
                if (JumpControl.checkLoginStatus(this)) {
                    return;
                }
                // Ignores taps until the reminder response has arrived.
                if (mRemindEntity == null) {
                    return;
                }
                // A reminder for this very station is cancelled; any other case goes on to create
                // one.
                if (stationId.equals(mRemindEntity.getRentalStationID())) {
                    cancelRemind(mRemindEntity.getRemindID());
                } else {
                    // 没有预约或者预约的不是这个站点,添加预约
                    AccountManager.getInstance().updateUserInfo(this, new AccountManager.ActionAfterUpdateUserInfo() {
                        @Override
                        public void doIfAccountStatusCorrect() {
                            if (!AccountManager.getInstance().isAuthed()) {
                                AlertDialog authDialog = createAuthDialog();
                                if (authDialog != null) {
                                    authDialog.show();
                                }
                            } else {
                                setRemindHaveCar();
                            }
                        }

                        @Override
                        public void doFailure() {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns null when no user info is cached, and the caller then shows nothing. Status "200"
     * and "203" get the identify button, "202" the improve button, and any other value the check
     * button; each message comes from its own string.
     */
    private AlertDialog createAuthDialog() {
        AlertDialog dialog = null;
        UserInfoEntity.User user = AccountManager.getInstance().getUserInfo();
        if (user != null) {
            final String status = user.getAuthLicense().getStatusCode();

            int titleRid;
            if ("200".equals(status)) {
                titleRid = R.string.tips_before_rental_identity_unconfirm;
            } else if ("202".equals(status)) {
                titleRid = R.string.tips_before_rental_identity_confirm_fail;
            } else if ("203".equals(status)) {
                titleRid = R.string.tips_before_rental_identity_confirm_expire;
            } else {
                titleRid = R.string.tips_before_rental_identity_confirming;
            }

            dialog = new AlertDialog.Builder(this)
                    .setMessage(titleRid)
                    .setCancelable(false)
                    .setNegativeButton(R.string.tips_btn_latter, null)
                    .setPositiveButton(("200".equals(status) || "203".equals(status)) ? R.string.tips_btn_identify :
                            ("202".equals(status) ? R.string.tips_btn_improve : R.string.tips_btn_check)
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The ID screen receives the same status string that chose the message
                            // and button.
                            Intent intent = new Intent(Act_StationDetail.this, Act_IdAuth.class);
                            intent.putExtra("status", status);
                            startActivity(intent);
                        }
                    })
                    .create();
        }
        return dialog;
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * A fresh radio layout is inflated for each dialog, so getChooseTime reads the group shown in
     * this dialog; confirming sends the chosen minutes to addRemind.
     */
    private void setRemindHaveCar() {
        AlertDialog remindTimeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips_remind_choose_time)
                .setView(mRemindTimeRadioGroup.getRemindTimeRadioGroup(this))
                .setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addRemind(mRemindTimeRadioGroup.getChooseTime() + "");
                    }
                })
                .setNegativeButton(R.string.tips_btn_cancel, null)
                .create();
        remindTimeDialog.show();
    }

    private View getRemindTimeRadioGroup() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_reminder_time, null);
        return layout;
    }

    /**
     * Keeps the most recently inflated layout and its RadioGroup; getChooseTime needs
     * getRemindTimeRadioGroup to have run first, or mRadioGroup is null.
     */
    class RemindTimeRadioGroup {
        RadioGroup mRadioGroup;
        View mLayout;

        public View getRemindTimeRadioGroup(Context context) {
            mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_time, null);
            mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.radio_group);
            // The first option is preselected, so the dialog always starts at 30 minutes.
            mRadioGroup.check(R.id.radio_first);
            return mLayout;
        }

        public int getChooseTime() {
            int checkid = mRadioGroup.getCheckedRadioButtonId();
            // radio_second gives 45, radio_third 60, and anything else, including radio_first or
            // no selection (-1), gives 30.
            return checkid == R.id.radio_second ? 45 : (checkid == R.id.radio_third ? 60 : 30);
        }
    }
}
