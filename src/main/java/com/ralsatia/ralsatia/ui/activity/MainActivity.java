/*
 * Hosts the main screen: a DrawerLayout whose left menu content is inflated at runtime, with a
 * MainFragment in the content frame. On creation and on every new intent, it reads the launch
 * extras. It either shows a pay prompt for a pending order, or hands the flag and extras to
 * JumpControl to open another screen. The drawer's user name, coupon count and avatar are
 * refreshed from AccountManager each time the activity starts. Sliding the drawer scales and
 * shifts the main content. Back closes an open drawer first and otherwise asks for exit
 * confirmation.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.fragment.MainFragment;
import com.ralsatia.ralsatia.utils.AccountManager;

public class MainActivity extends BaseActivity {

	/**
	 * Extra key read by initData and jumpActivity. Its value is passed to JumpControl, and the
	 * value "MainActivityNoCalculate" together with a non-empty order_id shows the pay prompt
	 * instead of jumping.
	 */
	public static final String KEY_ACTIVITY_FLAG = "key_activity_flag";
	private DrawerLayout mDrawerlayout;
	private LinearLayout mDrawerContent;
	private AlertDialog exitDialog;
	private MainFragment mMainFragment;
	private AlertDialog payDialog;
	private TextView tv_drawerCouponCount;
	private TextView tv_drawerUserName;
	private ImageView iv_drawerAvatar;
	/**
	 * Holds the launch intent in initData, but onDrawerContentViewClicked reuses this same field
	 * for the intents it starts, overwriting it.
	 */
	private Intent intent;

	/***************************************** 对话框点击 监听 ************************************************/
	private DialogInterface.OnClickListener onDialogConfirmBtnClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			exitDialog.dismiss();
			finish();
		}
	};

	/******************************** 父类继承和引用 **************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before initData so the drawer views and exit dialog exist before any
		// dialog or jump. The MainFragment is then added once into content_frame.
		setContentView(R.layout.activity_main);
		initView();
		initData();
		// The fragment reference is kept so onNewIntent can call refreshTips on it.
		mMainFragment = new MainFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.content_frame, mMainFragment);
		transaction.commit();
	}

	/******************************* 自定义方法 *********************************/

	/**
	 * 如果MainActivityNoCalculate 则判断当前是否有orderid
	 *       存在则提示支付
	 *       不存在则跳转
	 * 不是MainActivityNoCalculate 启动相应的activity 
	 */
	private void initData() {
		intent= getIntent();
		// Both conditions must hold. For example, the flag with an empty order_id falls through to
		// jumpActivity.
		if("MainActivityNoCalculate".equals(intent.getStringExtra(KEY_ACTIVITY_FLAG))&&
				!TextUtils.isEmpty(intent.getStringExtra("order_id"))){
		try {
			// If showing the dialog throws, the exception is dropped and no jump follows.
			getPayDialog().show();
		} catch (Exception e) {
		}
		}else{
			jumpActivity();
		}
	}

	private void jumpActivity() {
		// Reads getIntent() on each call, so after onNewIntent's setIntent it sees the newest
		// extras. The whole extras bundle, including the flag itself, is passed on.
		String activityFlag = getIntent().getStringExtra(KEY_ACTIVITY_FLAG);
		Bundle bundle = getIntent().getExtras();
		JumpControl.jumpActivity(this, activityFlag, bundle);
	}
	

	private void initView() {
		tv_drawerCouponCount = (TextView) findViewById(R.id.leftmenu_coupon_count);
		mDrawerlayout = (DrawerLayout) findViewById(R.id.layout_maindrawer);
		// A transparent scrim keeps the content undimmed while onDrawerSlide scales and shifts it.
		mDrawerlayout.setScrimColor(Color.TRANSPARENT);

		// Built once and not cancelable, so only its two buttons dismiss it; the confirm button
		// also finishes the activity. onBackPressed reuses it.
		exitDialog = new AlertDialog.Builder(MainActivity.this)
				.setMessage("您确定要退出吗？").setCancelable(false)
				.setPositiveButton("确定", this.onDialogConfirmBtnClick)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitDialog.dismiss();
					}
				}).create();
		// The left menu layout is inflated without a parent and added into layout_drawercontent.
		// The leftmenu_* lookups below can only find their views after this addView.
		View drawerContentView = getLayoutInflater().inflate(
				R.layout.left_menu_fragment, null);
		mDrawerContent = (LinearLayout) findViewById(R.id.layout_drawercontent);
		mDrawerContent.addView(drawerContentView);

		tv_drawerCouponCount = (TextView) findViewById(R.id.leftmenu_coupon_count);
		tv_drawerUserName = (TextView) findViewById(R.id.leftmenu_name);
		iv_drawerAvatar = (ImageView) findViewById(R.id.leftmenu_head);

		mDrawerlayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				// Child 0 of the DrawerLayout is treated as the main content.
				View mContent = mDrawerlayout.getChildAt(0);
				View mMenu = drawerView;
				// scale runs from 1 (closed) to 0 (fully open), and rightScale shrinks the content
				// from 1 to 0.8. For example, slideOffset 0.5 gives scale 0.5 and rightScale 0.9.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				// A drawer whose tag equals "LEFT" also grows itself from 0.7 to 1 (0.85 at half
				// open). It pushes the content right by menu width times slideOffset, pivoting at
				// the left edge. Any other drawer pushes the content left by the same amount,
				// pivoting at the right edge.
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;
					mMenu.setScaleX(leftScale);
					mMenu.setScaleY(leftScale);

					mContent
							.setTranslationX(mMenu.getMeasuredWidth() * (1 - scale));
					mContent.setPivotX(0);
					mContent.setPivotY(mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					mContent.setScaleX(rightScale);
					mContent.setScaleY(rightScale);
				} else {
					mContent.setTranslationX(-mMenu.getMeasuredWidth()
							* slideOffset);
					mContent.setPivotX(mContent.getMeasuredWidth());
					mContent.setPivotY(mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					mContent.setScaleX(rightScale);
					mContent.setScaleY(rightScale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});
	}

	/**
	 *刷新侧滑菜单
	 */
	@Override
	protected void onStart() {
		// Runs on every start, so returning from another screen shows the current account data.
		super.onStart();
		initDrawerData();
	}

	/**
	 *初始化侧滑菜单
	 */
	private void initDrawerData() {
		tv_drawerCouponCount = (TextView) findViewById(R.id.leftmenu_coupon_count);
		tv_drawerUserName = (TextView) findViewById(R.id.leftmenu_name);
		iv_drawerAvatar = (ImageView) findViewById(R.id.leftmenu_head);
		// Resets the avatar first so a logged-out user sees the default image rather than an
		// earlier portrait.
		iv_drawerAvatar.setImageResource(R.drawable.leftmenu_head);
		if (AccountManager.getInstance().isLoined()) {
			UserInfoEntity.User user = AccountManager.getInstance()
					.getUserInfo();
			tv_drawerCouponCount.setText(user.getCouponText());
			tv_drawerUserName.setText(user.getNickname());
			// Glide shows the default head while loading and when the portrait fails to load.
			Glide.with(MainActivity.this).load(user.getPortrait())
					.placeholder(R.drawable.leftmenu_head)
					.error(R.drawable.leftmenu_head).into(iv_drawerAvatar);
		} else {
			// Only the name changes when logged out; the coupon count keeps whatever text it
			// already had.
			tv_drawerUserName.setText("未登录");
		}
	}

	/******************************* 控件响应事件区 **********************************/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before initData, because initData and jumpActivity read getIntent().
		// Without it, the first launch intent would be handled again.
		setIntent(intent);
		mMainFragment.refreshTips();
		initData();
	}

	public void onDrawerContentViewClicked(View v) {
		// Navigation happens only when JumpControl.checkLoginStatus returns false. Ids other than
		// the four listed do nothing.
		if (!JumpControl.checkLoginStatus(MainActivity.this)) {
			switch (v.getId()) {
			case R.id.leftmenu_head:
				intent = new Intent(this, PersonCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.leftmenu_mytour_text:
				intent = new Intent(this, Act_MyTourList.class);
				startActivity(intent);
				break;
			case R.id.leftmenu_coupon_text:
				intent = new Intent(this, CouponListActivity.class);
				startActivity(intent);
				break;
			case R.id.leftmenu_setting_text:
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	public void onTitleViewClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			mDrawerlayout.openDrawer(Gravity.LEFT);
			break;
		}
	}

	/******************************* 回调接口实现区 *********************************/
	public void onOpenDrawer() {
		mDrawerlayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * 如果侧滑打开则退出侧滑菜单 如果侧滑菜单没有打开就退出程序
	 */
	@Override
	public void onBackPressed() {

		if (!mDrawerlayout.isDrawerOpen(Gravity.LEFT)) {
			exitDialog.show();
		} else {
			mDrawerlayout.closeDrawer(Gravity.LEFT);
		}
	}

	/********************************* 工具方法区 **************************************/

	/**
	 * 获得当前的支付对话框
	 */
	private AlertDialog getPayDialog() {
		// Created on first use and reused afterwards, so later intents show the same dialog. "Pay
		// now" runs jumpActivity with the current intent, and "pay later" only dismisses it
		// through the null listener.
		if (payDialog == null) {
			payDialog=new AlertDialog.Builder(this)
			.setMessage(R.string.tips_pay_last_order)
			.setCancelable(false).setPositiveButton(R.string.tips_btn_pay_now, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					jumpActivity();					
				}
			}).setNegativeButton(R.string.tips_btn_pay_later, null).create();
			
		}
		return payDialog;
	}

}
