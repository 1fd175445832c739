/*
 * Runs the phone-verification step shared by sign-up and the two password flows, chosen by the
 * "type" extra. The "register" type uses the sign-up endpoints, and any other type uses the forget
 * endpoints. The user requests a code, which starts a 60-second countdown on the send button, then
 * submits phone and code. Success opens Act_Reg_Step2 with the same type and the mobile number the
 * server returned. Which buttons are enabled depends on two bits in bitTag that the phone and code
 * watchers keep up to date.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RegisterEntity;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView topTitleView;
    private ImageView topBackView;

    private TextView areaView;
    private EditText phoneView;
    private EditText codeView;
    private TextView voiceCodeView;
    private TextView sendCodeView;
    private TextView protcalView;
    private TextView registerView;

    private TimeCount timer;
    /**
     * True from a successful code request until the timer finishes, and it stops the phone watcher
     * from re-enabling the send button mid-countdown.
     */
    private boolean counting;

    private LoadingDialog loadingView;

    // 0x01:手机号有效 0x02:验证码已填写
    private int bitTag;

    /**
     * Overwritten in initViews by the "type" intent extra, so this default only lasts until then.
     */
    private String type = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main);
        initViews();
    }

    private void initViews() {
        type = getIntent().getStringExtra("type");
        // 60000 ms in total with a tick every second, which drives the resend countdown.
        timer = new TimeCount(60000, 1000);
        loadingView = new LoadingDialog(this);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("手机验证");
        topBackView.setOnClickListener(this);

        areaView = (TextView) findViewById(R.id.register_area);
        phoneView = (EditText) findViewById(R.id.register_phone);
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sets or clears only bit 0x01 and leaves the code bit as it was. With the code
                // already filled (0x02), a valid phone gives 0x03 and enables submit, while an
                // invalid one drops back to 0x02.
                if (!TextUtils.isEmpty(editable.toString()) && CommonUtils.isValidPhone(editable.toString()))
                    bitTag = bitTag | 0x01;
                else bitTag = bitTag & 0x02;
                // (bitTag & 0x01) is either 0 or 1, so comparing it with 1 tests the phone bit.
                sendCodeView.setEnabled((bitTag & 0x01) == 1 && !counting);
                registerView.setEnabled(bitTag == 0x03);
            }
        });

        codeView = (EditText) findViewById(R.id.register_code);
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Four or more characters count as filled. This watcher touches only bit 0x02 and
                // the submit button.
                if (!TextUtils.isEmpty(editable.toString()) && editable.toString().length() >= 4)
                    bitTag = bitTag | 0x02;
                else bitTag = bitTag & 0x01;
                registerView.setEnabled(bitTag == 0x03);
            }
        });

        voiceCodeView = (TextView) findViewById(R.id.register_voicecode);
        sendCodeView = (TextView) findViewById(R.id.register_sendcode);
        protcalView = (TextView) findViewById(R.id.register_protcal);
        registerView = (TextView) findViewById(R.id.register);
        // The forgotten-password flow keeps the phone field editable but turns protcalView into a
        // disabled gray hint.
        if (type.equals("forgetpw")) {
            protcalView.setText("请填写注册时使用的手机号码");
            protcalView.setTextColor(getResources().getColor(R.color.gray_prompt));
            protcalView.setEnabled(false);
            registerView.setText("提交");
        } else if (type.equals("mendpw")) {
            // mendpw shows the "tempmobile" extra in a locked field, while the requests send the
            // "mobile" extra instead. bitTag is set after setText so that it overrides whatever
            // the phone watcher computed from the displayed text, and the send button is enabled
            // directly.
            phoneView.setText(getIntent().getStringExtra("tempmobile"));
            phoneView.setEnabled(false);
            protcalView.setText("此手机号为注册预留手机\n验证码将发送至该手机号上");
            protcalView.setTextColor(getResources().getColor(R.color.gray_prompt));
            protcalView.setEnabled(false);
            registerView.setText("提交");
            bitTag = 0x01;
            sendCodeView.setEnabled(true);
        }

        areaView.setOnClickListener(this);
        voiceCodeView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        protcalView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;

            case R.id.register_sendcode:
                getAccessCode();
                break;

            case R.id.register_protcal:
                Intent protcalIntent = new Intent(this, WebViewActivity.class);
                startActivity(protcalIntent);
                break;

            case R.id.register:
                register();
                break;
        }
    }

    /**
     * Posts mobile and code to the verify endpoint for this type. On success it hands over to step
     * two with the type and the mobile from the response, and the loading dialog is supplied
     * through getDialog.
     */
    private void register() {
        String mobile = "";
        // In mendpw the field holds the "tempmobile" extra, so the number sent comes from the
        // "mobile" extra.
        if (!"mendpw".equals(type)) {
            mobile = phoneView.getText().toString().trim();
        } else {
            mobile = getIntent().getStringExtra("mobile");
        }
        String accessCode = codeView.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", accessCode);
        String url;
        if ("register".equals(type)) {
            url = "https://app.example/api/account/verify";
        } else {
            url = "https://app.example/api/account/forget/verify";
        }
        HttpRequestManager.postRequest(url, params, new NetworkCallBack<RegisterEntity>(RegisterEntity.class) {
            @Override
            public void doSuccess(RegisterEntity entity) {
                Intent registerIntent = new Intent(RegisterActivity.this, Act_Reg_Step2.class);
                registerIntent.putExtra("type", type);
                registerIntent.putExtra("mobile", entity.mobile);
                startActivity(registerIntent);
            }

            @Override
            public void doFailure(String msg) {
                DialogToastUtils.showToast(RegisterActivity.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });
    }

    /**
     * Picks the number the same way as register. The countdown starts only after the server
     * accepts the request, so a failure leaves the button enabled for another try.
     */
    private void getAccessCode() {
        String mobile = "";
        if (!"mendpw".equals(type)) {
            mobile = phoneView.getText().toString().trim();
        } else {
            mobile = getIntent().getStringExtra("mobile");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        String url;
        if ("register".equals(type)) {
            url = "https://app.example/api/account/getCode";
        } else {
            url = "https://app.example/api/account/forget/getCode";
        }
        HttpRequestManager.postRequest(url, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                timer.start();
                counting = true;
                sendCodeView.setEnabled(false);
            }

            @Override
            public void doFailure(String msg) {
                DialogToastUtils.showToast(RegisterActivity.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the send button after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can update sendCodeView and counting directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Clearing counting lets the phone watcher control the send button again.
            counting = false;
            sendCodeView.setText("发送验证码");
            sendCodeView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates, so 59800 ms left shows as 59s.
            sendCodeView.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }
}
