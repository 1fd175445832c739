/*
 * Confirmation screen shown before a rental. It reads the chosen car and the pickup and return
 * stations from its launch intent and shows them in the car and station views. On the confirm
 * button it calls DialogUtils.createOrder for that car.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.CustomCarinfoView;
import com.ralsatia.ralsatia.view.CustomStationView;

public class ActEnsureUserCar extends BaseActivity implements View.OnClickListener {

    private TextView titleView, sureView;
    private ImageView backView;
    private CustomCarinfoView carInfoView;
    private CustomStationView stationInfoView;

    private RentalCarEntity rentalCar;
    private StationEntity getStation,returnStation;

    /**
     * Extra keys for the launch intent; the values must be a StationEntity, a StationEntity and a
     * RentalCarEntity. Confirming always reads the car and pickup station, and reads the return
     * station only when the pickup station is not remote.
     */
    public static final String KEY_GET_STATION = "getStationInfo";
    public static final String KEY_RETURN_STATION = "returnStationInfo";
    public static final String KEY_CAR_INFO = "carinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ensure_usecar);
        initView();
    }

    private void initView() {
        // Read before the views are filled, since the custom views below receive these entities.
        getStation = (StationEntity) getIntent().getSerializableExtra(KEY_GET_STATION);
        returnStation = (StationEntity) getIntent().getSerializableExtra(KEY_RETURN_STATION);
        rentalCar = (RentalCarEntity) getIntent().getSerializableExtra(KEY_CAR_INFO);

        titleView = (TextView) findViewById(R.id.top_title_title);
        backView = (ImageView) findViewById(R.id.top_title_back);
        titleView.setText(getResources().getString(R.string.tips_btn_ensure_usecar));
        backView.setOnClickListener(this);

        sureView = (TextView) findViewById(R.id.tv_sure);
        sureView.setOnClickListener(this);

        carInfoView = (CustomCarinfoView) findViewById(R.id.custom_carinfo);
        stationInfoView = (CustomStationView) findViewById(R.id.custom_stationinfo);

        carInfoView.setCarinfo(rentalCar);
        stationInfoView.setTakeCarStation(getStation);
        stationInfoView.setReturnCarStation(returnStation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The station ID passed is the pickup station's when it is remote, otherwise the
                // return station's. For example, a remote pickup sends getStation's ID and ignores
                // returnStation.
                DialogUtils.createOrder(ActEnsureUserCar.this, rentalCar.getRentalCarID()
                        ,getStation.isRemote()?getStation.getRentalStationID():returnStation.getRentalStationID());
                break;
            case R.id.top_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
