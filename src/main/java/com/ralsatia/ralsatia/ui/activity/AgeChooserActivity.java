/*
 * Shows five age-band radio buttons, checks the one whose index arrives in the "key_pos" extra,
 * and records whichever button the user checks last. Leaving through the back arrow or the back
 * key goes through modifyAge: an unchanged choice just closes the screen, while a changed one is
 * posted to the account info endpoint as index plus one. Only a successful reply updates the
 * cached user age and finishes. A failed post restores the saved index, so the screen stays open
 * and the next back press retries.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class AgeChooserActivity extends BaseActivity implements View.OnClickListener {


    private LoadingDialog loadingView;

    private ImageView topBackView;

    private TextView topTitleView;

    /**
     * The order of these ids fixes each band's index, and the server receives index plus one.
     */
    private int[] arrayIds = {
            R.id.age50,
            R.id.age60,
            R.id.age70,
            R.id.age80,
            R.id.age90
    };
    private RadioButton[] arrayButtons = new RadioButton[arrayIds.length];

    /**
     * The index the server already holds, taken from the extra. It stays -1 when the extra is
     * absent.
     */
    private int pos = -1;

    /**
     * Index of the button checked most recently. It differs from pos only while a change is
     * unsaved.
     */
    private int currentpos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.age_chooser);
        initViews();

    }

    private void initViews() {
        pos = getIntent().getIntExtra("key_pos", -1);
        currentpos = pos;
        loadingView = new LoadingDialog(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("选择年龄");
        topBackView.setOnClickListener(this);

        for (int i = 0; i < arrayIds.length; i++) {
            arrayButtons[i] = (RadioButton) findViewById(arrayIds[i]);
            final int j = i;
            arrayButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked button writes its index. A callback fired for a
                    // button being unchecked leaves currentpos alone.
                    if (buttonView.isChecked()) {
                        currentpos = j;
                    }
                }
            });
        }
        // An out-of-range extra, including the default -1, leaves every button unchecked.
        // setChecked also fires the listener, which sets currentpos to pos.
        if (pos >= 0 && pos < arrayButtons.length) {
            arrayButtons[pos].setChecked(true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                modifyAge();
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; only modifyAge
        // can finish it.
        modifyAge();
    }

    private void modifyAge() {
        if (currentpos == pos) {
            finish();
        } else {
            // pos is advanced before the request. A second back press while the request is in
            // flight sees no change and simply finishes.
            final int previousPos = pos;
            pos = currentpos;
            HashMap<String, String> params = new HashMap<>();
            params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
            // For example, checking the third button (index 2) sends "3".
            params.put("age", "" + (currentpos + 1));

            HttpRequestManager.postRequest("http://carshare.example/api/account/info", params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public void doSuccess(BaseEntity entity) {
                    // This reads currentpos when the reply arrives, not the value that was sent.
                    AccountManager.getInstance().getUserInfo().setAge(currentpos + 1);
                    DialogToastUtils.showToast(AgeChooserActivity.this, "修改信息成功");
                    finish();
                }

                @Override
                public void doFailure(String msg) {
                    // Rolling pos back makes currentpos differ again, so the next back press
                    // resends the change.
                    pos = previousPos;
                    DialogToastUtils.showToast(AgeChooserActivity.this, msg);
                }

                @Override
                public Dialog getDialog() {
                    return loadingView;
                }
            });

        }

    }
}
