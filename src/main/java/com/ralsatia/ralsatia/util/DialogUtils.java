/*
 * Builds the app's prompt dialogs and toasts, and decides whether a user may start a rental.
 * checkUserReady runs its checks in a fixed order and shows the dialog for the first one that
 * fails. The start-service dialogs lead to createOrder, which posts a new-order request and opens
 * the tour detail screen when it succeeds. Static state is shared across calls: the last toast
 * text and time, which hold back repeated toasts, and the current offline dialog, which each new
 * offline dialog replaces.
 */
package com.ralsatia.ralsatia.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_MyTourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_PaymentList;
import com.ralsatia.ralsatia.ui.activity.Act_PeccancyList;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.HashMap;

public class DialogUtils {

    /**
     * Window in milliseconds during which the same text is not toasted again; it is compared
     * against lastToastTime.
     */
    private static final long toastIntervalMillis = 2500;
    private static String lastToastMessage;
    private static long lastToastTime;

    // The same message is not shown again until the interval has passed
    public static void showToast(Context context, String msg) {
        // Shows the toast only if context is non-null, msg is non-empty, and there was no earlier
        // message, or the message differs, or more than 2500 ms have passed. For example, if "A"
        // was shown at t=1000, a second "A" at t=3000 is dropped because 3500 is not below 3000,
        // while "A" at t=3600 is shown. The time is updated only when a toast is shown, so dropped
        // calls do not extend the window.
        if (context != null && !TextUtils.isEmpty(msg)
                && (TextUtils.isEmpty(lastToastMessage) || !lastToastMessage.equals(msg)
                || (lastToastTime + toastIntervalMillis < Calendar.getInstance().getTimeInMillis()))) {
            lastToastMessage = msg;
            lastToastTime = Calendar.getInstance().getTimeInMillis();
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    public static void showToast(Context context, int resId) {
        // Context must be non-null here, because it is used to resolve resId before the null check
        // in the String overload.
        showToast(context, context.getResources().getString(resId));
    }

    public static AlertDialog createIdAuthDialog(final Context context, UserInfoEntity.User user) {
        // Status codes map to messages: 200, 202 and 203 each get their own text, and any other
        // code, including null, gets the confirming text. The same code picks the positive label:
        // 200 or 203 gives identify, 202 gives improve, and anything else gives check.
        final String status = user.getAuthLicense().getStatusCode();
        int message;
        if ("200".equals(status)) {
            message = R.string.tips_before_rental_identity_unconfirm;
        } else if ("202".equals(status)) {
            message = R.string.tips_before_rental_identity_confirm_fail;
        } else if ("203".equals(status)) {
            message = R.string.tips_before_rental_identity_confirm_expire;
        } else {
            message = R.string.tips_before_rental_identity_confirming;
        }

        // The dialog cannot be cancelled by back or outside taps. The negative button has a null
        // listener, so it only closes the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(
                        "200".equals(status) || "203".equals(status) ? R.string
                                .tips_btn_identify : "202".equals(status) ? R.string.tips_btn_improve : R.string.tips_btn_check,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, Act_IdAuth.class);
                                // The raw status code is handed to the identity screen so it can
                                // react to the same case shown here.
                                intent.putExtra("status", status);
                                context.startActivity(intent);
                            }
                        }
                )
                .create();
    }

    public static AlertDialog createUnpaidOrderDialog(final Context context, final UserInfoEntity.User user) {
        String message = context.getString(R.string.tips_no_pay_order);
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_pay_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, Act_MyTourDetail.class);
                                // The unpaid order ID is read from the user at click time, from
                                // the user object captured when the dialog was built.
                                intent.putExtra("order_id", user.getNoPayOrderID());
                                context.startActivity(intent);
                            }
                        })
                .create();
    }

    public static AlertDialog createIllegalRecordDialog(final Context context) {
        String message = context.getString(R.string.tips_illegal_record);
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_handle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, Act_PeccancyList.class);
                                context.startActivity(intent);
                            }
                        })
                .create();
    }

    public static AlertDialog createStartServiceWithoutFreeDialog(final Context context,
                                                                  final String rentalCarId, final String returnStationId) {
        // The constant 2 is passed as the only format argument to the string resource.
        final String message = context.getString(R.string.tips_start_service_without_free, 2);
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_confirm_use),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming starts an order for the car and return station
                                // captured when the dialog was created.
                                createOrder(context, rentalCarId, returnStationId);
                            }
                        })
                .create();
    }

    /**
     * 弹出已知晓服务费的提示
     */
    public static AlertDialog createStartServiceDialog(final Context context,
                                                       final String rentalCarId, final String returnStationId) {
        // Same flow as createStartServiceWithoutFreeDialog, differing only in its message
        // resource.
        final String message = context.getString(R.string.tips_startservice, 2);
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_confirm_use),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                createOrder(context, rentalCarId, returnStationId);
                            }
                        })
                .create();
    }

    public static void createOrder(final Context context, String rentalCarId, String returnStationId) {
        // The loading dialog is handed to the callback through getDialog and is not shown directly
        // here.
        final LoadingDialog loadingDialog = new LoadingDialog(context, context.getString(R.string.dialog_loading_check_car_status));
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("rentalCarID", rentalCarId);
        params.put("returnStationID", returnStationId);
        // The request always sends source "2" along with the cached user ID.
        params.put("source", "2");
        NetworkClient.post("https://app.api.example/rentalCar/newOrder", params, new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {

            @Override
            public void onEntity(OrderItemEntity entity) {
                Bundle bundle = new Bundle();
                // The numeric order ID from the response is stored as a string under "order_id".
                // The tips flag is set so the tour detail screen knows to show the rental tips.
                bundle.putString("order_id", String.valueOf(entity.getOrder().getOrderID()));
                bundle.putBoolean(Act_TourDetail.keyShowRetalcarTips, true);
                // Navigation goes through startMainWithFlag using the "TourDetailActivity" name
                // rather than an explicit intent.
                Navigator.startMainWithFlag(context, "TourDetailActivity", bundle);
            }

            @Override
            public void onError(int code, String msg) {
                // The server message passes through showToast, so an empty or recently repeated
                // message is not shown.
                DialogUtils.showToast(context, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
        // This call runs right after post returns and outside the callbacks. It does not wait for
        // onEntity or onError.
        SendGPSService.start(context, "4");
    }

    public static boolean checkUserReady(Context context) {
        // When requireLogin returns true, no further checks run and the method returns false.
        if (!Navigator.requireLogin(context)) {
            UserInfoEntity.User user = CacheManager.getInstance().getUserOrDefault();
            // Only status "299" passes the identity check. After that come the unpaid order check,
            // then the illegal record check. Only the first failing check shows a dialog, and true
            // is returned only when all of them pass.
            if (!"299".equals(user.getAuthLicense().getStatusCode())) {
                createIdAuthDialog(context, user).show();
            } else if (user.hasNoPayOrder()) {
                createUnpaidOrderDialog(context, user).show();
            } else if (user.hasIllegalRecords()) {
                createIllegalRecordDialog(context).show();
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the most recently created offline dialog, so the next call can close it if it is still
     * showing.
     */
    private static AlertDialog offlineDialog;

    public static Dialog createOfflineDialog(String msg) {
        // Uses the application's current context rather than a caller's context, so callers need
        // no Activity of their own.
        AlertDialog dialog = new AlertDialog.Builder(LeCarShareApplication.getCurrentContext())
                .setTitle(R.string.tips_title_offline)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigation to login is started before the cache is logged out.
                        Navigator.startMainWithFlag(LeCarShareApplication.getCurrentContext(), "LoginActivityByMainActivity", null);
                        CacheManager.getInstance().logout();
                    }
                })
                .create();
        // Dismiss the previous offline dialog before replacing it
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
        }
        offlineDialog = dialog;
        return offlineDialog;
    }

    /**
     * 弹出待缴费列表
     */
    public static Dialog createPaymentListDialog(final Context context, String msg) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(context.getString(R.string.tips_btn_handle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(context, Act_PaymentList.class);
                                context.startActivity(intent);
                                // The dialog is dismissed explicitly after the payment list screen
                                // is started.
                                dialogInterface.dismiss();
                            }
                        })
                .create();
    }

}
