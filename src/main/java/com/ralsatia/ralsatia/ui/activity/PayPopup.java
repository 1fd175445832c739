/*
 * Shows a bottom-anchored popup of payment choices and carries one payment from order request to
 * result check. A click dismisses the popup and maps the button to a pay type. requestPay then
 * posts orderParams to that type's URL and hands the returned PayEntity to the WeChat SDK, to the
 * Alipay SDK on a background thread, or to Act_UnionPayResult. Alipay results come back through
 * payHandler, which asks the server at checkUrl with payParams whether the order is paid and lets
 * the PayCallback decide. The URLs, parameter maps and callback must be set before a button is
 * tapped.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.PayEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.PayResult;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.unionpay.Act_UnionPayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PayPopup implements View.OnClickListener {
    private Activity activity;
    private PopupWindow popupWindow;
    private HashMap<String, String> orderParams;
    private HashMap<String, String> payParams;
    private String checkUrl;
    private String alipayUrl;
    private String wechatUrl;
    private String unionPayUrl;
    private PayCallback payCallback;
    /**
     * These two are static even though their setters look per-instance, so the last value set on
     * any PayPopup is used by every instance and by retryPayCheck.
     */
    private static String successMessage;
    private static String failureMessage;
    /**
     * Static copies written by setCheckUrl, setPayParams and setPayCallback alongside the instance
     * fields; only retryPayCheck reads them.
     */
    private static String staticCheckUrl;
    private static HashMap<String, String> staticParams;
    private static Context staticContext;
    private static PayCallback staticPayCallback;
    private boolean enabled = true;

    private View rechargeLine;
    private View rechargeButton;

    private LoadingDialog loadingDialog;

    public final static int WECHAT_TYPE = 1;
    public final static int ALIPAY_TYPE = 2;
    public final static int UNION_PAY_TYPE = 3;

    /**
     * Lets the caller decide from the check response whether the order is paid: getEntityClass
     * chooses the type the response is parsed into, and handleEntity receives that parsed entity.
     */
    public interface PayCallback<T> {
        /**
         * check if order is paid successfully
         * @param entity response of query order status from server
         * @return success or failure
         */
        boolean handleEntity(T entity);

        /**
         * callback when pay success
         */
        void onPaySuccess();

        /**
         * used to check if order is paid successfully
         * @return check result entity class
         */
        Class getEntityClass();
    }

    public PayPopup(Activity activity) {
        this.activity = activity;

        // Holds the application context of the most recently created popup's activity;
        // retryPayCheck() shows its toasts through this context.
        staticContext = activity.getApplicationContext();

        View contentView = activity.getLayoutInflater().inflate(R.layout.popup_pay,
                null);

        contentView.findViewById(R.id.btn_popup_alipay).setOnClickListener(this);
        contentView.findViewById(R.id.btn_popup_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.btn_popup_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_popup_unionpay).setOnClickListener(this);

        // 充值相关
        rechargeLine = contentView.findViewById(R.id.line_recharge);
        rechargeButton = contentView.findViewById(R.id.btn_popup_recharge);
        rechargeButton.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0b000000));
        popupWindow.setFocusable(true);
        // Every dismissal, whether through dismiss() or from the user closing the popup, restores
        // the activity window alpha that show() lowered to 0.8.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = PayPopup.this.activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                PayPopup.this.activity.getWindow().setAttributes(lp);
            }
        });

        // Created once and returned from requestPay's getDialog, so the same dialog instance
        // serves every pay request made from this popup.
        loadingDialog = new LoadingDialog(this.activity, this.activity.getString(R.string.dialog_loading_pay));
    }

    public void setOrderParams(HashMap<String, String> orderParams) {
        this.orderParams = orderParams;
    }

    public void setPayParams(HashMap<String, String> payParams) {
        this.payParams = payParams;
        staticParams = payParams;
    }
    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public void setWechatUrl(String wechatUrl) {
        this.wechatUrl = wechatUrl;
    }

    public void setUnionPayUrl(String unionPayUrl){
        this.unionPayUrl = unionPayUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
        staticCheckUrl = checkUrl;
    }

    public void setAlipayUrl(String alipayUrl) {
        this.alipayUrl = alipayUrl;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        staticPayCallback = payCallback;
    }

    public void setRechargeVisible(boolean visible) {
        // Guards against a layout lacking either recharge view; when both exist they always get
        // the same visibility.
        if (rechargeLine != null && rechargeButton != null) {
            rechargeLine.setVisibility(visible ? View.VISIBLE : View.GONE);
            rechargeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        // Does nothing while already shown, so the dim is applied once; dimming lowers the whole
        // activity window's alpha, not the popup's.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.8f;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup closes before any action, so cancel needs no branch of its own beyond being
        // excluded from payment.
        dismiss();

        if (v.getId() == R.id.btn_popup_recharge) {
            //跳转到充值界面
            Intent intent = new Intent(activity, Act_Recharge.class);
            activity.startActivity(intent);
        } else if (v.getId() != R.id.btn_popup_cancel) {
            // Any id other than recharge and cancel reaches here; wechat, alipay and unionpay
            // buttons map to their types, and any other id falls back to WECHAT_TYPE.
            int payType = this.payTypeForViewId(v.getId());
            this.requestPay(payType);
        }
    }

    private int payTypeForViewId(int viewId) {
        int payType = WECHAT_TYPE;

        if (viewId == R.id.btn_popup_wechat) {
            payType = WECHAT_TYPE;
        } else if (viewId == R.id.btn_popup_alipay) {
            payType = ALIPAY_TYPE;
        } else if (viewId == R.id.btn_popup_unionpay) {
            payType = UNION_PAY_TYPE;
        }

        return payType;
    }

    /**
     * 检查支付结果
     */
    public static void checkPayResult(String checkUrl, final Context context,
                                      HashMap<String, String> params,
                                      final PayCallback payCallback,
                                      final String successMessage,
                                      final String failureMessage) {
        // The response is parsed as payCallback.getEntityClass(), or as BaseEntity when there is
        // no callback, so handleEntity receives the caller's own entity type.
        NetworkClient.post(checkUrl, params, new ApiCallback<BaseEntity>(payCallback == null ? BaseEntity.class : payCallback.getEntityClass()) {
            @Override
            public void onEntity(BaseEntity entity) {
                // Treated as paid only when a callback exists and accepts the entity; onPaySuccess
                // then runs before the success toast.
                if (payCallback != null && payCallback.handleEntity(entity)) {
                    payCallback.onPaySuccess();
                    DialogUtils.showToast(context, successMessage);
                } else if (!TextUtils.isEmpty(failureMessage)) {
                    // An unpaid result is routed to onError with code 2, which toasts
                    // failureMessage; with a null or empty failureMessage an unpaid result shows
                    // nothing.
                    onError(2, failureMessage);
                }
            }

            @Override
            public void onError(int code, String errorString) {
                DialogUtils.showToast(context, errorString);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    /**
     * Uses whatever setCheckUrl(), setPayParams() and setPayCallback() last stored on any
     * instance, plus the latest activity's application context.
     */
    public static void retryPayCheck() {
        checkPayResult(staticCheckUrl, staticContext,
                staticParams, staticPayCallback,
                successMessage, failureMessage);
    }

    /**
     * 获取支付签名，开始支付
     */
    public void requestPay(final int payType) {
        // ALIPAY_TYPE uses alipayUrl and WECHAT_TYPE uses wechatUrl; any other value, including
        // UNION_PAY_TYPE, uses unionPayUrl.
        String payUrl = payType == ALIPAY_TYPE ? this.alipayUrl : payType == WECHAT_TYPE ? this.wechatUrl : this.unionPayUrl;
        NetworkClient.post(payUrl, orderParams, new ApiCallback<PayEntity>(PayEntity.class) {
            @Override
            public void onEntity(PayEntity entity) {
                // payType is the same final argument that chose the URL, so the entity is read as
                // the matching provider's data: wxPayData, aliPayData or the tn string.
                switch (payType) {
                    case WECHAT_TYPE:
                        payWithWechat(entity.getWxPayData());
                        break;

                    case ALIPAY_TYPE:
                        payWithAlipay(entity.getAliPayData());
                        break;
                    case UNION_PAY_TYPE:
                        payWithUnionPay(entity.getTn());
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(int code, String errorString) {
                DialogUtils.showToast(activity, errorString);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }

        });
    }

    /** 支付宝 */
    private void payWithAlipay(PayEntity.AliPayData payData) {
        // Appends the server's signature in quoted form; for alipayString a=b and sign XYZ the
        // result is a=b&sign="XYZ"&sign_type="RSA".
        final String payInfo = payData.alipayString + "&sign=\"" + payData.sign + "\"&sign_type=\"RSA\"";

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 waits for the Alipay flow to finish, which is why it runs on its own
                // thread; its result map is posted with what set to 1.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // payHandler was created with the Looper of the thread that built this PayPopup,
                // so the result is handled there rather than on this pay thread.
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /** 微信 */
    private void payWithWechat(PayEntity.WXPayData payData) {
        // openWXApp launches WeChat; a false result shows the not-installed tip, and the request
        // is sent only when it succeeds.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        if(! msgApi.openWXApp()){
            DialogUtils.showToast(activity, R.string.wx_not_install_tips);
        }else{
            PayReq request = new PayReq();
            // The app is registered with the server-supplied appid just before the request that
            // carries the same appid.
            msgApi.registerApp(payData.appid);

            // Each PayReq field is copied from WXPayData; packages fills packageValue and paySign
            // fills sign.
            request.appId = payData.appid;
            request.partnerId = payData.partnerid;
            request.prepayId= payData.prepayid;
            request.packageValue = payData.packages;
            request.nonceStr= payData.noncestr;
            request.timeStamp = payData.timestamp;
            request.sign = payData.paySign;

            msgApi.sendReq(request);
        }
    }

    /** 银联 */
    private void payWithUnionPay(String tn){
        // The tn from the pay response travels in the intent to Act_UnionPayResult; no server
        // check is started here for UnionPay.
        Intent intent = new Intent(activity, Act_UnionPayResult.class);
        intent.putExtra("",tn);
        activity.startActivity(intent);
    }

    /**
     * 支付结果回调
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //noinspection unchecked
                    PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status 8000 only shows a "getting result" toast; 9000 and every other status
                    // both ask the server, so handleEntity has the final say even when Alipay
                    // reports a different status.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        checkPayResult(checkUrl, activity, payParams, payCallback,
                                successMessage, failureMessage);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        DialogUtils.showToast(activity, R.string.toast_getting_pay_result);
                    } else {
                        checkPayResult(checkUrl, activity, payParams, payCallback,
                                successMessage, failureMessage);
                    }
					break;
                }

                case 2:
                    DialogUtils.showToast(activity, activity.getString(R.string.toast_check_pay_result) + msg.obj);
                    break;

                default:
                    break;
            }
        }
    };
}
