// Stand-in for UnionPay's com.unionpay.UPPayAssistEx. Billing answers unpaid: startPay reaches no
// payment control; it returns 0 (control started) and then, on the main thread, hands the calling
// activity's onActivityResult (request code 10, RESULT_OK) an Intent whose extra "pay_result" is
// "cancel", as the control does when the user cancels.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    // What the activity's own onActivityResult threw.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw (Error) cause;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }

    /** The stand-in's control is always present, so there is nothing to install. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
