/*
 * Signs a user in with a mobile number and password. Two text watchers keep one bit each in
 * bitTag, and the login button is enabled only while both the account and the password are valid.
 * login posts the trimmed mobile number and the Base64-encoded password. On success it stores the
 * returned user info and opens MainActivity when AccountManager's order check passes, then
 * finishes. The forgot-password and register links both open RegisterActivity and differ only in
 * the "type" extra.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageView topBackView, eyeView;
	private EditText accountView, pwView;
	private TextView loginView, forgetPwView, registerView, topTitleView;
	private String account, password;
	/**
	 * True while the password is masked; the eye button flips it along with the transformation
	 * method.
	 */
	private boolean isPW = true;
	/**
	 * Bit 1 means a valid account and bit 2 means a valid password, so 3 means the form may be
	 * submitted.
	 */
	private int bitTag;
	private LoadingDialog loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		initView();
	}

	private void initView() {
		loadingView = new LoadingDialog(this);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		((View) topBackView.getParent())
				.setBackgroundColor(getResources().getColor(R.color.blue_main));
		topBackView.setImageResource(R.drawable.back_white);
		topTitleView.setTextColor(getResources().getColor(R.color.white));
		topBackView.setOnClickListener(this);
		topTitleView.setText("用户登录");

		accountView = (EditText) findViewById(R.id.login_account);
		accountView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// bit 1: the account is a valid mobile number
				if (!TextUtils.isEmpty(s.toString())
						&& CommonUtils.isValidPhone(s.toString())) {
					bitTag = bitTag | 1;
				} else {
					// Clearing bit 1 keeps the password bit: from 3 an invalid account gives 3 & 2
					// = 2, so the button turns off. A valid account later gives 2 | 1 = 3, and the
					// button turns back on.
					bitTag = bitTag & 2;
				}
				loginView.setEnabled(bitTag == 3);
			}
		});
		pwView = (EditText) findViewById(R.id.login_pw);
		pwView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// bit 2: the password is valid
				if (!TextUtils.isEmpty(s.toString())
						&& CommonUtils.isValidPW(s.toString())) {
					bitTag = bitTag | 2;
				} else {
					// This mirrors the account watcher. From 3, an invalid password gives 3 & 1 =
					// 1.
					bitTag = bitTag & 1;
				}
				loginView.setEnabled(bitTag == 3);
			}
		});

		eyeView = (ImageView) findViewById(R.id.login_eye);
		loginView = (TextView) findViewById(R.id.login_text);
		forgetPwView = (TextView) findViewById(R.id.login_forgetpw);
		registerView = (TextView) findViewById(R.id.login_register);

		eyeView.setOnClickListener(this);
		loginView.setOnClickListener(this);
		forgetPwView.setOnClickListener(this);
		registerView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every click is handled, including the eye toggle.
		hideSystemKeyBoard(v);
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.login_eye:
			if (isPW) {
				pwView.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				isPW = false;
			} else {
				pwView.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				isPW = true;
			}
			break;
		case R.id.login_text:
			// login does not check the fields again; it relies on the login view staying disabled
			// until bitTag is 3, since a disabled view gets no clicks.
			login();
			break;
		case R.id.login_forgetpw: {
			Intent forgetpwIntent = new Intent(this, RegisterActivity.class);
			forgetpwIntent.putExtra("type", "forgetpw");
			startActivity(forgetpwIntent);
			break;
		}
		case R.id.login_register: {
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			registerIntent.putExtra("type", "register");
			startActivity(registerIntent);
			break;
		}
		default:
			break;
		}
	}

	private void login() {
		account = accountView.getText().toString().trim();
		password = pwView.getText().toString().trim();
		// The trimmed password is encoded as Base64 with NO_WRAP, so it goes out as one line with
		// no line breaks.
		password = Base64.encodeToString(password.trim().getBytes(),
				Base64.NO_WRAP);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", account);
		params.put("password", password);
		HttpRequestManager.postRequest("https://carshare.example/api/account/login", params,
				new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class) {
					@Override
					public void doSuccess(UserInfoEntity entity) {
						AccountManager.getInstance().storeUserInfo(entity);
						// MainActivity is started only when checkOutOrderStatus returns true, but
						// this screen finishes in both cases once the user info is stored.
						if (AccountManager.getInstance().checkOutOrderStatus(
								LoginActivity.this)) {
							Intent loginIntent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(loginIntent);
						}
						finish();
					}

					@Override
					public void doFailure(String msg) {
						// On failure the screen stays open with the server's message, so the user
						// can edit the fields and try again.
						DialogToastUtils.showToast(LoginActivity.this, msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}

}
