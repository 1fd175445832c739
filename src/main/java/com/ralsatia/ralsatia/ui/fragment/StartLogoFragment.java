/*
 * Shows the startup logo, runs a Umeng update check the first time the fragment starts, and then
 * decides where the app goes. If no update is reported, or the update dialog returns status 6 or
 * 7, it initialises AccountManager. A user who is not logged in goes straight to MainActivity. For
 * a logged-in user the account info is refreshed first, and the order check then decides between
 * opening MainActivity and finishing. A failed refresh shows a retry dialog whose positive button
 * repeats the refresh and whose negative button closes the activity.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.MainActivity;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class StartLogoFragment extends BaseFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.startlogo, container, false);
    }

    private boolean startupStarted;

    @Override
    public void onStart() {
        super.onStart();
        // Runs only the first time the fragment starts, so the check does not repeat if the splash
        // comes back to the foreground.
        if (!startupStarted) {
            startupStarted = true;
            checkUpdate();
        }
    }

    /**
     * 检查版本是否需要更新
     */
    private void checkUpdate() {
        // Resets the update agent to its defaults, then installs both listeners before update
        // starts the check.
        UmengUpdateAgent.setDefault();

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                // 0 表示有更新，由更新弹窗继续处理
                if (updateStatus != 0) {
                    didntNeedUpdate();
                }
            }
        });
        // Dialog button statuses 6 and 7 continue startup the same way as a no-update result; this
        // listener does nothing for any other status.
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 6:
                    case 7:
                        didntNeedUpdate();
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(getActivity());
    }

    /**
     * AccountManager is initialised here, after the update check and before getUserInfo reads its
     * login state.
     */
    private void didntNeedUpdate() {
        AccountManager.initAccountManager();
        getUserInfo();
    }

    /**
     * 根据登录状态更新用户信息后进入主页
     */
    private void getUserInfo() {
        if (!AccountManager.getInstance().isLoined()) {
            gotoMainActivity();
        } else {
            AccountManager.getInstance().updateUserInfo(getActivity(), new AccountManager.ActionAfterUpdateUserInfo() {
                @Override
                public void doIfAccountStatusCorrect() {

                    // checkOutOrderStatus decides the route: true opens MainActivity, false only
                    // finishes this activity.
                    if (AccountManager.getInstance().checkOutOrderStatus(getActivity())) {
                        gotoMainActivity();
                    } else {
                        getActivity().finish();
                    }
                }

                @Override
                public void doFailure() {
                    showDialog();
                }
            });
        }
    }

    /**
     * Finishes the host after starting MainActivity, so pressing back does not return to the logo
     * screen.
     */
    private void gotoMainActivity() {
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        startActivity(mainIntent);
        getActivity().finish();
    }

    private AlertDialog tipResentDialog;
    /**
     * Shared by both retry-dialog buttons: the positive one runs the user-info refresh again, the
     * negative one closes the activity.
     */
    private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    getActivity().finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    getUserInfo();
                    break;
            }
        }
    };

    /**
     * Builds the retry dialog lazily and caches it; it returns null only while no dialog has been
     * built and no activity is attached.
     */
    private Dialog getDialog() {
        if (tipResentDialog != null)
            return tipResentDialog;
        else if (getActivity() != null) {
            tipResentDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.tips_resent_http_requset))
                    .setCancelable(false)
                    .setPositiveButton("重新发送", onDialogClickListener)
                    .setNegativeButton("取消发送", onDialogClickListener)
                    .create();
            return tipResentDialog;
        }

        return null;
    }

    private void showDialog() {
        // The second getDialog call returns the instance cached by the first, so the dialog that
        // was checked is the one shown.
        if (getDialog() != null)
            getDialog().show();
    }

}
