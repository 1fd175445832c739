/*
 * Checks the server for an app update and downloads and installs a new APK. A singleton keeps one
 * flag, requestedByUser, which is set through the chainable setRequestedByUser before checkUpdate.
 * checkUpdate posts the installed versionCode and hands any parsed response, together with the
 * flag, to Act_Update. downloadApk saves the APK under the external storage root while showing a
 * progress notification with id 2. On success it removes that notification and opens the system
 * installer.
 */
package com.ralsatia.ralsatia.navigation;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.CheckUpdateEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.network.NetworkUtils;
import com.ralsatia.ralsatia.ui.activity.Act_Update;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新
 */
public class UpdateChecker {
    /**
     * Controls whether a no-network toast appears, and is passed to Act_Update under the extra
     * key_is_slience.
     */
    private boolean requestedByUser;


    /**
     * 单例模式
     */
    public static UpdateChecker instance;

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * Returns the shared instance so calls chain, e.g.
     * getInstance().setRequestedByUser(true).checkUpdate().
     */
    public UpdateChecker setRequestedByUser(boolean requestedByUser) {
        UpdateChecker.this.requestedByUser = requestedByUser;
        return instance;
    }

    public void downloadApk(String url) {

        // An empty URL or unmounted storage makes the call do nothing, with no feedback to the
        // user.
        if (!TextUtils.isEmpty(url) && CommonUtils.isStorageMounted()) {
            // Files are named "carsharing" plus the current millisecond time plus ".apk", a prefix
            // that onStart's cleanup filter also matches.
            NetworkClient.download(url, Environment.getExternalStorageDirectory().getPath() + "/carsharing" + Calendar.getInstance().getTimeInMillis() + ".apk", new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    NotificationManager manager = (NotificationManager) LeCarShareApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 2 is the same id that onLoading posts under and onFailure cancels, so
                    // this removes the progress notification.
                    manager.cancel(2);
                    File file = null;
                    // Installation starts only when the callback carries a result file.
                    if (responseInfo != null && responseInfo.result != null) {
                        file = responseInfo.result;
                        installApk(file);
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // A new notification is built on each progress callback and posted under id 2,
                    // replacing the previous one.
                    Notification notification = new Notification.Builder(LeCarShareApplication.getAppContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(false)
                            .setOngoing(true)
                            .getNotification();
                    notification.contentView = new RemoteViews(LeCarShareApplication.getAppContext().getPackageName(), R.layout.notification_progressbar);
                    // The multiply happens in long before dividing, e.g. current 2500 of total
                    // 10000 gives 250000 / 10000 = 25 percent, without int overflow on large
                    // files.
                    notification.contentView.setProgressBar(R.id.pb_notification, 100, (int) (100L * current / total), false);
                    notification.contentView.setTextViewText(R.id.tv_notification, "正在下载\n下载后将自动安装");
                    NotificationManager manager = (NotificationManager) LeCarShareApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(2, notification);
                }


                @Override
                public void onStart() {
                    if (CommonUtils.isStorageMounted() && !TextUtils.isEmpty(Environment.getExternalStorageDirectory().getPath())) {
                        File f = new File(Environment.getExternalStorageDirectory().getPath());
                        // Matches every entry in the storage root whose name starts with
                        // "carsharing", and each match is deleted before the toast.
                        String[] files = f.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.startsWith("carsharing");
                            }
                        });
                        if (files != null && files.length > 0) {
                            for (String str : files) {
                                if (!TextUtils.isEmpty(Environment.getExternalStorageDirectory().getPath())) {
                                    File file = new File(f, str);
                                    file.delete();
                                }
                            }
                        }
                    }
                    DialogUtils.showToast(LeCarShareApplication.getCurrentActivity(), "开始下载");
                }

                // A failure only removes the progress notification; nothing is shown to the user.
                @Override
                public void onFailure(HttpException e, String s) {
                    NotificationManager manager = (NotificationManager) LeCarShareApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(2);
                }
            });
        }
    }


    private void installApk(File file) {
        Intent i = new Intent();
        // NEW_TASK is needed because the installer is started from the application context, not an
        // activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        LeCarShareApplication.getAppContext().startActivity(i);
    }


    public void checkUpdate() {
        // Without a network the check stops; the toast appears only when the user asked for the
        // check.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (requestedByUser) {
                DialogUtils.showToast(LeCarShareApplication.context, R.string.toast_net_not_link);
            }
            return;
        }
        Map<String, String> params = new HashMap();
        // Sent as a decimal string; it is "0" when the package lookup fails.
        params.put("VersionCode", getVersionCode(LeCarShareApplication.getAppContext()) + "");
        params.put("platform", "2");
        NetworkClient.post("https://app.api.carshare.example/upgrade/check", params, new ApiCallback<CheckUpdateEntity>(CheckUpdateEntity.class) {
            @Override
            public void onEntity(CheckUpdateEntity entity) {
                // Every parsed response opens Act_Update, which receives the entity and the flag
                // and decides what to show.
                Intent intent = new Intent(LeCarShareApplication.getCurrentActivity(), Act_Update.class);
                intent.putExtra("key_is_slience", requestedByUser);
                intent.putExtra("key_update_entity", entity);
                LeCarShareApplication.getCurrentActivity().startActivity(intent);
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    /**
     * Falls back to 0 when the package manager cannot find this package.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
