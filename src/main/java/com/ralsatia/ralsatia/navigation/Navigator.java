/*
 * Opens screens from one place: it checks login, starts the main screen with a flag telling it
 * what to show, and maps flag strings to activities. A static currentFlag remembers the last flag
 * passed to startMainWithFlag and is shared by all callers.
 */
package com.ralsatia.ralsatia.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsatia.ralsatia.ui.activity.ActReturnDeposit;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_Main;
import com.ralsatia.ralsatia.ui.activity.Act_PayTourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_PeccancyList;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_Recharge;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.util.CacheManager;

public class Navigator {

	/**
	 * clearCurrentFlag resets this to empty, so the same flag can start the main screen again.
	 */
	private static String currentFlag;

	public static final String	ACTIVITY_MAIN = "MainActivity";
	public static final String	ACTIVITY_TOUR_CALCULATE = "TourCalculateActivity";
	public static final String	ACTIVITY_TOUR_DETAIL = "TourDetailActivity";
	public static final String	ACTIVITY_ILLEGAL_LIST = "IllegalListActivity";
	public static final String	ACTIVITY_AUTH = "AuthActivity";
	public static final String	ACTIVITY_RECHARGE = "RechargeActivity";
	public static final String  ACTIVITY_DEPOSIT = "DepositActivity";
	public static final String  ACTIVITY_LOGIN_BY_MAIN = "LoginActivityByMainActivity"; // 主界面登录按钮事件传递的key
	public static final String  ACTIVITY_PERSON_CENTER_BY_MAIN = "PersonCenterActivityByMainActivity"; //主界面个人中心按钮事件传递的key
	public static final String  ACTIVITY_RECHARGE_BY_MAIN = "RechargeActivityByMainActivity"; //主界面充值按钮事件传递的key
	
	public static void clearCurrentFlag(){
		currentFlag = "";
	}

	/**
	 * Returns true after opening the login screen when no user is logged in, so a caller should
	 * stop its own action. Returns false when a user is logged in.
	 */
	public static boolean requireLogin(Context context) {

		if (!CacheManager.getInstance().isLoggedIn()) {

			context.startActivity(new Intent(context, Act_Login.class));
			return true;
		}
		return false;
	}
	
	/**
	 * 启动主页
	 * @param context
	 */
	public static void startMain(Context context) {
		startMainWithFlag(context, null, null);
	}
	
	public static void startMainWithFlag(Context context, String flag, Bundle extras) {
		// Only a repeat of ACTIVITY_TOUR_CALCULATE is dropped. Calling twice in a row with it
		// starts the main screen once, until clearCurrentFlag or a different flag resets
		// currentFlag. Other flags start the main screen every time.
		if (!TextUtils.isEmpty(flag)
				&& flag.equals(currentFlag) && flag.equals(ACTIVITY_TOUR_CALCULATE)) {
			return;
		}
		currentFlag = flag;
		
		Intent intent = new Intent(context, Act_Main.class);
		if (extras == null) {
			extras = new Bundle();
		}
		// The flag travels in the extras under "key_activity_flag", and is null when the call came
		// from startMain.
		extras.putString("key_activity_flag", flag);
		intent.putExtras(extras);

		context.startActivity(intent);
	}
	
	public static void startActivityByFlag(Context context, String activityFlag, Bundle extras) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(activityFlag)) {
			return;
		}
		
		if (extras == null) {
			extras = new Bundle();
		}
		
		Intent intent = null;
		// ACTIVITY_TOUR_CALCULATE opens Act_PayTourDetail, and both recharge flags open the same
		// Act_Recharge screen.
		switch (activityFlag) {
		case ACTIVITY_MAIN:
			intent = new Intent(context, Act_Main.class);
			break;
		case ACTIVITY_TOUR_CALCULATE:
			intent = new Intent(context, Act_PayTourDetail.class);
			break;
		case ACTIVITY_TOUR_DETAIL:
			intent = new Intent(context, Act_TourDetail.class);
			break;
		case ACTIVITY_ILLEGAL_LIST:
			intent = new Intent(context, Act_PeccancyList.class);
			break;
		case ACTIVITY_AUTH:
			intent = new Intent(context, Act_IdAuth.class);
			break;
		case ACTIVITY_RECHARGE:
			intent = new Intent(context, Act_Recharge.class);
			break;
		case ACTIVITY_DEPOSIT:
			intent = new Intent(context, ActReturnDeposit.class);
			break;
		case ACTIVITY_LOGIN_BY_MAIN:
			intent = new Intent(context, Act_Login.class);
			break;
		case ACTIVITY_PERSON_CENTER_BY_MAIN:
		    intent = new Intent(context, Act_PersonCenter.class);
			break;
		case ACTIVITY_RECHARGE_BY_MAIN:
		    intent = new Intent(context, Act_Recharge.class);
		default:
			break;
		}
		
		// Extras are an empty bundle when none were given.
		intent.putExtras(extras);
		
		context.startActivity(intent);
	}
}
