/*
 * Turns a server error code carried by a BaseEntity into user-facing UI: non-cancelable dialogs,
 * toasts, navigation to recharge, deposit, login, identity or trip screens, and finishing the
 * current screen. handleError switches on entity.getErrorCode(). Some branches build dialogs on
 * the passed context and others on LeCarShareApplication.getCurrentActivity(), so both must be
 * valid for those codes. For the order-related codes, a nested switch on the entity's status code
 * chooses the dialog. The three identity codes share buildIdentityDialog. The boolean result tells
 * the caller whether the code was handled here.
 */
package com.ralsatia.ralsatia.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_ReturnCar;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

/**
 * 异常处理
 */
public class EntityErrorHandler {

    /**
     * Returns true for every listed code, even when a nested branch shows nothing, and false only
     * for unlisted codes.
     */
    public static boolean handleError(final Context context, BaseEntity entity) {
        boolean hasError = true;
        Bundle bundle;
        switch (entity.getErrorCode()) {

            case ErrorCodes.ERROR_CODE_180004:
                // The dialog can only be closed by a button; the negative button has no listener
                // and just dismisses it.
                new AlertDialog.Builder(context).setMessage(entity.getErrorMessage()).setCancelable(false).setPositiveButton(R.string.tips_btn_recharge, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        Navigator.startActivityByFlag(LeCarShareApplication.getCurrentActivity(), "RechargeActivity", null);
                    }
                }).setNegativeButton(R.string.tips_btn_latter, null).create().show();
                break;
            case ErrorCodes.ERROR_CODE_180001:
                new AlertDialog.Builder(context).setMessage(entity.getErrorMessage()).setCancelable(false).setPositiveButton(R.string.tips_btn_deposit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        Navigator.startActivityByFlag(LeCarShareApplication.getCurrentActivity(), "DepositActivity", null);
                    }
                }).setNegativeButton(R.string.tips_btn_latter, null).create().show();
                break;
            // These three codes only need acknowledging, so they share a single dismiss-only
            // dialog.
            case ErrorCodes.ERROR_CODE_180002:
            case ErrorCodes.ERROR_CODE_180003:
            case ErrorCodes.ERROR_CODE_40008:
                new AlertDialog.Builder(context).setMessage(entity.getErrorMessage()).setCancelable(false).setNegativeButton(R.string.tips_btn_know, null).create().show();
                break;
            // Goes through startMainWithFlag rather than startActivityByFlag, using the caller's
            // context instead of the current activity.
            case ErrorCodes.ERROR_CODE_60002:
                new AlertDialog.Builder(context).setMessage(entity.getErrorMessage()).setCancelable(false).setPositiveButton(R.string.tips_btn_handle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        Navigator.startMainWithFlag(context, "IllegalListActivity", null);
                    }
                }).setNegativeButton(R.string.tips_btn_latter, null).create().show();
                break;
            // Dismissing finishes the current screen unless it is Act_Main, so the main screen is
            // never closed from here.
            case ErrorCodes.ERROR_CODE_30003:
                new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).setMessage(entity.getErrorMessage()).setCancelable(false).setNegativeButton(R.string.tips_btn_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Main)) {
                            LeCarShareApplication.getCurrentActivity().finish();
                        }
                    }
                }).create().show();
                break;
            // Same behavior as the 30003 branch, duplicated for this code.
            case ErrorCodes.ERROR_CODE_30002:
                new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).setMessage(entity.getErrorMessage()).setCancelable(false).setNegativeButton(R.string.tips_btn_good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Main)) {
                            LeCarShareApplication.getCurrentActivity().finish();
                        }
                    }
                }).create().show();
                break;
            case ErrorCodes.ERROR_CODE_40005:
                // On the login screen a fixed login-failure string replaces the server message.
                DialogUtils.showToast(LeCarShareApplication.getCurrentActivity(), LeCarShareApplication.getCurrentActivity() instanceof Act_Login ? LeCarShareApplication.getCurrentActivity().getString(R.string.toast_login_fail) : entity.getErrorMessage());
                break;
            case ErrorCodes.ERROR_CODE_40001:
                DialogUtils.showToast(LeCarShareApplication.getCurrentActivity(), LeCarShareApplication.getCurrentActivity() instanceof Act_Login ? LeCarShareApplication.getCurrentActivity().getString(R.string.toast_login_fail) : entity.getErrorMessage());
                // Away from the login screen, the app opens login through the main screen and then
                // clears cached session data; on the login screen only the toast is shown.
                if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Login)) {
                    Navigator.startMainWithFlag(LeCarShareApplication.getCurrentActivity(), "LoginActivityByMainActivity", null);
                    CacheManager.getInstance().logout();
                }
                break;
            case ErrorCodes.ERROR_CODE_40007:
                // The offline dialog is shown only when a current activity exists, since
                // createOfflineDialog is given no context.
                if (LeCarShareApplication.getCurrentActivity() != null) {
                    Dialog dialog = DialogUtils.createOfflineDialog(entity.getErrorMessage());
                    dialog.show();
                }
                break;
            case ErrorCodes.ERROR_CODE_40009:
                buildIdentityDialog(ErrorCodes.ERROR_CODE_40009).show();
                break;
            case ErrorCodes.ERROR_CODE_40011:
                buildIdentityDialog(ErrorCodes.ERROR_CODE_40011).show();
                break;
            case ErrorCodes.ERROR_CODE_40012:
                buildIdentityDialog(ErrorCodes.ERROR_CODE_40012).show();
                break;
            case ErrorCodes.ERROR_CODE_40010:
                DialogUtils.showToast(LeCarShareApplication.getCurrentActivity(), R.string.tips_before_rental_identity_confirming);
                break;
            // Both codes share order handling keyed by getStatusCode(): 101 and 102 offer the trip
            // detail screen, 103 offers the calculation screen, and any other status shows nothing
            // but still counts as handled.
            case ErrorCodes.ERROR_CODE_50002:
            case ErrorCodes.ERROR_CODE_50007:
                final Bundle orderBundle = new Bundle();
                orderBundle.putString("order_id", entity.getOrderID());
                switch (entity.getStatusCode()) {
                    case "101":
                    case "102":
                        new AlertDialog.Builder(context).setMessage(entity.getErrorMessage()).setCancelable(false).setPositiveButton(R.string.tips_btn_complete_now,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p1, int p2) {
                                        Navigator.startMainWithFlag(context, "TourDetailActivity", orderBundle);
                                    }
                                }).setNegativeButton(R.string.tips_btn_latter, null).create().show();
                        break;
                    case "103":
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("order_id", entity.getOrderID());
                        // Labels depend on the code: 50007 shows pay now and pay later, while
                        // 50002 shows complete now and later.
                        new AlertDialog.Builder(context).setMessage(entity.getErrorMessage()).setCancelable(false).setPositiveButton(ErrorCodes.ERROR_CODE_50007 == entity.getErrorCode() ? R.string.tips_btn_pay_now : R.string.tips_btn_complete_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface p1, int p2) {
                                Navigator.startActivityByFlag(context, "TourCalculateActivity", bundle1);
                            }
                        }).setNegativeButton(ErrorCodes.ERROR_CODE_50007 == entity.getErrorCode() ? R.string.tips_btn_pay_later : R.string.tips_btn_latter, null).create().show();
                        break;
                    default:
                        break;
                }
                break;
            // Shows the server message and opens the calculation screen for the order, then closes
            // the calling screen.
            case ErrorCodes.ERROR_CODE_50003:
                DialogUtils.showToast(LeCarShareApplication.getCurrentActivity(), entity.getErrorMessage());
                bundle = new Bundle();
                bundle.putString("order_id", entity.getOrderID());
                Navigator.startActivityByFlag(context, "TourCalculateActivity", bundle);
                // setResult must come before finish so the RESULT_OK reaches the screen that
                // started Act_ReturnCar.
                if (context instanceof Act_ReturnCar) {
                    ((Act_ReturnCar) context).setResult(Activity.RESULT_OK);
                }
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
            // Both codes are treated as a successful return, with a fixed success toast instead of
            // the server message.
            case ErrorCodes.ERROR_CODE_50013:
            case ErrorCodes.ERROR_CODE_50008:
                DialogUtils.showToast(LeCarShareApplication.getCurrentActivity(), R.string.toast_return_car_success);
                bundle = new Bundle();
                bundle.putString("order_id", entity.getOrderID());
                Navigator.startActivityByFlag(context, "TourCalculateActivity", bundle);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
            // The payment-list dialog is built on the current activity, not on the passed context.
            case ErrorCodes.ERROR_CODE_170001:
                Dialog dialog = DialogUtils.createPaymentListDialog(LeCarShareApplication.getCurrentActivity(),
                        entity.getErrorMessage()
                );
                dialog.show();
                break;

            default:
                // Unknown codes produce no UI, leaving their handling to the caller.
                hasError = false;
                break;
        }
        return hasError;
    }

    /**
     * Maps one of the three identity codes, the only values passed here, to a message, the button
     * text and a "status" extra (200, 202 or 203) for AuthActivity.
     */
    private static Dialog buildIdentityDialog(int errorCode) {
        int errorMessage = 0;
        int resId = 0;
        // Final so the click listener below can hand the same bundle to AuthActivity.
        final Bundle bundle = new Bundle();
        switch (errorCode) {
            case ErrorCodes.ERROR_CODE_40009:
                errorMessage = R.string.tips_before_rental_identity_unconfirm;
                resId = R.string.tips_btn_identify;
                bundle.putString("status", "200");
                break;
            case ErrorCodes.ERROR_CODE_40011:
                errorMessage = R.string.tips_before_rental_identity_confirm_fail;
                resId = R.string.tips_btn_identify;
                bundle.putString("status", "202");
                break;
            case ErrorCodes.ERROR_CODE_40012:
                errorMessage = R.string.tips_before_rental_identity_confirm_expire;
                resId = R.string.tips_btn_identify;
                bundle.putString("status", "203");
                break;
        }
        // The dialog is bound to whichever activity is current when it is built, while the click
        // looks up the current activity again.
        return new AlertDialog.Builder(LeCarShareApplication.getCurrentActivity()).setMessage(errorMessage).setCancelable(false).setNegativeButton(R.string.tips_btn_latter, null)
                .setPositiveButton(resId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        Navigator.startActivityByFlag(LeCarShareApplication.getCurrentActivity(), "AuthActivity", bundle);
                    }
                }).create();
    }
}
