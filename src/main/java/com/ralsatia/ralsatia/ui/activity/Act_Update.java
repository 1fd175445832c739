/*
 * Shows the result of an update check handed in as a CheckUpdateEntity extra, in an activity with
 * no layout of its own. A missing or wrongly typed entity finishes the activity at once, and an
 * upgradable one opens UpdateDialog. Otherwise a no-update alert appears only when the intent says
 * the user asked for the check; if not, the activity finishes silently. Back is ignored, so the
 * activity ends only through these finish calls.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CheckUpdateEntity;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.UpdateDialog;

import java.io.Serializable;

/**
 * 检查是否需要更新的中转页，没有界面。<br/>
 * 检查后，显示结果。
 */
public class Act_Update extends BaseActivity {

	public static final String keyUpdateEntity = "key_update_entity";
	/**
	 * True when the user started the check; an absent extra counts as false.
	 */
	public static final String keyIsRequestedByUser = "key_is_slience";

	private CheckUpdateEntity updateEntity;
	private AlertDialog noUpdateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API level 19 the status and navigation bars are made translucent.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		Serializable serializable = getIntent().getSerializableExtra(keyUpdateEntity);
		// A missing extra gives null, which fails instanceof and leaves updateEntity null.
		if (serializable instanceof CheckUpdateEntity)
			updateEntity = (CheckUpdateEntity) serializable;

		if (updateEntity == null)
			finish();
		else if (updateEntity.isUpgradable()) {
			UpdateDialog dialog = new UpdateDialog(Act_Update.this);
			dialog.setUpdateListener(new UpdateDialog.UpdateCallback() {
				
				@Override
				public void onUpdate() {

					// For a forced upgrade, the activity reported as current is finished, and if
					// it is not the splash, Act_Main is started from it first; a normal upgrade
					// just finishes this activity.
					if (updateEntity.isForceUpgrade()) {
						
						if(LeCarShareApplication.getCurrentActivity() instanceof Act_Splash) {

							LeCarShareApplication.getCurrentActivity().finish();
						} else {
							
							Intent intent = new Intent(LeCarShareApplication.getCurrentActivity(), Act_Main.class);
							// If Act_Main is already in the task, the activities above it are
							// cleared.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							LeCarShareApplication.getCurrentActivity().startActivity(intent);
							LeCarShareApplication.getCurrentActivity().finish();
						}
					} else finish();
				}
			});
			dialog.setUpdateInfo(updateEntity);
			dialog.show();
		} else {
			if (getIntent().getBooleanExtra(keyIsRequestedByUser, false))
				showNoUpdateDialog();
			else {
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// cancel back
	}
	
	private void onRetry() {
		// The alert is not cancelable, so only the confirm button, which finishes the activity,
		// closes it.
		noUpdateDialog = new AlertDialog.Builder(Act_Update.this).setMessage(LeCarShareApplication.getContext().getResources().getString(R.string.tips_dont_need_update)).setCancelable(false)
				.setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}

	private void showNoUpdateDialog() {
		// Built once on first use, then reused.
		if(null == noUpdateDialog)
			onRetry();
		// Any exception thrown by show is caught and ignored.
		try {
			if (!noUpdateDialog.isShowing())
				noUpdateDialog.show();
		} catch (Exception e) {
		}
	}
}
