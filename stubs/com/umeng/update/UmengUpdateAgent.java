// Stand-in for Umeng update's com.umeng.update.UmengUpdateAgent. There is no Umeng update service
// here: a check asks the stand-in server's update record (POST /upgrade/check with the app's
// version code, through the xUtils stand-in, so the "stub.server" property picks the server) and
// reports to the update listener on the main thread: 0 with the update when a newer version is
// out, 1 when not, 3 when the check fails. With an update it shows a dialog whose buttons report
// 5 (update: opens the package URL), 6 (ignore) or 7 (not now) to the dialog listener.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UmengUpdateAgent {

    private static final String CHECK_URL = "http://update.umeng.example/upgrade/check";

    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;

    /**
     * Forgets the listeners set before.
     */
    public static void setDefault() {
        updateListener = null;
        dialogListener = null;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    /**
     * Runs the same check as update: this stub keeps no ignored version, so a forced check has
     * nothing extra to show, unlike the library, which also offers a version the user chose to
     * ignore.
     */
    public static void forceUpdate(Context context) {
        check(context);
    }

    private static void check(final Context context) {
        final UmengUpdateListener listener = updateListener;
        final UmengDialogButtonListener buttons = dialogListener;
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("VersionCode", String.valueOf(versionCode));
        params.addBodyParameter("platform", "2");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, CHECK_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UpdateResponse response;
                try {
                    JsonObject data = new JsonParser().parse(responseInfo.result).getAsJsonObject().getAsJsonObject("data");
                    response = new UpdateResponse("1".equals(text(data, "canUpgrade")), text(data, "version"),
                            text(data, "upgradeReason"), text(data, "packageUrl"));
                } catch (Exception e) {
                    report(listener, 3, null);
                    return;
                }
                report(listener, response.hasUpdate ? 0 : 1, response);
                if (response.hasUpdate) {
                    showDialog(context, response, buttons);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                report(listener, 3, null);
            }
        });
    }

    private static String text(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
    }

    private static void report(UmengUpdateListener listener, int status, UpdateResponse response) {
        if (listener != null) {
            listener.onUpdateReturned(status, response);
        }
    }

    private static void showDialog(final Context context, final UpdateResponse response,
                                   final UmengDialogButtonListener buttons) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignore only reports status 6 here; the stub remembers no ignored version, unlike
                // the library.
                int status = which == DialogInterface.BUTTON_POSITIVE ? 5
                        : which == DialogInterface.BUTTON_NEUTRAL ? 6 : 7;
                // Update hands the package URL to whatever app views it, unlike the library, which
                // downloads the package itself.
                if (status == 5 && response.path != null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                }
                if (buttons != null) {
                    buttons.onClick(status);
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setCancelable(false)
                .setPositiveButton("Update", onClick)
                .setNeutralButton("Ignore this version", onClick)
                .setNegativeButton("Not now", onClick)
                .show();
    }
}
