/*
 * Hosts MainFragment as the home screen and dispatches to other screens on launch and on each new
 * intent. onRetry first tries to open a screen for a cached push message and, only if none opens,
 * routes by the key_activity_flag extra through Navigator. New intents carrying
 * FLAG_ACTIVITY_CLEAR_TOP close the activity. Other new intents may focus the map on a station
 * from latitude and longitude extras before running the same routing. Back asks for confirmation
 * through a non-cancelable dialog.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.service.UpdateAppService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.fragment.MainFragment;
import com.ralsatia.ralsatia.util.CacheManager;

import org.json.JSONObject;

public class Act_Main extends BaseActivity {
    public static final String EXTRA_RENTAL_STATION_ID = "rentalStationID";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_ACTIVITY_FLAG = "key_activity_flag";

    private MainFragment homeFragment;
    /**
     * Holds the intent last read by onRetry; routeToTarget calls getIntent() itself.
     */
    private Intent intent;
    private AlertDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built first, so onBackPressed always has a dialog to show.
        createExitDialog();
        homeFragment = new MainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, homeFragment);
        transaction.commit();

        UpdateAppService.start(this, false);
        
        // Same dispatch as for new intents: a pending push takes priority over the activity flag.
        onRetry();
    }

    private void onRetry() {
        intent = getIntent();
        if (launchPendingSubject()) {
            return;
        } else {
            routeToTarget();
        }
    }

    private void routeToTarget() {
        Navigator.startActivityByFlag(Act_Main.this, getIntent().getStringExtra(EXTRA_ACTIVITY_FLAG), getIntent()
                .getExtras());
    }

    private void createExitDialog() {
        exitDialog = new android.app.AlertDialog.Builder(this).setMessage(R.string.tips_exit_app).setCancelable(false)
                .setPositiveButton(R.string.tips_btn_confirm, exitListener)
                .setNegativeButton(R.string.tips_btn_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.dismiss();
                    }
                }).create();
    }

    /**
     * Assigned during construction, before onCreate, so createExitDialog already sees a non-null
     * listener.
     */
    private DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            exitDialog.dismiss();
            finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A clear-top intent closes this screen instead of being treated as new content.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        } else {
            // setIntent comes first, so routeToTarget and later getIntent calls see the new
            // extras.
            setIntent(intent);
            try {
                String stationID = intent.getStringExtra(EXTRA_RENTAL_STATION_ID);
                String latitude = intent.getStringExtra(EXTRA_LATITUDE);
                String longitude = intent.getStringExtra(EXTRA_LONGITUDE);
                // A missing or non-numeric coordinate makes parseDouble throw, which the catch
                // logs. Routing below still runs.
                LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                homeFragment.showStationAt(stationID, latLng);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onRetry();
        }
    }

    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    /**
     * 打开推送对应的界面
     * 
     * @return 如果打开了推送对应的界面，则返回true
     */
    private boolean launchPendingSubject() {
        boolean launched = false;
        String message = CacheManager.getInstance().getPushMessage();
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(message);
            int subject = json.getInt("subject");
            // Subjects 1 to 3 and 5 to 8 open the screen built by buildPushIntent; 4 and any other
            // value open nothing.
            switch (subject) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                Intent intent = LeCarShareApplication.buildPushIntent(this, message);
                startActivity(intent);
                launched = true;
                break;
            default:
                break;
            }
            // 解析失败时保留推送消息
            CacheManager.getInstance().clearPushMessage();
        } catch (Throwable e) {
        }
        // True only when a screen was started. A parsed but unhandled subject returns false after
        // the message is cleared, so routing goes ahead.
        return launched;
    }
}
