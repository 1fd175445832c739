/*
 * Car card that shows a car's image, licence, name, mileage text and two price lines from the
 * RentalCarEntity given to setCarinfo. Tapping the price icon opens a PriceDetailDialog built from
 * the car's rental prices, and tapping the introduction button opens Act_Web with the car's
 * introduction URL under "key_url". The dialog is created lazily and cached, and setCarinfo drops
 * the cache so the next open uses the new car.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.ui.activity.Act_Web;
import com.ralsatia.ralsatia.ui.dialog.PriceDetailDialog;

/**
 *车辆信息和租金价格
 */
public class CustomCarinfoView extends RelativeLayout implements View.OnClickListener{

    private View rootView;
    private Context context;
    private ImageView carImage;
    private TextView introductButton;
    private TextView carNoTextView;
    private TextView carTypeTextView;
    private TextView distanceTextView;
    private TextView couponTextView;
    private TextView dayPriceTextView;
    private TextView nightPriceTextView;
    private ImageView priceDetailImage;
    private LayoutInflater inflater;
    private RentalCarEntity carEntity;
    private PriceDetailDialog priceDetailDialog;

    public CustomCarinfoView(Context context) {
        this(context, null);
    }

    public CustomCarinfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCarinfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates the dialog on first use only once a car is set; with no car this does nothing, and a
     * dialog already visible is not shown again.
     */
    private void showPriceDetail(){
        if (priceDetailDialog==null&&carEntity!=null) {
            priceDetailDialog = new PriceDetailDialog(context,carEntity.getRentalPrice());
        }
        if(priceDetailDialog!=null&&!priceDetailDialog.isShowing()){
            priceDetailDialog.show();
        }
    }

    private void initViews(){
        context = getContext();
        // Inflates the layout with this view as parent, so the children are attached here and the
        // lookups below search them.
        rootView = inflate(context, R.layout.include_carinfo,this);
        carImage = (ImageView) rootView.findViewById(R.id.img_car);
        introductButton = (TextView) rootView.findViewById(R.id.btn_car_introduct);
        carNoTextView = (TextView) rootView.findViewById(R.id.tv_carno);
        carTypeTextView = (TextView) rootView.findViewById(R.id.tv_cartype);
        distanceTextView = (TextView) rootView.findViewById(R.id.tv_cruising_distance);
        couponTextView = (TextView) rootView.findViewById(R.id.tv_flag_coupon);
        dayPriceTextView = (TextView) rootView.findViewById(R.id.tv_day_pricedescription);
        nightPriceTextView = (TextView) rootView.findViewById(R.id.tv_night_pricedescription);
        priceDetailImage = (ImageView) rootView.findViewById(R.id.iv_pricedetail);
        introductButton.setOnClickListener(this);
        priceDetailImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_pricedetail:
                showPriceDetail();
                break;
            case R.id.btn_car_introduct:
                Intent intent = new Intent(context,Act_Web.class);
                // carEntity is read directly, so setCarinfo must have run before this button is
                // tapped.
                intent.putExtra("key_url",carEntity.getUseCarIntroduceUrl());
                context.startActivity(intent);
                break;
        }
    }

    public void setCarinfo(RentalCarEntity carEntity){
        // A null car is ignored and the view keeps showing the previous data.
        if (carEntity!=null) {
            this.carEntity = carEntity;
            // Clearing the cached dialog makes showPriceDetail build a new one from this car's
            // prices instead of reusing the previous car's.
            priceDetailDialog = null;
            Glide.with(context).load(carEntity.getImage()).into(carImage);
            carNoTextView.setText(carEntity.getLicense());
            carTypeTextView.setText(carEntity.getCarName());
            distanceTextView.setText(carEntity.getMileageText(context));
            // The rental price list needs at least two entries: the first drives the coupon flag
            // and the day line, the second the night line; the flag is hidden when the first entry
            // reports its price unchanged.
            couponTextView.setVisibility(carEntity.getRentalPrice().get(0).isPriceUnchanged()?View.GONE:View.VISIBLE);//设置价格是否有变化
            dayPriceTextView.setText(carEntity.getRentalPrice().get(0).getNameWithPrice());
            nightPriceTextView.setText(carEntity.getRentalPrice().get(1).getNameWithPrice());
        }
    }
}
