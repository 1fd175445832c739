/*
 * Non-cancelable dialog that shows a pattern-password tip built from a password string, with one
 * button that closes it. The password must be set, directly or through Builder, before the dialog
 * is shown. onStart reads it to format the tip each time the dialog appears.
 */
package com.ralsatia.ralsatia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

/**
 * Describe:图形密码设置第一步
 */
public class LockPwdDialog extends AlertDialog {

    private String pwd;
    private TextView tipsView;
    public Context context;

    public LockPwdDialog(Context context) {
        this(context, R.style.dialog);
    }

    public LockPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_lock_pwd);
        getWindow().setWindowAnimations(R.style.LockDialogAnim);

        tipsView = (TextView) findViewById(R.id.tv_lock_pwd);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, after onCreate has found tipsView, so a password changed
        // between shows appears on the next show.
        showTips(pwd);
    }

    private void showTips(String pwd) {

        // pwd fills the format argument of the tips_lock_pwd_step1 string resource.
        tipsView.setText(getContext().getString(R.string.tips_lock_pwd_step1, pwd));
    }


    public static class Builder {
        public Context context;
        private String pwd;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        /**
         * The single-argument constructor applies the R.style.dialog theme.
         */
        public LockPwdDialog build() {
            LockPwdDialog lockPwdDialog = new LockPwdDialog(context);
            lockPwdDialog.setPwd(pwd);
            return lockPwdDialog;
        }
    }
}
