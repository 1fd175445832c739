/*
 * Wraps one AMap location client and its option object in a process-wide singleton. Callers chain
 * the setters, each of which edits the shared clientOption and returns the instance. They then
 * call start, which hands the listener and options to the client and begins locating. stop tears
 * the client down and nulls it, so a later start builds a fresh client. Options and listener are
 * shared, so each caller works with the last settings written by any caller.
 */
package com.ralsatia.ralsatia.service;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper {
    private static LocationHelper instance;
    public AMapLocationClient locationClient = null;
    //声明定位回调监听器
    private AMapLocationListener locationListener;
    public AMapLocationClientOption clientOption = null;
    private Context context;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        initClient();
    }

    /**
     * Only the first caller's application context is kept, and the client uses it too.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Runs once, from the constructor. The defaults set here stay in clientOption until a setter
     * overrides them.
     */
    private void initClient() {
        //初始化定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        //初始化定位参数
        clientOption = new AMapLocationClientOption();
        //不允许模拟位置
        clientOption.setMockEnable(false);
        //关闭定位请求时WiFi模块扫描的功能。
        clientOption.setWifiActiveScan(false);
        //设置是否开启定位缓存机制
        clientOption.setLocationCacheEnable(true);
    }

    public LocationHelper setListener(AMapLocationListener listener) {
        locationListener = listener;
        // Returns the static instance rather than this; the two are the same object once
        // getInstance has run.
        return instance;
    }

    public LocationHelper setHighAccuracy() {
        //设置定位模式为高精度模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        return instance;
    }

    public LocationHelper setBatterySaving() {
        //设置定位模式为低功耗模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        return instance;
    }

    public LocationHelper setDeviceSensors() {
        //设置定位模式为仅设备（GPS）模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        return instance;

    }

    /**
     * With true, onceLocationLatest is also turned on. With false, only onceLocation is cleared,
     * and onceLocationLatest keeps whatever an earlier call set.
     */
    public LocationHelper setOnceLocation(boolean isOnceLocation) {
        //设置为单次定位
        clientOption.setOnceLocation(isOnceLocation);
        //设置为单次实时定位
        if (isOnceLocation) clientOption.setOnceLocationLatest(isOnceLocation);
        return instance;
    }

    /**
     * Forces continuous mode, undoing any earlier setOnceLocation(true), before the interval is
     * stored.
     */
    public LocationHelper setInterval(long intervalMillis) {
        //设置非单次定位定时间隔
        clientOption.setOnceLocation(false);
        clientOption.setInterval(intervalMillis);
        return instance;
    }

    public LocationHelper setNeedAddress(boolean NeedAddress) {
        //设置是否返回地址信息
        clientOption.setNeedAddress(NeedAddress);
        return instance;
    }

    public void start() {
        // Without a listener nothing starts at all, so setListener has to come before start.
        if (locationListener != null) {
            if (locationClient == null) {
                // Needed after stop, which destroys and nulls the client. clientOption outlives
                // stop, so earlier settings still reach the new client below.
                locationClient = new AMapLocationClient(context.getApplicationContext());
            }
            //设置定位监听
            locationClient.setLocationListener(locationListener);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(clientOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    public void stop() {
        if (locationClient != null) {
            //停止定位
            locationClient.stopLocation();
            // Removes whichever listener is stored at the moment of the call.
            locationClient.unRegisterLocationListener(locationListener);
            //销毁定位客户端
            locationClient.onDestroy();
            // Nulling the client makes a second stop do nothing and tells start to build a new
            // client.
            locationClient = null;
        }
    }
}
