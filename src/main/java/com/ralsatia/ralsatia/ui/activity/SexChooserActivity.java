/*
 * Lets the user pick a sex with two radio buttons and saves any change to the account when leaving
 * the screen. The intent's key_pos sets the starting selection, and the check listeners track the
 * choice in currentpos. Both the back key and the title back button go through modifySex. It
 * finishes at once when nothing changed and otherwise posts the new value first.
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

public class SexChooserActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topBackView;
    private TextView topTitleView;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private LoadingDialog loadingView;
    /**
     * Saved selection: 0 for the male button, 1 for the female button, and -1 when the intent has
     * no key_pos and no button starts checked.
     */
    private int pos=-1;
    private int currentpos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sex_chooser);
        initViews();
    }
    private void initViews() {
        pos=getIntent().getIntExtra("key_pos",-1);
        currentpos=pos;
        loadingView = new LoadingDialog(this);
        topTitleView=(TextView)findViewById(R.id.top_title_title);
        topBackView=(ImageView)findViewById(R.id.top_title_back);
        topTitleView.setText("选择性别");
        topBackView.setOnClickListener(this);
        maleButton =(RadioButton)findViewById(R.id.sex_male);
        femaleButton=(RadioButton)findViewById(R.id.sex_female);
        maleButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked updates currentpos. Unchecking a button leaves the
                // update to the other button's listener.
                if(buttonView==maleButton&&maleButton.isChecked()) {
                    currentpos=0;
                }

            }
        });

        femaleButton .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView==femaleButton&&femaleButton.isChecked()) {
                    currentpos=1;
                }

            }
        });

        // Checking here triggers the listeners above, which set currentpos to the same value as
        // pos, so no change is seen yet.
        if(pos==0) {
            maleButton.setChecked(true);
        }else if(pos==1) {
            femaleButton.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only closes the screen through
        // modifySex.
        modifySex();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                modifySex();
                break;
        }
    }
    private void modifySex() {
        if(currentpos==pos) {
            finish();
        }else{
            final int previousPos=pos;
            // pos is moved to the new choice before the request and restored on failure, so the
            // next back press retries the save.
            pos=currentpos;
            HashMap<String,String> params=new HashMap<>();
            params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
            // currentpos 0 sends 901, and any other value sends 902. With pos -1, currentpos stays
            // -1 and equals pos until a button is checked.
            params.put("sex",currentpos==0?"901":"902");
            HttpRequestManager.postRequest("http://rental.example/api/account/info",params,new NetworkCallBack<BaseEntity>(BaseEntity.class) {
                @Override
                public void doSuccess(BaseEntity entity) {
                    // Recomputes the sent code and stores it on the cached user info. For
                    // currentpos 0, 901 minus 1 plus 1 gives 901, and for 1 the same steps give
                    // 902.
                    AccountManager.getInstance().getUserInfo().setSex((currentpos==0?Integer.valueOf("901")-1:Integer.valueOf("902")-1)+1);
                    DialogToastUtils.showToast(SexChooserActivity.this,"修改信息成功");
                    finish();
                }

                @Override
                public void doFailure(String msg) {
                    pos=previousPos;
                    DialogToastUtils.showToast(SexChooserActivity.this,msg);
                }

                @Override
                public Dialog getDialog() {
                    return loadingView;
                }
            });
        }
    }

}
