/*
 * Runs the phone verification step shared by registration, forgotten password and password change,
 * chosen by the "type" intent extra. The user enters a phone number and a verification code. Two
 * text watchers keep bitTag in step with the validity of each field and enable the send and submit
 * buttons from it. getAccessCode requests a code and, on success, starts a 60-second TimeCount;
 * during it the counting flag keeps the send button disabled. register verifies the code and on
 * success opens Act_Reg_Step2 with the type and the mobile number returned by the server.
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

public class Act_Reg_Step1 extends BaseActivity implements View.OnClickListener {

    private ImageView topBackView;
    private TextView topTitleView;

    private TextView areaView;
    private EditText phoneView;
    private EditText codeView;

    private TextView voiceCodeView, sendCodeView;

    private TextView protcalView;
    private TextView registerView;

    /**
     * Counts down 60 s in 1 s steps after a code is sent. It is created in initViews and cancelled
     * in onDestroy.
     */
    private TimeCount timer;

    /**
     * True from a successful code request until the timer finishes. While it is true, the phone
     * watcher will not re-enable the send button.
     */
    private boolean counting;

    private LoadingDialog loadingView;

    /**
     * Bit 0x01 means the phone passes CommonUtils.isValidPhone; bit 0x02 means the code has at least
     * 4 characters. Submit is enabled only at 0x03. With a valid phone, "123" gives 0x01 and a
     * fourth digit gives 0x03.
     */
    private int bitTag;

    /**
     * Overwritten in initViews by the "type" extra. "register" picks the registration endpoints
     * and any other value picks the forget-password ones.
     */
    private String type = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_main);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer no longer updates sendCodeView after the activity is
        // gone.
        timer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        type = getIntent().getStringExtra("type");
        timer = new TimeCount(60 * 1000, 1000);
        loadingView = new LoadingDialog(this);
        //TOP VIEW
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText(R.string.title_phone_validate);
        topBackView.setOnClickListener(this);
        //THE OTHER VIEWS
        areaView = (TextView) findViewById(R.id.register_area);
        phoneView = (EditText) findViewById(R.id.register_phone);
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString()) || !CommonUtils.isValidPhone(s.toString())) {
                    // Clears only the phone bit and keeps the code bit. From 0x03, an invalid
                    // number leaves 0x02 and disables submit.
                    bitTag = bitTag & 0x02;
                } else {
                    bitTag = bitTag | 0x01;
                }
                // While counting, the send button stays disabled even for a valid number.
                // TimeCount.onFinish enables it again.
                sendCodeView.setEnabled(!counting && (bitTag & 0x01) == 0x01);
                registerView.setEnabled(bitTag == 0x03);
            }
        });
        codeView = (EditText) findViewById(R.id.register_code);
        codeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() < 4) {
                    // Clears only the code bit. For example, 0x03 with the code cut to three
                    // characters becomes 0x01.
                    bitTag = bitTag & 0x01;
                } else {
                    bitTag = bitTag | 0x02;
                }
                registerView.setEnabled(bitTag == 0x03);
            }
        });
        voiceCodeView = (TextView) findViewById(R.id.register_voicecode);
        sendCodeView = (TextView) findViewById(R.id.register_sendcode);
        protcalView = (TextView) findViewById(R.id.register_protcal);
        registerView = (TextView) findViewById(R.id.register);

        //如果是忘记密码
        if (type.equals("forgetpw")) {
            // The protocol link becomes a disabled gray hint and the button reads submit. The bits
            // still come only from the two watchers.
            protcalView.setText(R.string.tips_forget_pwd);
            protcalView.setTextColor(getResources().getColor(R.color.gray_prompt));
            protcalView.setEnabled(false);
            registerView.setText(R.string.submit);
        } else if (type.equals("mendpw")) {
            //跳转至此页代表来自修改密码
            //电话号码不可编辑
            //按钮可操作
            //按钮点击调用验证后跳转至输入密码页
            phoneView.setText(getIntent().getStringExtra("tempmobile"));
            // The setText just before this already fired the phone watcher. That watcher uses
            // sendCodeView and registerView, which is why this branch must stay after they are
            // looked up.
            phoneView.setEnabled(false);
            protcalView.setText(R.string.tips_modify_pwd);
            protcalView.setTextColor(getResources().getColor(R.color.gray_prompt));
            protcalView.setEnabled(false);
            registerView.setText(R.string.submit);
            // Forces the phone bit alone, overriding whatever the watcher computed for the preset
            // number, so submit waits only for a four-character code.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.register_sendcode:
                getAccessCode();
                break;
            case R.id.register_protcal:
                Intent protcalIntent = new Intent(this, Act_Web.class);
                // Opens the protocol page in Act_Web, which receives its address under "key_url".
                protcalIntent.putExtra("key_url", "http://rental.example/wap/protocol");
                startActivity(protcalIntent);
                break;
            case R.id.register:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 接口调用
     */
    private void register() {
        String mobile;
        // For "mendpw" the number comes from the "mobile" extra, not from the disabled field that
        // was filled from "tempmobile". Other types send the trimmed field text.
        if (!"mendpw".equals(type)) {
            mobile = phoneView.getText().toString().trim();
        } else {
            mobile = getIntent().getStringExtra("mobile");
        }
        String code = codeView.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // Only "register" uses the registration verify endpoint; "forgetpw" and "mendpw" both use
        // the forget one.
        HttpRequestManager.postRequest("register".equals(type) ? "https://rental.example/api/account/verify" : "https://rental.example/api/account/forget/verify", params,
                new NetworkCallBack<RegisterEntity>(RegisterEntity.class) {

                    @Override
                    public void doSuccess(RegisterEntity entity) {
                        //跳转至输入密码页面
                        Intent intent = new Intent(Act_Reg_Step1.this, Act_Reg_Step2.class);
                        intent.putExtra("type", type);
                        // Step 2 receives the number echoed in the response, not the one typed
                        // here.
                        intent.putExtra("mobile", entity.mobile);
                        startActivity(intent);
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        DialogToastUtils.showToast(Act_Reg_Step1.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        loadingView.setMsgText(getString(R.string.dialog_loading_default));
                        return loadingView;
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getAccessCode() {
        String mobile;
        if (!"mendpw".equals(type)) {
            mobile = phoneView.getText().toString().trim();
        } else {
            // Same choice of number as in register.
            mobile = getIntent().getStringExtra("mobile");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        HttpRequestManager.postRequest("register".equals(type) ? "https://rental.example/api/account/getCode" : "https://rental.example/api/account/forget/getCode", params,
                new NetworkCallBack<BaseEntity>(BaseEntity.class) {

                    @Override
                    public void doSuccess(BaseEntity accesscode) {
                        // counting is set before the timer starts, so the phone watcher cannot
                        // re-enable sending during the countdown.
                        counting = true;
                        timer.start();
                        sendCodeView.setEnabled(false);
                        DialogToastUtils.showToast(Act_Reg_Step1.this, R.string.toast_get_validate_code);
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        // On failure no countdown starts and the send button keeps its state, so
                        // the user can retry.
                        DialogToastUtils.showToast(Act_Reg_Step1.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        loadingView.setMsgText(getString(R.string.dialog_loading_send));
                        return loadingView;
                    }
                });
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division; for example, 59,400 ms gives 59.
            sendCodeView.setText(getString(R.string.resend_countdown, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Clears counting and re-enables sending, even if the phone text has since become
            // invalid.
            counting = false;
            sendCodeView.setText(R.string.send_validate_code);
            sendCodeView.setEnabled(true);
        }
    }
}
