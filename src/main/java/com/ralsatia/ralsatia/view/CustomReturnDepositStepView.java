/*
 * Step display for a deposit refund whose look is chosen by an integer state. The constructor
 * binds the child views with ButterKnife and draws the default state 4; setCurrentState stores a
 * new state and redraws. States 4 and 5 draw the finish step as unfinished in gray, 5 also showing
 * the failure icon and text, while state 3 draws the finish step done with a blue dash.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.ralsatia.R;

/**
 * 押金退还步骤
 */
public class CustomReturnDepositStepView extends LinearLayout{

    /**
     * Default shown until setCurrentState is called; it selects the gray, unfinished look.
     */
    private int currentState = 4;

    @BindView(R.id.iv_steptwo_failed)
    ImageView applyFailedImageView;

    @BindView(R.id.tv_steptwo_failed)
    TextView applyFailedTextView;

    @BindView(R.id.iv_deposit_step_finish)
    TextView applyFinishImageView;

    @BindView(R.id.tv_deposit_step_finish)
    TextView applyFinishTextView;

    @BindView(R.id.dv_steptwo)
    DashView steptwoDashView;

    public CustomReturnDepositStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = inflate(context,R.layout.view_returndeposit_step,this);
        // Fills the annotated fields from the inflated layout; updateStepViews uses them, so
        // binding must come first.
        ButterKnife.bind(this,rootView);
        updateStepViews(currentState);
    }

    public void setCurrentState(int state){
        this.currentState = state;
        updateStepViews(state);
    }


    public CustomReturnDepositStepView(Context context) {
        this(context, null);
    }

    public CustomReturnDepositStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void updateStepViews(int state){
        // Values other than 3, 4 and 5 leave every view as it was, though currentState still
        // records them.
        switch (state){
            case 4:
                applyFailedImageView.setVisibility(View.GONE);
                applyFailedTextView.setVisibility(View.GONE);
                applyFinishImageView.setBackgroundResource(R.drawable.ic_step_unfinish);
                applyFinishTextView.setTextColor(getResources().getColor(R.color.gray_new_version2));
                steptwoDashView.setDashColorResource(R.color.gray_new_version2);
                break;
            case 3:
                applyFailedImageView.setVisibility(View.GONE);
                applyFailedTextView.setVisibility(View.GONE);
                applyFinishImageView.setBackgroundResource(R.drawable.ic_step_finish);
                applyFinishTextView.setTextColor(getResources().getColor(R.color.black));
                steptwoDashView.setDashColorResource(R.color.blue_main);
                break;
            case 5:
                applyFailedImageView.setVisibility(View.VISIBLE);
                applyFailedTextView.setVisibility(View.VISIBLE);
                applyFinishImageView.setBackgroundResource(R.drawable.ic_step_unfinish);
                applyFinishTextView.setTextColor(getResources().getColor(R.color.gray_new_version2));
                steptwoDashView.setDashColorResource(R.color.gray_new_version2);
                break;
        }
    }
}
