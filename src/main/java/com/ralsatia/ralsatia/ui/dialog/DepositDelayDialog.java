/*
 * Shows a full-screen dialog that back and outside taps cannot close, with a title and a timer
 * button counting down from 5 seconds. Tapping the timer view just dismisses; tapping the
 * pay-deposit view opens ActReturnDeposit and then dismisses. When the countdown ends, the timer
 * view is enabled and restyled blue with the plain "know" text.
 */
package com.ralsatia.ralsatia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.activity.ActReturnDeposit;

/**
 * Description:退押金的弹窗
 */
public class DepositDelayDialog extends Dialog {
    @BindView(R.id.tv_title)
    TextView titleView;

    @BindView(R.id.tv_timer)
    TextView timerView;

    @BindView(R.id.tv_pay_deposit)
    TextView payDepositView;

    private Context context;
    private String titleText;

    public DepositDelayDialog(@NonNull Context context, String titleText) {
        super(context, R.style.AdDialogStyle);

        this.context = context;
        this.titleText = titleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit_delay);
        // Binding must follow setContentView and precede setupWindow, which writes to titleView
        // and timerView right away.
        ButterKnife.bind(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Clearing the decor padding together with MATCH_PARENT in both directions makes the
        // dialog cover the whole window.
        window.getDecorView().setPadding(0, 0, 0, 0);

        titleView.setText(titleText);

        // The initial text matches the 5000 ms total, so the button shows a count before the first
        // tick arrives.
        timerView.setText(context.getString(R.string.tips_btn_known_timer, 5));
        countDownTimer.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops further ticks or onFinish from writing to views after the
        // dialog is gone.
        countDownTimer.cancel();
    }

    @OnClick({ R.id.tv_timer, R.id.tv_pay_deposit })
    public void onBtnClick(View view) {
        switch(view.getId()) {
            case R.id.tv_timer:
                dismiss();
                break;

            case R.id.tv_pay_deposit:
                context.startActivity(new Intent(context, ActReturnDeposit.class));
                dismiss();
                break;
        }
    }

    /**
     * 5000 ms total with a tick every 1000 ms; integer division floors the remaining time, so 4999
     * ms left displays 4.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {
            timerView.setText(context.getString(R.string.tips_btn_known_timer, l / 1000));
        }

        @Override
        public void onFinish() {
            timerView.setEnabled(true);
            timerView.setText(context.getString(R.string.tips_btn_know));
            timerView.setTextColor(context.getResources().getColor(R.color.blue_main));
            timerView.setBackgroundResource(R.drawable.btn_stroke_blue);
        }
    };
}
