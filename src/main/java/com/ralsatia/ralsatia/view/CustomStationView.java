/*
 * Shows a pick-up station and, for a non-remote pick-up, a return station, each as a name line and
 * a street line. setTakeCarStation and setReturnCarStation store the entities and fill the text;
 * tapping either street line opens Act_StationMap for that station, with the title chosen by
 * whether it is the return side and whether the pick-up station is remote.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.ui.activity.Act_StationMap;

/**
 *站点信息（取车和还车点）
 */
public class CustomStationView extends LinearLayout implements View.OnClickListener{

    private View rootView;
    private Context context;
    private TextView takeCarNameTextView;
    private TextView takeCarLocationTextView;
    private TextView returnCarNameTextView;
    private TextView returnCarLocationTextView;
    private View addressLine;
    private StationEntity takeStation;
    private StationEntity returnStation;

    public CustomStationView(Context context) {
        this(context, null);
    }

    public CustomStationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        context = getContext();
        rootView = inflate(context, R.layout.include_renttype,this);
        takeCarNameTextView = (TextView) rootView.findViewById(R.id.tv_takecar_name);
        takeCarLocationTextView = (TextView) rootView.findViewById(R.id.tv_takecar_location);
        returnCarNameTextView = (TextView) rootView.findViewById(R.id.tv_returncar_name);
        returnCarLocationTextView = (TextView) rootView.findViewById(R.id.tv_returncar_location);
        addressLine = rootView.findViewById(R.id.line_address);
        takeCarLocationTextView.setOnClickListener(this);
        returnCarLocationTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_takecar_location:
                // Taps before a pick-up station is set do nothing.
                if (takeStation!=null) {
                    openStationMap(takeStation.isRemote(),takeStation.getRentalStationID(),false);
                }
                break;

            case R.id.tv_returncar_location:
                // The return map needs both stations, and its remote flag comes from the pick-up
                // station.
                if (takeStation!=null&&returnStation!=null) {
                    openStationMap(takeStation.isRemote(),returnStation.getRentalStationID(),true);
                }
                break;

        }
    }

    private void openStationMap(boolean isRemote,String stationID,boolean isReturnCar){
        Intent intent = new Intent(context, Act_StationMap.class);
        intent.putExtra("stationID",stationID);
        // isOriginPlace is true for the pick-up map and false for the return map.
        intent.putExtra("isOriginPlace",!isReturnCar);
        // The return side always uses title_remotemap; the pick-up side uses title_pickremotemap
        // when remote and title_pickmap otherwise.
        intent.putExtra("title",((isReturnCar)? context.getResources().getString(R.string.title_remotemap):isRemote?context.getResources().getString(R.string.title_pickremotemap):context.getResources().getString(R.string.title_pickmap)));
        context.startActivity(intent);
    }

    public void setTakeCarStation(StationEntity station){
        // A null station is ignored, leaving the earlier text and stored entity in place.
        if (station!=null) {
            this.takeStation = station;
            // Label prefix is take_and_return_car_station for a remote station and
            // take_car_station otherwise, with the station name appended.
            takeCarNameTextView.setText(context.getResources().getString(takeStation.isRemote()?R.string.take_and_return_car_station:R.string.take_car_station).concat(takeStation.getName()));
            takeCarLocationTextView.setText(takeStation.getStreet());
            // A remote pick-up hides the return rows and the divider; a non-remote one shows them
            // again.
            if(!takeStation.isRemote()){
                returnCarNameTextView.setVisibility(View.VISIBLE);
                returnCarLocationTextView.setVisibility(View.VISIBLE);
                addressLine.setVisibility(View.VISIBLE);
            }else{
                returnCarNameTextView.setVisibility(View.GONE);
                returnCarLocationTextView.setVisibility(View.GONE);
                addressLine.setVisibility(View.GONE);

            }
        }
    }

    public void setReturnCarStation(StationEntity station){
        if (station!=null) {
            this.returnStation = station;
            // Return text is set even while the return rows are hidden; it becomes visible once a
            // non-remote pick-up is set.
            returnCarNameTextView.setText(context.getResources().getString(R.string.return_car_station).concat(returnStation.getName()));
            returnCarLocationTextView.setText(returnStation.getStreet());
        }
    }
}
