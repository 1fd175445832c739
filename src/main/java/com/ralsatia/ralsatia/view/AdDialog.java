/*
 * Full-screen, non-cancelable dialog that shows an ad image loaded with Glide from the
 * ActivityEntity it was built with. Tapping the close image or the ad dismisses the dialog and
 * notifies the OnAdClickListener; tapping the ad also calls the entity's navigate with the stored
 * context.
 */
package com.ralsatia.ralsatia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.ActivityEntity;
import com.ralsatia.ralsatia.util.DensityUtils;

public class AdDialog extends AlertDialog implements View.OnClickListener {

    private ImageView cancelImageView;
    private ImageView adImageView;
    private Context context;
    private ActivityEntity activity;
    private OnAdClickListener clickListener;

    public void setOnAdClickListener(OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnAdClickListener{
        void onAdClick(View view);
    }

    /**
     * Only this constructor stores context and activity, which initViews reads, so the dialog must
     * be built through it before it is shown.
     */
    public AdDialog(Context context,ActivityEntity activity) {
        this(context, R.style.AdDialogStyle);
        this.context = context;
        this.activity = activity;
    }

    public AdDialog(Context context, int theme) {
        super(context, theme);
    }

    public AdDialog(Context context) {
        this(context, R.style.AdDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        // Back presses do not close it; only the close image or the ad do.
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    private void initViews() {
        adImageView = (ImageView) findViewById(R.id.iv_ad);
        cancelImageView = (ImageView) findViewById(R.id.btn_adcancel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.ad_margin);
        int screenWidth = DensityUtils.getScreenWidth(context);
        // The image keeps the margin on both sides and a 3:4 width-to-height ratio; on a
        // 1080-pixel screen with a 30-pixel margin it is 1020 wide and 1020/3*4 = 1360 high,
        // integer division dropping any remainder before the multiply.
        layoutParams.width = screenWidth-margin*2;
        layoutParams.height = layoutParams.width/3*4;
        layoutParams.setMargins(margin,0,margin,0);
        adImageView.setLayoutParams(layoutParams);
        cancelImageView.setOnClickListener(this);
        Glide.with(context).load(activity.getAdImage()).into(adImageView);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClicked();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, then passes the close image to the listener as the clicked view.
        dismiss();
        if(clickListener!=null){
            clickListener.onAdClick(view);
        }
    }

    public void onAdClicked(){
        dismiss();
        if(clickListener!=null){
            clickListener.onAdClick(adImageView);
        }
        // Navigation runs after the listener has been notified.
        activity.navigate(context);
    }

}
