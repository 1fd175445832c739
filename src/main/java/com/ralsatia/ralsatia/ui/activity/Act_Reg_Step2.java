/*
 * Second registration step, where the user sets a password, used both for sign-up and for
 * resetting a forgotten password depending on the "type" extra. The mobile number and type come
 * from the launching intent. The finish button is enabled once at least 6 characters are typed,
 * and the eye icon toggles masking. On submit the password is checked locally, Base64-encoded and
 * posted to the register or change-password endpoint. A successful reply is stored as the current
 * user and the main screen is started.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

public class Act_Reg_Step2 extends BaseActivity implements View.OnClickListener {

    /**
     * True while the field is masked; each eye tap flips it together with the transformation
     * method.
     */
    private boolean isPW = true;

    // data
    private String mobile = "";
    private String password = "";
    /**
     * Overwritten in initViews by the intent extra; any value other than "register" selects the
     * password-change flow and its wording.
     */
    private String type = "register";

    // 视图控件
    private TextView topTitleView;
    private ImageView topBackView;
    private LoadingDialog loadingView;
    private EditText pwView;
    private ImageView eyeView;
    private TextView registerView;
    /**
     * Built lazily on the first invalid submit and reused on later ones.
     */
    private Dialog invalidDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_setpw);
        initViews();
    }

    private void initViews() {
        mobile = getIntent().getStringExtra("mobile");
        type = getIntent().getStringExtra("type");

        loadingView = new LoadingDialog(this, getString(R.string.dialog_loading_register));

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText(R.string.title_set_pwd);
        topBackView.setOnClickListener(this);

        pwView = (EditText) findViewById(R.id.register_setpw_pw);
        pwView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button on length alone: 5 characters leaves it disabled, 6 enables
                // it. The full rule is applied later by CommonUtils.isValidPW. The watcher can
                // reference registerView, assigned below, because it only fires on later edits.
                registerView.setEnabled(s.toString().length() >= 6);
            }
        });

        eyeView = (ImageView) findViewById(R.id.register_setpw_eye);
        registerView = (TextView) findViewById(R.id.register_finish);
        if (!type.equals("register")) {
            registerView.setText(R.string.submit);
        }

        eyeView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.register_setpw_eye:
                if (isPW) {
                    // HideReturnsTransformationMethod shows the text in plain form;
                    // PasswordTransformationMethod in the else branch masks it again.
                    pwView.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    isPW = false;
                } else {
                    pwView.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    isPW = true;
                }
                break;
            case R.id.register_finish:
                register();
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        password = pwView.getText().toString();
        // Validation runs on the raw text, before trimming; a failure shows the dialog and sends
        // nothing.
        if (!CommonUtils.isValidPW(password)) {
            if (invalidDialog == null) {
                invalidDialog = getInvalidDialog();
            }
            invalidDialog.show();
            return;
        }

        // Trimmed, then Base64-encoded with NO_WRAP so no newline is appended. For example
        // "abc123" is sent as "YWJjMTIz".
        password = Base64.encodeToString(password.trim().getBytes(), Base64.NO_WRAP);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("platform", "2");
        // Sends the push device token kept by AccountManager with the credentials.
        params.put("deviceToken", AccountManager.getInstance().getXgtoken());

        String url;
        if ("register".equals(type)) {
            url = "https://rental-api.example/api/account/register";
        } else {
            url = "https://rental-api.example/api/account/forget/changePassword";
        }
        HttpRequestManager.postRequest(url, params, new NetworkCallBack<UserInfoEntity>(
                UserInfoEntity.class) {

            @Override
            public void doSuccess(UserInfoEntity result) {

                DialogToastUtils.showToast(Act_Reg_Step2.this, "register"
                        .equals(type) ? R.string.toast_register_success
                        : R.string.toast_chage_profile_success);
                // Stores the returned user info before navigating, so the main screen finds the
                // account already set.
                AccountManager.getInstance().storeUserInfo(result);

                Intent intent = new Intent(Act_Reg_Step2.this, Act_Main.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so this screen and the first
                // registration step are gone when Act_Main opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }

            @Override
            public void doFailure(int errorType, String message) {
                DialogToastUtils.showToast(Act_Reg_Step2.this, message);
            }

            @Override
            public Dialog getDialog() {
                // Supplies the loading dialog created in initViews with the register message text.
                return loadingView;
            }

        });
    }

    /**
     * 密码不合法提示 Dialog
     */
    private Dialog getInvalidDialog() {
        return new AlertDialog.Builder(this).setMessage(R.string.tips_pw_invalid)
                .setTitle(R.string.tips_title_psw_error).setCancelable(false)
                .setPositiveButton(R.string.tips_btn_good, null).create();
    }
}
