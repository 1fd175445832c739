/*
 * Shows a map view under a title bar whose back arrow closes the screen. The activity holds the
 * MapView in one field and passes each lifecycle callback on to it, always after the superclass
 * call.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

/**
 * The map WeizhangDetailActivity's query opens; it is started without extras, so it shows the
 * map alone.
 */
public class MapDetailActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_detail);
        ((TextView) findViewById(R.id.top_title_title)).setText(R.string.title_map_detail);
        ImageView topBackView = (ImageView) findViewById(R.id.top_title_back);
        topBackView.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map_detail_map);
        // The map gets the saved bundle so it can restore its own state. It must be created here,
        // before the resume, pause, save and destroy calls reach it.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener, so any click closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map only resumes drawing when its host forwards onResume.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state into the bundle that onCreate later hands to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the map's resources; the view is not used after this.
        mapView.onDestroy();
    }
}
