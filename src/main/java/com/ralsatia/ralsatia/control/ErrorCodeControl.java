/*
 * Central handler for the error codes in BaseEntity results: doByErrorCode switches on the code,
 * reacts with a toast, a dialog or a screen change through JumpControl, and reports whether it
 * acted. Most branches read the foreground activity from
 * LeCarShareApplication.getCurrentActivity() rather than the passed context, so they rely on that
 * value being up to date. The three identity-verification codes share getAuthDialog, which builds
 * a non-cancelable dialog whose positive button opens the ID-auth screen with a status string.
 * Codes without a case leave the entity untouched and return false.
 */
package com.ralsatia.ralsatia.control;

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
import com.ralsatia.ralsatia.ui.activity.TourDetailActivity;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

/** 
 * 全局处理ErrorCode
 */

public class ErrorCodeControl {

	/**
	 * 全局处理ErrorCode
	 * @param mContext
	 * @param resultEntity
	 * @return 该ErrorCode是否已被处理
	 */
	public static boolean doByErrorCode(final Context mContext,
			final BaseEntity resultEntity) {

		// Starts true and only the default branch clears it, so every matched code counts as
		// handled, even when its branch ends up showing nothing.
		boolean isDo = true;

		switch (resultEntity.getErrorCode()) {
		
		// A door-open failure on TourDetailActivity while no car is in use is silenced by
		// resetting the entity's code to 0, so callers reading the code afterwards see 0. Anywhere
		// else the server message is toasted. Both paths return true.
		case ErrorCodeConstant.ERROR_CODE_OPEN_DOOR_FAIL:
			if (LeCarShareApplication.getCurrentActivity() instanceof TourDetailActivity
					&& !TourDetailActivity.isUsingCar()) {
				resultEntity.setErrorCode(0);
			} else {
				DialogToastUtils.showToast(
						LeCarShareApplication.getCurrentActivity(),
						resultEntity.getErrorMessage());
			}
			break;
		// Violation notice: a non-cancelable dialog whose handle button goes through the main
		// screen to the violation list, while the later button only dismisses it.
		case ErrorCodeConstant.ERROR_CODE_ILLEGAL_RECORD: {

			AlertDialog builder = new AlertDialog.Builder(mContext).setMessage(resultEntity.getErrorMessage()).setCancelable(false)
					.setPositiveButton(R.string.tips_btn_handle, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									JumpControl
											.jumpActivityFromMainActivity(
													mContext,
													JumpControl.FLAG_ILLEGAL_LIST_ACTIVITY,
													null);
								}
							}).setNegativeButton(R.string.tips_btn_latter, null).create();
			builder.show();
			break;
		}
		// Too many cancellations and too-late cancellation share one path: a toast, then the
		// settlement screen (Act_MyTourDetail) opens for this order with key_no_pay true. After
		// that, the calling activity is finished when the context is an Activity.
		case ErrorCodeConstant.ERROR_CODE_ORDER_CANCEL_MORE_TIMES:
		case ErrorCodeConstant.ERROR_CODE_ORDER_CANCEL_OVERTIME:
			DialogToastUtils.showToast(
					LeCarShareApplication.getCurrentActivity(),
					R.string.toast_cancel_order);

			Bundle bundle = new Bundle();
			bundle.putString("order_id", resultEntity.getOrderID());
			bundle.putBoolean("key_no_pay", true);
			JumpControl.jumpActivity(mContext,
					JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY, bundle);
			if (mContext instanceof Activity)
				((Activity) mContext).finish();
			break;
		case ErrorCodeConstant.ERROR_CODE_ORDER_END_NO_PAY:
		// Unpaid-order codes branch on the entity's status string. A status other than 101, 102 or
		// 103 shows nothing, yet the method still returns true.
		case ErrorCodeConstant.ERROR_CODE_ORDER_NOT_PAYED: {
			final Bundle bundle2 = new Bundle();
			bundle2.putString("order_id", resultEntity.getOrderID());
			switch (resultEntity.getStatusCode()) {
			// Status 103 shows a dialog that opens the settlement screen with key_no_pay set. The
			// button labels depend on the code: -50007 gives pay now / pay later, and -50002 gives
			// complete now / later.
			case "103":
				bundle2.putBoolean("key_no_pay", true);
				AlertDialog builder = new AlertDialog.Builder(mContext).setMessage(resultEntity.getErrorMessage())
						.setCancelable(false)
						.setPositiveButton(ErrorCodeConstant.ERROR_CODE_ORDER_END_NO_PAY == resultEntity
										.getErrorCode() ? R.string.tips_btn_pay_now
										: R.string.tips_btn_complete_now,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										JumpControl
												.jumpActivity(
														mContext,
														JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY,
														bundle2);
									}
								})
						.setNegativeButton(
								ErrorCodeConstant.ERROR_CODE_ORDER_END_NO_PAY == resultEntity
										.getErrorCode() ? R.string.tips_btn_pay_later
										: R.string.tips_btn_latter,
								null).create();
				builder.show();

				break;
			// Statuses 101 and 102 route through the main screen to the trip detail flag. Here
			// bundle2 carries only order_id, because key_no_pay is added only in the 103 branch.
			case "101":
			case "102":
				AlertDialog builder1 = new AlertDialog.Builder(mContext).setMessage(resultEntity.getErrorMessage()).setCancelable(false)
							.setPositiveButton(R.string.tips_btn_complete_now,  new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											JumpControl
													.jumpActivityFromMainActivity(
															mContext,
															JumpControl.FLAG_TOUR_DETAIL_ACTIVITY,
															bundle2);
										}
									}).setNegativeButton(R.string.tips_btn_latter, null).create();
				builder1.show();
				break;
			}
			break;
		}
		// Ended order: a toast, then a return to the main screen. gotoMainActivity passes a null
		// flag, which also resets JumpControl's last-flag guard.
		case ErrorCodeConstant.ERROR_CODE_ORDER_END: {
			DialogToastUtils.showToast(
					LeCarShareApplication.getCurrentActivity(),
					resultEntity.getErrorMessage());
			JumpControl.gotoMainActivity(LeCarShareApplication
					.getCurrentActivity());
			break;
		}
		// Expired, failed and missing verification each build a fresh dialog through getAuthDialog
		// and show it at once.
		case ErrorCodeConstant.ERROR_CODE_AUTH_EXPIRE:
			getAuthDialog(ErrorCodeConstant.ERROR_CODE_AUTH_EXPIRE).show();
			break;

		case ErrorCodeConstant.ERROR_CODE_AUTH_FAIL:
			getAuthDialog(ErrorCodeConstant.ERROR_CODE_AUTH_FAIL).show();
			break;

		// Verification in progress gets a toast only, with no dialog or navigation.
		case ErrorCodeConstant.ERROR_CODE_WAIT_AUTH:
			DialogToastUtils.showToast(LeCarShareApplication
					.getCurrentActivity(),
					R.string.tips_before_rental_identity_confirming);
			break;

		case ErrorCodeConstant.ERROR_CODE_NO_AUTH:
			getAuthDialog(ErrorCodeConstant.ERROR_CODE_NO_AUTH).show();
			break;
		// Blacklist: a message dialog with only a dismiss button.
		case ErrorCodeConstant.ERROR_CODE_BLACK_LIST: {
			AlertDialog builder = new AlertDialog.Builder(mContext).setMessage(resultEntity.getErrorMessage()).setCancelable(false)
							.setNegativeButton(R.string.tips_btn_know, null).create();
			builder.show();
			break;
		}
		case ErrorCodeConstant.ERROR_CODE_CAR_LOGOUT: {
			// The offline dialog needs a foreground activity. With none, nothing is shown, but the
			// code still counts as handled.
			if (LeCarShareApplication.getCurrentActivity() != null)
				DialogToastUtils.createOfflineDialog(
						resultEntity.getErrorMessage()).show();
			break;
		}
		// On the login screen, a fixed login-failure string replaces the server message; elsewhere
		// the server text is toasted as is.
		case ErrorCodeConstant.ERROR_CODE_PASSWORD_WRONG:
			DialogToastUtils.showToast(
					LeCarShareApplication.getCurrentActivity(),
					LeCarShareApplication.getCurrentActivity() instanceof Act_Login ? LeCarShareApplication
							.getCurrentActivity().getString(
									R.string.toast_login_fail)
							: resultEntity.getErrorMessage()

			);
			break;
		case ErrorCodeConstant.ERROR_CODE_NO_MEMBER: {
			DialogToastUtils.showToast(
					LeCarShareApplication.getCurrentActivity(),
					LeCarShareApplication.getCurrentActivity() instanceof Act_Login ? LeCarShareApplication
							.getCurrentActivity().getString(
									R.string.toast_login_fail)
							: resultEntity.getErrorMessage()

			);
			// Outside the login screen, an unknown member is sent through the main screen to
			// login. The local account is logged out after that jump has been started.
			if (!(LeCarShareApplication.getCurrentActivity() instanceof Act_Login)) {
				JumpControl
						.jumpActivityFromMainActivity(
								LeCarShareApplication
										.getCurrentActivity(),
								JumpControl.FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY,
								null);
				AccountManager.getInstance().logout();
			}
			break;
		}
		// Rental-type mismatches show a dialog whose button finishes the current activity, unless
		// that activity is Act_Main.
		case ErrorCodeConstant.ERROR_CODE_CAR_RENTAL_TYPE:
		case ErrorCodeConstant.ERROR_CODE_NO_RENTAL_TYPE:
			new AlertDialog.Builder(LeCarShareApplication
					.getCurrentActivity())
					.setMessage(resultEntity.getErrorMessage())
					.setCancelable(false).setNegativeButton(
							R.string.tips_btn_good, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// getCurrentActivity is read again at click time, so the
									// button finishes whichever activity is in front when it is
									// pressed.
									if (!(LeCarShareApplication
											.getCurrentActivity() instanceof Act_Main))
										LeCarShareApplication
												.getCurrentActivity()
												.finish();
								}
							}).create().show();
			break;
		default:
			// Unlisted codes are left for the caller to handle.
			isDo = false;
			break;
		}
		return isDo;
	}
	
	/**
	 * Builds, without showing, the dialog for one of the three verification codes. It sets the
	 * message, the button text and the status value the auth screen receives: 203 for expired, 200
	 * for none, 202 for failed. The bundle is final because the click listener captures it.
	 */
	private static Dialog getAuthDialog(int resultCode){
		int redID = 0;
		int btnStrId = 0;
		final Bundle bundle = new Bundle();

		switch (resultCode) {
		case ErrorCodeConstant.ERROR_CODE_AUTH_EXPIRE:
			redID = R.string.tips_before_rental_identity_confirm_expire;
			btnStrId = R.string.tips_btn_identify;
			bundle.putString("status", "203");
			break;
		case ErrorCodeConstant.ERROR_CODE_NO_AUTH:
			redID = R.string.tips_before_rental_identity_unconfirm;
			btnStrId = R.string.tips_btn_identify;
			bundle.putString("status", "200");
			break;
		case ErrorCodeConstant.ERROR_CODE_AUTH_FAIL:
			redID = R.string.tips_before_rental_identity_confirm_fail;
			btnStrId = R.string.tips_btn_identify;
			bundle.putString("status", "202");
			break;
		default:
			break;
		}
		Dialog dialog = new AlertDialog.Builder(
				LeCarShareApplication.getCurrentActivity())
				.setMessage(redID)
				.setCancelable(false)
				.setNegativeButton(R.string.tips_btn_latter, null)
				.setPositiveButton(btnStrId,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Uses the activity that is current at click time, not the one
								// current when the dialog was created.
								JumpControl.jumpActivity(
										LeCarShareApplication
												.getCurrentActivity(),
										JumpControl.FLAG_TOUR_AUTH_ACTIVITY,
										bundle);
							}
						}).create();
		return dialog;
	}
}
