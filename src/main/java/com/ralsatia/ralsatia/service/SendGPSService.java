/*
 * Reports the device's position to the server, tagged with an operation value, each time the
 * service is started. Each start queues a request and asks LocationHelper for a single
 * battery-saving fix. A successful fix is copied into every queued request, and each request is
 * posted to the handler and sent through OrderApi.reportOperation. The service stops itself once a
 * report callback finds no posted reports left and nothing still queued. The queue is used from
 * onStartCommand and from the location callback without locking.
 */
package com.ralsatia.ralsatia.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.OrderApi;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

public class SendGPSService extends Service {

    public static final String KEY_TAG = "key_tag";

    /**
     * Values for the tag extra, forwarded unchanged as the first argument of reportOperation;
     * nothing here interprets them.
     */
    public static final String TAG_VALUE_1 = "1";
    public static final String TAG_VALUE_2 = "2";
    public static final String TAG_VALUE_3 = "3";
    public static final String TAG_VALUE_4 = "4";
    public static final String TAG_VALUE_5 = "5";
    public static final String TAG_VALUE_6 = "6";
    public static final String TAG_VALUE_7 = "7";
    public static final String TAG_VALUE_8 = "8";
    public static final String TAG_VALUE_9 = "9";
    public static final String TAG_VALUE_10 = "10";
    public static final String TAG_VALUE_11 = "11";

    public static final int MSG_PROCESS_LOCATION = 1;

    /**
     * Requests waiting for a fix, in start order; only a successful fix drains it.
     */
    private Queue<GPSQueueItem> pendingQueue = new LinkedList<>();

    /**
     * Bound to the looper of the thread that constructs the service, so sendGpsItem runs on that
     * thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROCESS_LOCATION:
                    GPSQueueItem item = (GPSQueueItem) msg.obj;
                    sendGpsItem(item);
                    break;
            }
        }
    };

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            boolean hasWaiting = !pendingQueue.isEmpty();
            // 将本次定位结果分配给所有等待中的请求
            while (hasWaiting && aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                // Example: three starts before the first fix queue three items. One fix with error
                // code 0 posts all three with the same coordinates and empties the queue. A null
                // fix or a non-zero error code skips the loop and leaves the items queued.
                GPSQueueItem item = pendingQueue.poll();
                item.setLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                handler.sendMessage(handler.obtainMessage(MSG_PROCESS_LOCATION, item));
                hasWaiting = !pendingQueue.isEmpty();
            }
            // Runs after every callback, successful or not, so the client is destroyed each time.
            // Items left queued wait for the next onStartCommand, which starts locating again.
            LocationHelper.getInstance(SendGPSService.this).setListener(locationListener).stop();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing tag extra leaves the item's tag null.
        pendingQueue.offer(new GPSQueueItem(startId, intent.getStringExtra(KEY_TAG)));

        // Each start reapplies the once-only, no-address and battery-saving settings on the shared
        // helper, overwriting what any other caller set.
        LocationHelper
                .getInstance(this)
                .setOnceLocation(true)
                .setNeedAddress(false)
                .setBatterySaving()
                .setListener(locationListener)
                .start();

        // The system does not restart the service after killing it, so queued requests are lost in
        // that case.
        return START_NOT_STICKY;
    }

    private void sendGpsItem(GPSQueueItem item) {
        // Coordinates are sent as decimal strings. The location is set before the item is posted,
        // because only the location callback posts, and it calls setLocation first.
        OrderApi.reportOperation(item.tag, String.valueOf(item.location.latitude), String.valueOf(item.location.longitude), new ApiCallback<BaseEntity>(BaseEntity.class) {
            @Override
            public void onEntity(BaseEntity entity) {
                // Success and error both go through stopIfIdle, so a failed report still lets the
                // service stop.
                stopIfIdle();
            }

            @Override
            public void onError(int statusCode, String message) {
                stopIfIdle();
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
        Log.i("dev", "AMapLocation纬度：" + item.location.latitude + "\t 经度：" + item.location.longitude + "\ttag:" + item.tag);
    }

    /**
     * The service stops only when no other report is still waiting in the handler and no request
     * is still waiting for a fix; otherwise a later report's callback stops it.
     */
    private void stopIfIdle() {
        if (!handler.hasMessages(MSG_PROCESS_LOCATION) && pendingQueue.isEmpty()) {
            stopSelf();
        }
    }

    public static void start(Context context, String tag) {
        Intent intent = new Intent(context, SendGPSService.class);
        // A null or empty tag leaves the extra out, and onStartCommand then sees a null tag.
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra(KEY_TAG, tag);
        }
        context.startService(intent);
    }

    /**
     * One request. Its tag is fixed when it is queued, and its location is filled in only when a
     * fix arrives.
     */
    class GPSQueueItem implements Serializable {
        int startId;
        String tag;
        Coordinate location;

        GPSQueueItem(int startId, String tag) {
            this.startId = startId;
            this.tag = tag;
        }

        public void setLocation(double lat, double lon) {
            location = new Coordinate(lat, lon);
        }

        class Coordinate {
            double latitude;
            double longitude;

            public Coordinate(double lat, double lon) {
                latitude = lat;
                longitude = lon;
            }
        }
    }
}
