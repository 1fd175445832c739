package com.ralsatia.ralsatia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.telephony.TelephonyManager;
import android.text.style.ForegroundColorSpan;

import com.amap.api.maps.model.LatLng;
import com.ralsatia.ralsatia.R;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * Always two decimals: 12.5 gives "12.50".
     */
    public static String formatTwoDecimals(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * A numeric string in two-decimal form; text that does not parse gives "0.00".
     */
    public static String parseToTwoDecimals(String value) {
        return formatTwoDecimals(parseDoubleOrZero(value));
    }

    public static double parseDoubleOrZero(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Minutes as hours and minutes, "HH:mm": 75 gives "01:15".
     */
    public static String formatDuration(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Minutes as hours and minutes in words: 75 gives "1小时15分", 15 gives "15分".
     */
    public static String formatDurationChinese(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        return hours > 0 ? hours + "小时" + rest + "分" : rest + "分";
    }

    /**
     * A distance in metres: below 1000 in whole metres ("850米"), else in kilometres with one
     * decimal ("1.2公里").
     */
    public static String formatDistanceLabel(double meters) {
        if (meters < 1000) {
            return (int) meters + "米";
        }
        return new DecimalFormat("0.0").format(meters / 1000) + "公里";
    }

    public static String formatDistanceFloat(float meters) {
        return formatDistanceLabel(meters);
    }

    /**
     * text with the first occurrence of highlight drawn in color.
     */
    public static SpannableString highlightText(String text, String highlight, int color) {
        SpannableString span = new SpannableString(text);
        int start = TextUtils.isEmpty(highlight) ? -1 : text.indexOf(highlight);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + highlight.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Asks whether to call customer service and, on confirm, opens the dialer with its number.
     */
    public static void showCallDialog(final Activity activity) {
        final String number = activity.getString(R.string.service_phone_no);
        new AlertDialog.Builder(activity).setTitle(R.string.title_service_phone).setMessage(number)
                .setNegativeButton(R.string.tips_btn_cancel, null)
                .setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        activity.startActivity(intent);
                    }
                }).show();
    }

    /**
     * A password of 6 to 16 letters or digits.
     */
    public static boolean isValidPW(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * "longitude,latitude", as TipItemEntity keeps a location, to a LatLng.
     */
    public static LatLng string2LatLng(String location) {
        String[] parts = location.split(",");
        return new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
    }

    /**
     * Full-width letters, digits, signs and spaces turned half-width: "２２１" gives "221".
     */
    public static String toHalfWidth(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1
     * when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /**
     * The SIM's operator code (MCC + MNC), "" when unknown.
     */
    public static String getSpCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimOperator();
        return code == null ? "" : code;
    }
}
