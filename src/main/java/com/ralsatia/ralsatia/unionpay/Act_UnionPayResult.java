/*
 * Starts a payment for the tn string held under EXTRA_TN and handles the reply from the payment
 * control. onCreate and onNewIntent both call onRetry, which passes tn and payMode to
 * UPPayAssistEx.startPay and offers to install the plugin when the call returns
 * RESULT_NEED_INSTALL or RESULT_ERROR. The reply arrives in onActivityResult, which hands a
 * successful result's data and sign to verifySign, then calls PayPopup.retryPayCheck and closes.
 */
package com.ralsatia.ralsatia.unionpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.activity.PayPopup;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

public class Act_UnionPayResult extends BaseActivity {

    /**
     * Mode string passed unchanged to both startPay and verifySign.
     */
    private final String payMode = "00";
    public static final String EXTRA_TN = "";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_NEED_INSTALL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        onRetry();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onRetry reads the tn of the new intent and not the
        // one that first started this activity.
        setIntent(intent);
        onRetry();
    }

    /**
     * 发起银联支付，控件不可用时提示安装
     */
    public void onRetry() {
        String tn = getIntent().getStringExtra(EXTRA_TN);
        // An empty or absent tn skips the payment call and leaves only the result layout showing.
        if (!TextUtils.isEmpty(tn)) {
            int result = UPPayAssistEx.startPay(this, null, null, tn,
                    payMode);
            // Any other return value counts as the control having started, so no dialog appears
            // and the reply comes through onActivityResult.
            if (result == RESULT_NEED_INSTALL
                    || result == RESULT_ERROR) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The negative button's handler runs the plugin install; the
                                // positive button's handler only dismisses.
                                UPPayAssistEx.installUPPayPlugin(Act_UnionPayResult.this);
                                dialog.dismiss();
                            }
                        });

                builder.setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no reply data the activity closes without calling PayPopup.retryPayCheck.
        if (data == null) {
            finish();
            return;
        }
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                JSONObject resultJson = null;
                try {
                    // Parse or missing-key errors are caught below, so a malformed success reply
                    // still reaches the retry check and finish.
                    resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    verifySign(dataOrg, sign, payMode);
                } catch (Exception e) {
                }
            }
        }
        // Reached for every non-null reply, whether success, fail or cancel, so payment state is
        // rechecked each time.
        PayPopup.retryPayCheck();
        finish();
    }

    /**
     * 不在本地验签，始终返回 true
     */
    private boolean verifySign(String dataOrg, String sign, String mode) {
        boolean isSuccess = true;
        return isSuccess;
    }
}
