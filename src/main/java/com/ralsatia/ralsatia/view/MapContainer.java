/*
 * Container for a map placed inside a ScrollView that keeps the scroll view from taking over
 * touches while a finger is on the map. setScrollView must be called before any touch arrives,
 * because the intercept handler uses the field without a null check.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Describe: 地图容器
 */
public class MapContainer extends RelativeLayout {

    private ScrollView scrollView;

    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction()== MotionEvent.ACTION_UP){//当手指松开时，让父控件重新获取onTouch权限
            scrollView.requestDisallowInterceptTouchEvent(false);
        }else {//当手指点中地图控件时，让父控件交出onTouch权限
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false means this container never intercepts, so children such as the map still
        // receive every event.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every event that reaches here stops it from bubbling up to the scroll view.
        return true;//true:让地图控件处理Touch事件   false：让父控件处理Touch事件
    }
}
