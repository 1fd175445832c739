/*
 * Shows a message-center screen whose layout's top bar gets a fixed title and a back button that
 * closes the activity when tapped.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView topTitleView;
    private ImageView topBackView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.msgcenter_list);
        // initView must run after setContentView, because findViewById only searches the inflated
        // layout; run earlier, the lookups return null and setText throws.
        initView();
    }

    private void initView() {
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("消息中心");
        topBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        // Only the back button registers this listener, so other ids fall through to default and
        // are ignored.
        switch (arg0.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            default:
                break;

        }
    }

}
