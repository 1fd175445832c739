/*
 * Maps string flags to activities and starts them, either directly through jumpActivity or by
 * launching Act_Main with the target flag in the key_activity_flag extra for the main screen to
 * read. checkLoginStatus opens the login screen when no account is signed in. The static lastFlag,
 * shared by all callers, remembers the last flag sent through the main screen, so that a repeated
 * settlement-screen jump is dropped.
 */
package com.ralsatia.ralsatia.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_MyTourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_PeccancyList;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.utils.AccountManager;

/** 
 * 跳转页面工具类
 */

public class JumpControl {

	public final static String FLAG_PERSON_CENTER_ACTIVITY_BY_MAIN_ACTIVITY = "PersonCenterActivityByMainActivity";

	public final static String FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY = "LoginActivityByMainActivity";

	public final static String FLAG_TOUR_CALCULATE_ACTIVITY = "TourCalculateActivity";

	public final static String FLAG_TOUR_AUTH_ACTIVITY = "AuthActivity";

	public final static String FLAG_ILLEGAL_LIST_ACTIVITY = "IllegalListActivity";

	public final static String FLAG_TOUR_DETAIL_ACTIVITY = "TourDetailActivity";

	public final static String FLAG_MIAN_ACTIVITY = "MainActivity";

	/**
	 * Last flag passed through jumpActivityFromMainActivity; it is null after gotoMainActivity.
	 */
	private static String lastFlag;

	/**
	 * Resets the guard so the next settlement jump through the main screen goes ahead.
	 */
	public static void clearLastFlag() {
		lastFlag = "";
	}

	/**
	 * 进行登录状态检查，未登录时跳转登录页
	 * 
	 * @param mContext
	 * @return true，未登录并已跳转登录页；false，已登录
	 */
	public static boolean checkLoginStatus(Context mContext) {
		// Returns true only when a login screen was started.
		boolean isJump = false;
		if (!AccountManager.getInstance().isLoined()) {
			final Context context = mContext;
			 Intent intent = new Intent(mContext,Act_Login.class);
			 context.startActivity(intent);
			isJump = true;
		}
		return isJump;
	}

	/**
	 * 前往主页面
	 */
	public static void gotoMainActivity(Context mContext) {
		jumpActivityFromMainActivity(mContext, null, null);
	}

	/**
	 * 前往主页面后跳转到指定Activity
	 */
	public static void jumpActivityFromMainActivity(Context mContext,
			String next_intent_flag, Bundle bundle) {
		// Drops only a repeat of the settlement flag. Calling twice in a row with
		// FLAG_TOUR_CALCULATE_ACTIVITY starts Act_Main once. Any other flag in between, a null
		// from gotoMainActivity, or clearLastFlag lets the second call through.
		if (!TextUtils.isEmpty(next_intent_flag)
				&& next_intent_flag.equals(lastFlag)
				&& next_intent_flag.equals(JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY)) {
			return;
		}
		lastFlag = next_intent_flag;

		Intent intent = new Intent(mContext, Act_Main.class);
		// A null bundle is replaced with a new one; a caller's bundle instead gets the flag key
		// added to it.
		if (bundle == null)
			bundle = new Bundle();
		bundle.putString("key_activity_flag", next_intent_flag);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 直接根据flag跳转指定Activity
	 */
	public static void jumpActivity(Context mContext, String next_intent_flag,
			Bundle bundle) {
		// A null context or an empty flag starts nothing.
		if (mContext == null)
			return;
		Intent intent = null;
		if (!TextUtils.isEmpty(next_intent_flag)) {
			if (bundle == null)
				bundle = new Bundle();
			// The tour-detail flag opens Act_TourDetail, while the calculate flag opens
			// Act_MyTourDetail.
			if (next_intent_flag.equals(FLAG_TOUR_DETAIL_ACTIVITY)) {
				intent = new Intent(mContext, Act_TourDetail.class);

			} else if (next_intent_flag.equals(FLAG_ILLEGAL_LIST_ACTIVITY)) {
				intent = new Intent(mContext, Act_PeccancyList.class);
			} else if (next_intent_flag
					.equals(JumpControl.FLAG_TOUR_CALCULATE_ACTIVITY)) {
				intent = new Intent(mContext, Act_MyTourDetail.class);
			} else if (next_intent_flag
					.equals(JumpControl.FLAG_MIAN_ACTIVITY)) {
				intent = new Intent(mContext, Act_Main.class);
			} else if (next_intent_flag
					.equals(JumpControl.FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY)) {
				intent = new Intent(mContext, Act_Login.class);
			} else if (next_intent_flag
					.equals(JumpControl.FLAG_TOUR_AUTH_ACTIVITY)) {
				intent = new Intent(mContext, Act_IdAuth.class);
			} else if (next_intent_flag
					.equals(JumpControl.FLAG_PERSON_CENTER_ACTIVITY_BY_MAIN_ACTIVITY)) {
				intent = new Intent(mContext, Act_PersonCenter.class);
			}
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}

	}
}
