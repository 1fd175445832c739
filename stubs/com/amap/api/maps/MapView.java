package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap SDK class MapView. The real view renders the map with native GL; this one
 * is a plain FrameLayout that holds an AMap, forwards the lifecycle calls to it, passes touches to
 * the map's touch listener, turns a tap into a map click, and hosts the shown info window as a
 * child placed above its marker.
 */
public class MapView extends FrameLayout {
    private AMap map;
    private View infoWindow;
    private float downX;
    private float downY;
    private boolean tapping;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * The saved bundle is ignored in this stub, so nothing is restored, whereas the SDK's MapView
     * restores its map state from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
        getMap().onResume();
    }

    public void onPause() {
        getMap().onPause();
    }

    /**
     * This stub writes nothing into outState, whereas the SDK's MapView saves its map state there.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        getMap().onDestroy();
    }

    /**
     * The map's size in pixels; before layout, the screen's.
     */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void addInfoWindow(View view) {
        infoWindow = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeInfoWindow(View view) {
        removeView(view);
        if (infoWindow == view) {
            infoWindow = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && map != null) {
            Point anchor = map.infoWindowAnchor();
            if (anchor != null) {
                infoWindow.setTranslationX(anchor.x - infoWindow.getMeasuredWidth() / 2f);
                infoWindow.setTranslationY(anchor.y - infoWindow.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getMap().onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    getMap().onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                tapping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapping = false;
                break;
        }
        return true;
    }
}
