/*
 * Row that shows a reminder message and one action button whose meaning depends on the current
 * state. setRemindState sets the text, button label and background for STATE_NORMAL, STATE_CANCEL
 * or STATE_OTHER and stores the state; a button click then goes to onCancelRemindClick in the
 * cancel state and to onSetRemindClick in the other two.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

public class CarRemindsView extends RelativeLayout{

    /**正常状态，按钮用于设置提醒*/
    public static final int STATE_NORMAL = 0;
    /***取消状态，按钮用于取消提醒*/
    public static final int STATE_CANCEL = 1;
    /***其他状态，按钮用于更改提醒*/
    public static final int STATE_OTHER = 2;

    private TextView contentTextView;
    private TextView actionButton;
    private OnRemindBtnClickListener remindListener;
    private int state = STATE_NORMAL;
    private Context context;

    public interface OnRemindBtnClickListener{
        void onSetRemindClick();
        void onCancelRemindClick();
    }

    public CarRemindsView(Context context) {
        this(context, null);
    }

    public CarRemindsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarRemindsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        // Attaches the item layout as children of this view, so the later findViewById calls
        // search it.
        LayoutInflater.from(context).inflate(R.layout.carremain_remind_item,this,true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here and not in the constructor, so setRemindState must not
        // run before onFinishInflate has.
        contentTextView = (TextView) findViewById(R.id.tv_reminder_time_content);
        actionButton = (TextView) findViewById(R.id.btn_tip);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remindListener != null) {
                    if (state == STATE_CANCEL) {
                        remindListener.onCancelRemindClick();
                    } else if (state == STATE_OTHER || state == STATE_NORMAL) {
                        remindListener.onSetRemindClick();
                    }
                }

            }
        });

    }



    public void setOnRemindBtnClickListener(OnRemindBtnClickListener remindListener){
        this.remindListener = remindListener;
    }

    public void setRemindState(int state,String time){
        if(state == STATE_NORMAL){
            contentTextView.setText(R.string.tips_remind_normal);
            actionButton.setText(R.string.tips_btn_set_remind);
            actionButton.setBackgroundResource(R.drawable.btn_blue);
        }else if(state == STATE_CANCEL){
            // time is used only in this state, formatted into the cancel message; the other states
            // ignore it.
            String content = context.getString(R.string.tips_remind_cancel,time);
            contentTextView.setText(content);
            actionButton.setText(R.string.tips_btn_cancel_remind);
            actionButton.setBackgroundResource(R.drawable.btn_blue);
        }else if(state == STATE_OTHER){
            contentTextView.setText(R.string.tips_remind_other);
            actionButton.setText(R.string.tips_btn_change_remind);
            actionButton.setBackgroundResource(R.drawable.btn_blue);
        }
        // Stored even for an unrecognised value, which leaves the texts unchanged and makes later
        // clicks do nothing.
        this.state = state;
    }


}
