/*
 * Edits the nickname passed in EXTRA_NICKNAME and saves it when the user leaves. The title back
 * button and the system back key both call saveNickname. It closes at once for an empty or
 * unchanged value and keeps the screen open with a tip for an invalid one. Otherwise it posts the
 * value; success updates the cached user, sets RESULT_OK and finishes.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

public class Act_Profile_ModifyNic extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which callers pass the current nickname.
	 */
	public static final String EXTRA_NICKNAME = "key_nickname";
	/** 显示标题 */
	private TextView titleView;
	/** 返回按钮 */
	private ImageView backButton;
	/** 昵称 */
	private EditText nicknameInput;
	/** 原先的昵称 */
	private String originalNickname = "";
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		// Views must be looked up before loadNickname writes into nicknameInput.
		onRetry();
		loadNickname();
	}

	private void onRetry() {
		loadingDialog = new LoadingDialog(Act_Profile_ModifyNic.this, getString(R.string.dialog_loading_modify));
		titleView = (TextView) findViewById(R.id.top_title_title);
		backButton = (ImageView) findViewById(R.id.top_title_back);
		titleView.setText(R.string.title_modify_nickname);
		backButton.setOnClickListener(this);
		nicknameInput = (EditText) findViewById(R.id.modify_nickname);
	}

	private void loadNickname() {
		originalNickname = getIntent().getStringExtra(EXTRA_NICKNAME);
		// With no current nickname the hint is the fixed literal; otherwise it is the input-hint
		// resource.
		nicknameInput.setHint(TextUtils.isEmpty(originalNickname) ? "乐享达人" : getString(R.string.input_nickname_hint));
		nicknameInput.setText(originalNickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_title_back:
				saveNickname();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		saveNickname();
	}

	private void saveNickname() {
		final String nickname = nicknameInput.getText().toString();
		// Clearing the field counts as no change, so an empty nickname is never posted.
		if (TextUtils.isEmpty(nickname) || nickname.equals(originalNickname)) {
			finish();
			return;
		}
		if (isValidNickname(nickname)) {
			// The original is updated only after the request succeeds, so leaving after a
			// failed request posts again.
		} else {
			DialogUtils.showToast(this, R.string.tips_modify_nickname);
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", CacheManager.getInstance().getUserOrDefault().getUserID());
		params.put("nickname", nickname);
		NetworkClient.post("https://app.api.ralsatia.com/account/info", params, new ApiCallback<BaseEntity>(BaseEntity.class) {

			@Override
			public void onEntity(BaseEntity result) {
				originalNickname = nickname;
				// The cache is updated here so that Act_Profile's rebuild on return shows the new
				// nickname.
				CacheManager.getInstance().getUserOrDefault().setNickname(originalNickname);
				DialogUtils.showToast(Act_Profile_ModifyNic.this, R.string.toast_chage_profile_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public Dialog getDialog() {
				return loadingDialog;
			}

			@Override
			public void onError(int errorNo, String strMsg) {
				DialogUtils.showToast(Act_Profile_ModifyNic.this, strMsg);
			}

		});

	}

	private boolean isValidNickname(String nickname) {
		// 检查是否为纯数字
		if (nickname.matches("\\d+")) {
			return false;
		}
		// 中文、字母、数字，4到15位
		if (!nickname.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]{4,15}")) {
			return false;
		}
		return true;
	}
}
