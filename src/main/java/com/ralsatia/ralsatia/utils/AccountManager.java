/*
 * A singleton whose account reads and writes all pass to CacheManager's shared instance, apart
 * from the launch count kept in the private "account" preferences and the unfinished-order status
 * held in memory. initAccountManager is the call that hands CacheManager the application context.
 * checkOutOrderStatus reads the cached user to decide whether a screen may go on or must send the
 * user to an order through JumpControl. updateUserInfo turns CacheManager's refresh callback into
 * calls on an ActionAfterUpdateUserInfo listener.
 */
package com.ralsatia.ralsatia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.util.CacheManager;

/**
 * The old versions' account holder; the user itself is kept by util.CacheManager.
 */
public class AccountManager {

    /**
     * Listener for updateUserInfo: doIfAccountStatusCorrect follows a successful refresh,
     * doFailure a failed one.
     */
    public interface ActionAfterUpdateUserInfo {
        void doIfAccountStatusCorrect();

        void doFailure();
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final AccountManager instance = new AccountManager();

    /**
     * The status of the order not yet finished, as the trip screens last recorded it.
     */
    private int notFinishOrderStatus;

    public static AccountManager getInstance() {
        return instance;
    }

    public static void initAccountManager() {
        CacheManager.getInstance().init(LeCarShareApplication.getAppContext());
    }

    public UserInfoEntity.User getUserInfo() {
        return CacheManager.getInstance().getUserOrDefault();
    }

    public String getUserId() {
        return CacheManager.getInstance().getUserID();
    }

    public boolean isLoined() {
        return CacheManager.getInstance().isLoggedIn();
    }

    public boolean isAuthed() {
        return getUserInfo().getAuthLicense().isAuthPassed();
    }

    public String getXgtoken() {
        return CacheManager.getInstance().getXgToken();
    }

    public void logout() {
        CacheManager.getInstance().logout();
    }

    public void storeUserInfo(UserInfoEntity entity) {
        CacheManager.getInstance().saveUserInfo(entity);
    }

    public int getStartCount() {
        // The count lives in the "account" preferences under "start_count" and reads 0 until
        // storeStartCount has written it.
        return LeCarShareApplication.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE).getInt("start_count", 0);
    }

    public void storeStartCount(int count) {
        // apply writes to disk asynchronously, but the new count is already visible to
        // getStartCount in memory.
        LeCarShareApplication.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putInt("start_count", count).apply();
    }

    public void updateNotFinishOrderStatus(int status) {
        // Only stored here, in memory, so it goes back to 0 when the process restarts.
        notFinishOrderStatus = status;
    }

    /**
     * Sends a user with an unpaid or ongoing order to it (by way of the main screen) and returns
     * false; true when there is none.
     */
    public boolean checkOutOrderStatus(Activity activity) {
        // The unpaid order is checked first, so a user with both an unpaid and an ongoing order is
        // sent to the bill screen, not the trip detail.
        UserInfoEntity.User user = getUserInfo();
        Bundle bundle = new Bundle();
        if (user.hasNoPayOrder()) {
            bundle.putString("order_id", user.getNoPayOrderID());
            // Both branches pass the order id under "order_id" and go by way of the main screen
            // instead of starting the target directly.
            JumpControl.jumpActivityFromMainActivity(activity, JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY, bundle);
            return false;
        } else if (user.isProgressOrderPending() || user.isProgressOrderActive()) {
            bundle.putString("order_id", user.getProgressOrderID());
            JumpControl.jumpActivityFromMainActivity(activity, JumpControl.FLAG_TOUR_DETAIL_ACTIVITY, bundle);
            return false;
        }
        return true;
    }

    /**
     * Fetches the user again; action (may be null) hears how it went.
     */
    public void updateUserInfo(Activity activity, final ActionAfterUpdateUserInfo action) {
        // action is final so the anonymous callback can capture it; the null checks in both
        // branches let callers ignore the outcome.
        CacheManager.getInstance().refreshUserInfo(activity, new CacheManager.Callback() {
            @Override
            public void onSuccess() {
                if (action != null) {
                    action.doIfAccountStatusCorrect();
                }
            }

            @Override
            public void onFailure() {
                if (action != null) {
                    action.doFailure();
                }
            }
        });
    }
}
