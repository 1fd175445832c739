// Stand-in for XGPush's com.tencent.android.tpush.XGPushManager. registerPush reaches no push
// server: it reports success on the main thread with a device token (a String) made from the
// device's ANDROID_ID and the package name, or from a random UUID when the device has no
// ANDROID_ID; the token stays the same for the life of the process.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

public class XGPushManager {

    private static String token;

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String deviceToken = token(context);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceToken, 0);
                }
            });
        }
    }

    private static synchronized String token(Context context) {
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid = androidId == null ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes(Charset.forName("UTF-8")));
            token = uuid.toString().replace("-", "");
        }
        return token;
    }
}
