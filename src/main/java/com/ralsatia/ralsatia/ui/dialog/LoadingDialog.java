/*
 * Non-cancelable loading dialog that shows a message beside a frame animation. The message comes
 * from the constructor, defaulting to dialog_loading_default, and can be changed later through
 * setMessage or its alias setMsgText. The animation is started each time the dialog starts.
 */
package com.ralsatia.ralsatia.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

/**
 * 加载弹窗
 */

public class LoadingDialog extends Dialog {
    private ImageView loadingImage;
    private TextView  loadingText;

    private Context context;
    private String message;

    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.dialog_loading_default));
    }

    public LoadingDialog(Context context, String message) {
        // 创建Style为loading_dialog的Dialog
        super(context, R.style.loading_dialog);

        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);

        this.loadingText = (TextView) findViewById(R.id.loading_text);
        this.loadingImage = (ImageView) findViewById(R.id.loading_image);

        this.loadingText.setText(message);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 帧动画
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImage.getDrawable();
        // The cast above requires loading_image's drawable to be an AnimationDrawable; starting it
        // here restarts the frames on every show.
        animationDrawable.start();
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate, loadingText is still null, so the message is only stored and onCreate
        // applies it.
        if (this.loadingText != null) {
            this.loadingText.setText(this.message);
        }
    }

    public void setMsgText(String message) {
        setMessage(message);
    }
}
