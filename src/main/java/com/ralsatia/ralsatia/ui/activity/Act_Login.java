/*
 * Signs a user in with a phone number and a verification code requested from the server. Two text
 * watchers keep validityFlags in step with the inputs: bit 1 marks a valid phone and bit 2 marks a
 * code of at least four characters. The login button is enabled only when both bits are set.
 * Requesting a code starts a 60-second CodeCountDownTimer that locks the request button and
 * releases it early if the phone stops validating. A successful login caches the user and routes
 * either to the identity screen or to an intent passed in by the caller. It then announces
 * LOGIN_ACTION on the local broadcast bus and closes the screen.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

public class Act_Login extends BaseActivity implements View.OnClickListener {

    /**
     * Action of the local broadcast sent after each successful login.
     */
    public static final String LOGIN_ACTION = "com.intent.login";
    /**
     * Extra holding an Intent to launch after login when the account takes the non-registered
     * branch.
     */
    public static final String KEY_NEXT_ACTIVITY = "key_next_activity";

    private TextView titleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView protocolView;
    private View loginButton;
    private View phoneLayout;
    private View codeLayout;
    private LoadingDialog loadingDialog;

    private CodeCountDownTimer codeTimer;
    /**
     * Bit field: 1 means the phone passes isValidPhone and 2 means the code is long enough. Only
     * these two bits are ever set, so 3 means both.
     */
    private int validityFlags;

    /**
     * Codes must be longer than this, so four or more characters set bit 2.
     */
    private final int verifyCodeLength = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        initViews();
        showInitialStep();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish do not touch views after the activity is
        // destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }

    private void onRetry() {
        // Clearing both fields also runs their watchers, which keep the login button disabled.
        validityFlags = 0;
        phoneEdit.setText("");
        codeEdit.setText("");
    }

    private void showInitialStep() {
        onRetry();
        phoneLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);

        titleView.setText(R.string.title_goto_login);
        protocolView.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // 60 seconds in total with a tick each second, which drives the per-second resend text.
        codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
        loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_login));

        findViewById(R.id.top_title_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.top_title_title);

        phoneLayout = findViewById(R.id.layout_phone);
        codeLayout = findViewById(R.id.layout_verifycode);

        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        codeEdit = (EditText) findViewById(R.id.edt_verificationcode);
        getCodeButton = (TextView) findViewById(R.id.btn_get_verificationcode);
        loginButton = findViewById(R.id.btn_login);
        protocolView = (TextView) findViewById(R.id.tv_protcal);

        // 部分字蓝颜色不同
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.rigister_protcal));

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_main));
        // Colours from character index 8 to the end, so the string needs at least 8 characters or
        // setSpan throws.
        style.setSpan(foregroundColorSpan, 8, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolView.setText(style);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // validityFlags & 6 clears bit 1 and keeps the code bit, so 3 becomes 2; a valid
                // number sets bit 1 instead.
                if (TextUtils.isEmpty(s.toString()) || !CommonUtils.isValidPhone(s.toString()))
                    validityFlags = validityFlags & 6;
                else
                    validityFlags = validityFlags | 1;
                loginButton.setEnabled(isFormValid());
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With verifyCodeLength 3, a code of three or fewer characters clears bit 2
                // through & 5, turning 3 into 1; four or more characters set it.
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < verifyCodeLength + 1)
                    validityFlags = validityFlags & 5;
                else
                    validityFlags = validityFlags | 2;
                loginButton.setEnabled(isFormValid());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_title_back:
            hideSystemKeyBoard(v);
            finish();
            break;
        case R.id.tv_protcal:
            hideSystemKeyBoard(v);
            Intent intent = new Intent(this, Act_Web.class);
            intent.putExtra("key_url", "https://api.rentals.example/wap/protocol");
            startActivity(intent);
            break;
        case R.id.btn_get_verificationcode:
            hideSystemKeyBoard(v);
            sendVerifyCode();
            break;
        case R.id.btn_login:
            hideSystemKeyBoard(v);
            login();
        default:
            break;
        }
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String verifyCode = codeEdit.getText().toString().trim();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("code", verifyCode);
        // The cached push device token and the constant platform value "2" are sent along with the
        // phone and code.
        params.put("deviceToken", CacheManager.getInstance().getXgToken());
        params.put("platform", "2");
        String url = "https://api.rentals.example/account/verify/login";

        NetworkClient.post(url, params, new ApiCallback<UserInfoEntity>(UserInfoEntity.class) {

            @Override
            public void onEntity(UserInfoEntity userInfoEntity) {
                // User info is cached first, before either branch starts another screen.
                CacheManager.getInstance().saveUserInfo(userInfoEntity);
                // When isRegistered() is true, the user goes to Act_IdAuth marked as new and
                // SendGPSService is started with "1". Otherwise the caller's pending intent is
                // launched, if there is one.
                if (userInfoEntity.isRegistered()) {
                    Intent intent = new Intent(Act_Login.this, Act_IdAuth.class);
                    intent.putExtra("key_new_user", true);
                    startActivity(intent);
                    SendGPSService.start(Act_Login.this, "1");
                } else {
                    // The instanceof test also rejects a missing extra, since null is never an
                    // instance, so a login opened without a next screen just closes.
                    if (getIntent().getParcelableExtra(KEY_NEXT_ACTIVITY) instanceof Intent) {
                        Intent intent = getIntent().getParcelableExtra(KEY_NEXT_ACTIVITY);
                        startActivity(intent);
                    }
                }

                // Runs on both branches: search history is cleared, the login broadcast goes out
                // and the screen finishes.
                CacheManager.getInstance().clearSearchHistory();
                Intent authIntent = new Intent(LOGIN_ACTION);
                LocalBroadcastManager.getInstance(Act_Login.this).sendBroadcast(authIntent);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                DialogUtils.showToast(Act_Login.this, message);
            }

            @Override
            public Dialog getDialog() {
                loadingDialog.setMessage(getString(R.string.dialog_loading_login));
                return loadingDialog;
            }
        });
    }

    private void sendVerifyCode() {
        String phone = phoneEdit.getText().toString();
        // Checked locally first, so an invalid number is never posted; the toast is the only
        // feedback.
        if (!CommonUtils.isValidPhone(phone)) {
            DialogUtils.showToast(this, R.string.toast_phone_error);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phone);
            String url = "https://api.rentals.example/account/login/code";
            NetworkClient.post(url, params, new ApiCallback<BaseEntity>(BaseEntity.class) {

                @Override
                public void onEntity(BaseEntity baseEntity) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    codeTimer.start();
                    getCodeButton.setEnabled(false);
                    DialogUtils.showToast(Act_Login.this, R.string.toast_get_validate_code);
                }

                @Override
                public void onError(int code, String message) {
                    DialogUtils.showToast(Act_Login.this, message);
                }

                @Override
                public Dialog getDialog() {
                    loadingDialog.setMessage(getString(R.string.dialog_loading_send));
                    return loadingDialog;
                }
            });
        }
    }

    /**
     * 手机点和验证码都被填写，则能点击下一步
     */
    private boolean isFormValid() {
        // validityFlags only ever holds bits 1 and 2, so 3 is the single value with both set.
        return validityFlags == 3;
    }

    /**
     * Drives the resend countdown on getCodeButton and checks validityFlags on every tick.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.send_validate_code);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds left come from integer division, so 45,300 ms shows 45.
            String countdown = getString(R.string.resend_countdown, millisUntilFinished / 1000);
            getCodeButton.setText(countdown);

            // An even value means bit 1 is clear, so the phone no longer validates. The countdown
            // is then abandoned and the button re-enabled so that a code can be requested for the
            // new number.
            if (validityFlags % 2 == 0) {
                getCodeButton.setText(R.string.send_validate_code);
                getCodeButton.setEnabled(true);
                cancel();
            }
        }
    }
}
