/*
 * Full-screen, non-cancelable dialog that hosts a caller-supplied view under a close button. The
 * view is attached to the content area in onStart and detached in onStop. It must therefore be set
 * before showing, and it is re-added on every show.
 */
package com.ralsatia.ralsatia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsatia.ralsatia.R;

/**
 * Describe:  自定义警告框
 */

public class MyAlertDialog extends AlertDialog implements View.OnClickListener {


    private View contentView;
    private LinearLayout contentLayout;

    public MyAlertDialog(Context context) {
        super(context, R.style.dialog);
    }

    public MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 返回键控制
        setCancelable(false);

        setContentView(R.layout.dialog_my_alert);

        findViewById(R.id.btn_close).setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.dialog_content);

        // This runs after setContentView so the window fills the screen in both directions instead
        // of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The content view must not have another parent at this point, because addView throws for
        // a view that already has one.
        contentLayout.addView(contentView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the content area here lets the same content view be added again on the next
        // show.
        contentLayout.removeAllViews();
    }

    public void setDialogContent(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    public static class Builder {
        private Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * The single-argument constructor applies the R.style.dialog theme.
         */
        public MyAlertDialog build() {
            MyAlertDialog theDialog = new MyAlertDialog(context);
            theDialog.setDialogContent(contentView);

            return theDialog;
        }
    }
}
