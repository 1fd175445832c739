/*
 * Runs one update check per start through UpdateChecker, passing on whether the user asked for it,
 * then stops itself at once.
 */
package com.ralsatia.ralsatia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralsatia.ralsatia.navigation.UpdateChecker;

public class UpdateAppService extends Service {

    public static final String KEY_IS_REQUESTED_BY_USER = "key_is_slience_update";

    public static void start(Context context, boolean requestedByUser) {
        Intent intent = new Intent(context, UpdateAppService.class);
        intent.putExtra(KEY_IS_REQUESTED_BY_USER, requestedByUser);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing extra means a check that the user did not ask for.
        UpdateChecker.getInstance().setRequestedByUser(intent.getBooleanExtra(KEY_IS_REQUESTED_BY_USER, false)).checkUpdate();
        // stopSelf follows the check immediately, so the service does no further work of its own
        // after checkUpdate returns.
        stopSelf();

        // If the process dies before the service stops, the system redelivers the same intent,
        // which repeats the check.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
