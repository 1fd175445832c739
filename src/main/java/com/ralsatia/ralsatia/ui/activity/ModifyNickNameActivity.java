/*
 * Lets the user edit their nickname and saves it when they leave the screen. The current nickname
 * comes in through an intent extra. Input is limited to letters and digits and to 15 characters,
 * and both the title back button and the system back button submit the edit. An unchanged or empty
 * value just closes the screen. A value that fails the length or all-digits check shows a tip and
 * keeps the screen open. Otherwise the new name is posted, and on success it is stored in
 * AccountManager and returned with RESULT_OK.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

public class ModifyNickNameActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String KEY_NICKNAME = "key_nickname";
    // ============自定义======
    private String nickname = "";
    private static final int NICKNAME_MIN_LENGTH = 4;// 昵称最小长度
    private static final int NICKNAME_MAX_LENGTH = 15;// 昵称最大长度

    // ========控件=========
    private TextView topTitleView;
    private ImageView topBackView;
    private EditText nicknameView;

    // =======etc 工具============
    private LoadingDialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname);
        initViews();
        initData();
    }

    private void initViews() {
        loadingView = new LoadingDialog(this);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("修改昵称");
        topBackView.setOnClickListener(this);
        nicknameView = (EditText) findViewById(R.id.modify_nickname);

        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // If any character in the inserted range is not a letter or digit, the whole
                // insertion is dropped by returning an empty string; returning null keeps it.
                // isLetterOrDigit covers Unicode letters, so non-Latin letters also pass.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) { // 判断是否是数字或者字母
                        return "";
                    }
                }
                return null;
            }
        };
        // The length filter caps input at NICKNAME_MAX_LENGTH, so the upper bound in
        // isRightNickName is normally already met.
        nicknameView.setFilters(new InputFilter[] { inputFilter,
                new InputFilter.LengthFilter(NICKNAME_MAX_LENGTH) });
    }

    private void initData() {
        nickname = getIntent().getStringExtra(KEY_NICKNAME);
        nicknameView.setText(nickname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                // Back in the title saves the edit rather than just closing.
                modifyNickname();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only through the finish calls in
        // modifyNickname.
        modifyNickname();
    }

    private void modifyNickname() {
        final String tempNickname = nicknameView.getText().toString();
        // Nothing is sent when the field is empty or unchanged; the screen finishes without
        // setting a result.
        if (TextUtils.isEmpty(tempNickname) || tempNickname.equals(nickname)) {
            finish();
            return;
        }
        if (!isRightNickName(tempNickname)) {
            DialogToastUtils.showToast(ModifyNickNameActivity.this,
                    R.string.tips_modify_nickname);
            return;
        }
        String url = "http://carshare.example/api/account/info";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserInfo()
                .getUserID());
        params.put("nickname", tempNickname);

        HttpRequestManager.postRequest(url, params,
                new NetworkCallBack<BaseEntity>(BaseEntity.class) {

                    @Override
                    public void doSuccess(BaseEntity entity) {
                        // 保存新昵称
                        nickname = tempNickname;
                        // The cached account user is updated too, so screens that read
                        // AccountManager, such as the main drawer, show the new name.
                        AccountManager.getInstance().getUserInfo()
                                .setNickname(nickname);
                        DialogToastUtils.showToast(
                                ModifyNickNameActivity.this, "修改信息成功");
                        ModifyNickNameActivity.this.setResult(RESULT_OK);
                        ModifyNickNameActivity.this.finish();
                    }

                    @Override
                    public void doFailure(String msg) {
                        // On failure the screen stays open with the old baseline, so pressing back
                        // again retries the request.
                        DialogToastUtils.showToast(ModifyNickNameActivity.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        return loadingView;
                    }
                });

    }

    private boolean isRightNickName(String nickname) {
        // Valid names are 4 to 15 characters long and not made only of digits. For example, "1234"
        // fails, "ab12" passes and "abc" is too short.
        String regex = "\\d+";
        return nickname.length() >= NICKNAME_MIN_LENGTH
                && nickname.length() <= NICKNAME_MAX_LENGTH
                && !nickname.matches(regex);
    }
}
