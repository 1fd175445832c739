/*
 * Shows the version and reason from a CheckUpdateEntity, with an update button and a close button.
 * setUpdateInfo must be called before show, since onStart reads updateInfo without a null check.
 * Both buttons dismiss and then call the UpdateCallback. Only the update button also starts
 * downloadApk with the package URL.
 */
package com.ralsatia.ralsatia.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CheckUpdateEntity;
import com.ralsatia.ralsatia.navigation.UpdateChecker;

public class UpdateDialog extends AlertDialog {
    private TextView versionText;
    private TextView reasonText;
    private TextView closeButton;
    private TextView updateButton;

    private CheckUpdateEntity updateInfo;
    private UpdateCallback updateListener;

    public interface UpdateCallback {
        void onUpdate();
    }

    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        this.versionText = (TextView) findViewById(R.id.tv_update_version);
        this.reasonText = (TextView) findViewById(R.id.tv_update_reason);
        this.closeButton = (TextView) findViewById(R.id.btn_close);
        this.updateButton = (TextView) findViewById(R.id.btn_update);

        // Back cannot dismiss, so the user must choose one of the two buttons.
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Texts and listeners are set in onStart, so a new updateInfo set between shows is
        // displayed the next time the same dialog is shown.
        versionText.setText(getContext().getString(R.string.new_version, updateInfo.getVersion()));
        reasonText.setText(updateInfo.getUpgradeReason());
        // Only the close button's label depends on isForceUpgrade; its click does the same thing
        // either way, so any exit for a forced upgrade is left to the callback.
        closeButton.setText(updateInfo.isForceUpgrade() ? R.string.exit : R.string.update_latter);
        updateButton.setText(R.string.update_now);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                // The callback runs after dismissal and before the download request starts.
                if (updateListener != null) {
                    updateListener.onUpdate();
                }
                UpdateChecker.getInstance().downloadApk(updateInfo.getPackageUrl());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                if (updateListener != null) {
                    updateListener.onUpdate();
                }
            }
        });
    }

    public void setUpdateInfo(CheckUpdateEntity updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setUpdateListener(UpdateCallback callback) {
        updateListener = callback;
    }
}
