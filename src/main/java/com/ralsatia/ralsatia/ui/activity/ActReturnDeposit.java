/*
 * Runs the deposit screen. It shows one of several panels based on a numeric deposit state, starts
 * a deposit payment, and sends refund and confirm requests. State comes first from the cached user
 * in onCreate, then from the deposit info request in onStart, which stores the response in
 * depositInfo and re-renders through updateView. Paying takes two calls: recharge asks the server
 * for an order ID, then hands that ID and the selected pay type to the PayPopup built in
 * initPayManager, which reports back through handleEntity and onPaySuccess. Refund requests and
 * confirmations each reload the deposit info on success, so the panels follow the server state.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.DepositInfoEntity;
import com.ralsatia.ralsatia.bean.DepositOrderEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DensityUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.CustomReturnDepositStepView;
import com.ralsatia.ralsatia.view.CustomTitleView;

import java.util.HashMap;

/**
 * Deposit screen where the user pays a deposit, requests a refund, and follows the refund through
 * the step view. It also listens for PayPopup results: PayPopup receives the deposit info URL as
 * its check URL and reads the result through getEntityClass and handleEntity.
 */
public class ActReturnDeposit
        extends BaseActivity
        implements PayPopup.PayCallback<DepositInfoEntity>, CustomTitleView.BackClickListener {

    /* 押金标题 */
    @BindView(R.id.ctv_title) CustomTitleView             customTitleView;
    /* 未支付押金区域 */
    @BindView(R.id.ll_paydeposit_container) LinearLayout payDepositContainerView;

    /**
     * The three pay-type marks; selectPayType shows the checked drawable on exactly one of them
     * for types 1 to 3.
     */
    @BindView(R.id.iv_wechatpay) ImageView wechatpayView;
    @BindView(R.id.iv_alipay) ImageView    alipayView;
    @BindView(R.id.iv_unionpay) ImageView  unionpayView;


    /* 已支付押金， 已申请退款 */
    @BindView(R.id.ll_returndeposit_container) LinearLayout payedDepositContainerView;
    @BindView(R.id.tv_amount) TextView                      amountView;//已支付押金区域金额
    @BindView(R.id.ll_deposit_unreturn_container)
    LinearLayout      unreturnContainerView; // 不能退还押金状态区域
    @BindView(R.id.ll_unreturn_reason)
    LinearLayout      unreturnReasonContainerView; // 不能退押金原因
    @BindView(R.id.btn_pay) TextView                        payView;
    @BindView(R.id.tv_unreturnable_reason) TextView         unreturnReasonView;//不能退还押金原因
    @BindView(R.id.tv_deposit_return_time) TextView         returnTimeView;//退款到账预计时间
    @BindView(R.id.tv_return_deposit) TextView              startReturnDepositView;//申请退款按钮
    @BindView(R.id.ll_deposit_returning_container)
    LinearLayout      returningContainerView;//退款中区域
    @BindView(R.id.ll_returning_serviceno)
    LinearLayout      servicenoContainerView;//退款中区域服务电话
    @BindView(R.id.ctv_step) CustomReturnDepositStepView    stepView;//退款步骤布局
    @BindView(R.id.tv_reapply) TextView                     reapplyView;//重新申请退款按钮

    @BindView(R.id.tv_current_deposit_amount) TextView
                                             currentDepositAmountView;//当前押金金额
    /**
     * Created on the UI thread along with the activity, so refreshTask runs on the main looper and
     * may touch views.
     */
    private Handler              handler   = new Handler();
    private LoadingController    loadingHelper;
    /**
     * Latest server deposit info. It stays null until the first successful load, and updateView,
     * recharge, onPaySuccess and the reapply click each check for that.
     */
    private DepositInfoEntity    depositInfo;
    /**
     * Cached user, read once in onCreate; its user ID goes into every request this screen sends.
     */
    private UserInfoEntity.User  user;
    /**
     * Only hides the loading view. It is posted 500 ms after each deposit info response, whether
     * success or error.
     */
    private Runnable             refreshTask = new Runnable() {
        @Override
        public void run() {
            if (loadingHelper != null) {loadingHelper.hideLoading();}

        }
    };
    private PayPopup             payManager;
    /**
     * One map shared with the PayPopup: initPayManager fills it with the user ID, and recharge
     * clears and refills it with the user ID and order ID before paying.
     */
    private HashMap<String, String> payParams = new HashMap<>();

    /**
     * Built on first use by showReturnDialog and then reused for every later refund prompt.
     */
    private Dialog returnDialog;
    /**
     * Pay type passed to requestPay, 1, 2 or 3 as in selectPayType; it stays 1 until the user
     * picks another row.
     */
    private int    selectedPayType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_return_deposit);
        ButterKnife.bind(this);
        loadingHelper = new LoadingController(this, findViewById(R.id.loading_container));
        user = CacheManager.getInstance().getUserOrDefault();
        // First render uses the cached user fields. depositInfo is still null here, so the
        // returnable check in updateView is skipped until the server answers.
        updateView(user.getDepositStatus(), user.getDepositAmount());
        customTitleView.setOnBackPressedListener(this);
        // The pay label starts with the cached amount; updateView replaces it with the recharge
        // amount once depositInfo is loaded.
        payView.setText(getString(R.string.tips_deposit_pay, user.getDepositAmount()));
        unreturnReasonView.setText(CommonUtils.highlightText(getString(R.string.tips_deposit_unreturnable_reason),
                "20",
                getResources().getColor(R.color.red_drak_version2)));
        returnTimeView.setText(CommonUtils.highlightText(getString(R.string.tips_deposit_return_time),
                "2-7", getResources().getColor(R.color.red_drak_version2)));
        // initPayManager reads user, so it has to run after the user is loaded above.
        initPayManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so each return to this screen re-renders from fresh server
        // state.
        loadDepositInfo();
    }

    /**
     * 重新加载数据
     */

    private void loadDepositInfo() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userID", user.getUserID());
        // The loading view shown here is hidden only by refreshTask, which both callbacks post.
        loadingHelper.showLoading();
        NetworkClient.postWithFallback(loadingHelper, "https://app.api.carrental.example" + "/deposit/info", params, new ApiCallback<DepositInfoEntity>(
                DepositInfoEntity.class) {
            @Override
            public void onEntity(DepositInfoEntity data) {
                depositInfo = data;
                // Renders from the response instead of the cached user, so the step view and
                // buttons follow the server state.
                updateView(data.getState(), data.getDepositAmount());
                handler.postDelayed(refreshTask, 500);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                DialogUtils.showToast(ActReturnDeposit.this, errorMessage);
                handler.postDelayed(refreshTask, 500);
            }
        });
    }

    /**
     * Configures the PayPopup once, with one endpoint per pay type, the user ID as base
     * parameters, and the toast texts for success and failure; the order ID is added later by
     * recharge.
     */
    private void initPayManager() {
        payManager = new PayPopup(this);
        payManager.setAlipayUrl("https://app.api.carrental.example/deposit/alipay");
        payManager.setWechatUrl("https://app.api.carrental.example/deposit/wechatpay");
        payManager.setUnionPayUrl("https://app.api.carrental.example/deposit/unionpay");
        payManager.setCheckUrl("https://app.api.carrental.example/deposit/info");
        payParams.put("userID", user.getUserID());
        payManager.setPayParams(payParams);
        payManager.setPayCallback(this);
        payManager.setSuccessMessage(getString(R.string.toast_pay_success));
        payManager.setFailureMessage(getString(R.string.toast_pay_fail));
    }

    @OnClick({
            R.id.btn_pay, R.id.ll_wechatpay_container, R.id.ll_alipay_container,
            R.id.ll_unionpay_container, R.id.tv_return_deposit, R.id.ll_deposit_serviceno,
            R.id.ll_returning_serviceno, R.id.tv_reapply
    })
    public void onBtnClick(View view) {
        // Dispatches every bound click by view id. The three pay containers map to types 1, 2 and
        // 3, and both service-number rows open the same call dialog.
        switch (view.getId()) {
            case R.id.btn_pay: recharge();break;
            case R.id.ll_wechatpay_container:selectPayType(1);break;
            case R.id.ll_alipay_container:selectPayType(2);break;
            case R.id.ll_unionpay_container:selectPayType(3);break;
            case R.id.tv_return_deposit:showReturnDialog();break;
            case R.id.ll_deposit_serviceno:
            case R.id.ll_returning_serviceno:
                CommonUtils.showCallDialog(this);
                break;
            //重新申请退款
            case R.id.tv_reapply:
                // In state 3 this button carries the finish label and confirms the refund. In any
                // other case, such as state 5 or before any load, it opens the refund dialog
                // again.
                if (depositInfo != null && depositInfo.getState() == 3) {
                    confirmReturn();
                }else {
                    showReturnDialog();
                }
                break;
        }
    }

    /**
     * 确认退款
     */
    private void confirmReturn() {
        // Sends the confirmation without a loading view. On success it toasts the message the
        // response carries, then reloads so the panels show the new server state.
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", user.getUserID());
        NetworkClient.post("https://app.api.carrental.example" + "/deposit/confirmreture",
                params, new ApiCallback<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void onEntity(BaseEntity data) {
                        DialogUtils.showToast(ActReturnDeposit.this,
                                data.getErrorMessage());
                        loadDepositInfo();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        DialogUtils.showToast(ActReturnDeposit.this,
                                errorMessage);
                    }
                });
    }


    private void showReturnDialog() {
        // The dialog is created once; later calls only show it again.
        if (returnDialog == null) {
            returnDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tips_deposit_unablerent))
                    .setPositiveButton(getString(R.string.tips_btn_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doRefund();
                                }
                            })
                    .setNegativeButton(getString(R.string.tips_btn_cancel), null)
                    .create();
            returnDialog.show();
        } else {returnDialog.show();}
    }

    private void doRefund() {
        // Closes the prompt before the refund request starts.
        if (returnDialog != null && returnDialog.isShowing()) {returnDialog.dismiss();}
        final HashMap<String, String> params = new HashMap<>();
        params.put("userID", user.getUserID());
        NetworkClient.post("https://app.api.carrental.example" + "/deposit/refund", params, new ApiCallback<BaseEntity>(
                        BaseEntity.class) {
                    @Override
                    public void onEntity(BaseEntity data) {
                        // No toast on success; the reload shows the new state through the step
                        // view.
                        loadDepositInfo();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        DialogUtils.showToast(ActReturnDeposit.this, errorMessage);
                    }
                });
    }

    /**
     * Picks the visible panel from state. 1 shows the pay panel; 2 shows the paid panel with the
     * not-returnable area. Any other value shows the refund progress area with the step view at
     * that state, and only 3, 4 and 5 also set the service row and reapply button, so other values
     * leave those two as they were. For example, state 4 hides the pay, not-returnable, service
     * and reapply views and shows the step view at 4.
     */
    private void updateView(int state, String depositAmount) {
        showAmount(depositAmount);
        // The returnable flag and recharge amount come only from the server, so a render from the
        // cached user alone leaves these views in their current state.
        if (depositInfo != null) {
            payView.setText(getString(R.string.tips_deposit_pay, depositInfo.getRechargeAmount()));
            if (depositInfo.isReturnable()) {
                unreturnReasonContainerView.setVisibility(View.GONE);
                startReturnDepositView.setEnabled(true);
            }else{
                unreturnReasonContainerView.setVisibility(View.VISIBLE);
                startReturnDepositView.setEnabled(false);
            }
        }
        if (state == 1) {
            payDepositContainerView.setVisibility(View.VISIBLE);
            payedDepositContainerView.setVisibility(View.GONE);
        }else {
            payDepositContainerView.setVisibility(View.GONE);
            payedDepositContainerView.setVisibility(View.VISIBLE);
            if (state ==2) {
                //无法退款
                unreturnContainerView.setVisibility(View.VISIBLE);
                returningContainerView.setVisibility(View.GONE);
            }else {//已申请退款，退款进行中
                unreturnContainerView.setVisibility(View.GONE);
                returningContainerView.setVisibility(View.VISIBLE);
                stepView.setCurrentState(state);
                switch (state) {
                    case 3:
                    {
                        //显示确认完成按钮
                        servicenoContainerView.setVisibility(View.VISIBLE);
                        reapplyView.setVisibility(View.VISIBLE);
                        reapplyView.setText(getString(R.string.tips_deposit_finish));
                        reapplyView.setEnabled(true);
                    }
                    break;
                    case 4:
                    {
                        //退款中
                        servicenoContainerView.setVisibility(View.GONE);
                        reapplyView.setVisibility(View.GONE);
                    }
                    break;
                    case 5:
                    {
                        //显示重新申请按钮
                        servicenoContainerView.setVisibility(View.VISIBLE);
                        reapplyView.setVisibility(View.VISIBLE);
                        reapplyView.setText(getString(R.string.tips_btn_reapply));
                        reapplyView.setEnabled(true);
                    }
                    break;
                }
            }
        }
   }

    private void showAmount(String amount) {
        // Appends the unit, so amount must be non-null; for "199" the text becomes "199元".
        String amountTxt = amount.concat("元");
        amountView.setText(buildAmountSpan(amountTxt, "元"));
        currentDepositAmountView.setText(buildAmountSpan(amountTxt, "元"));
    }
    /**
     * Shrinks the text from the first occurrence of unit to the end to the pixel size that
     * DensityUtils.toPixels gives for 18; AbsoluteSizeSpan with dip false takes that value as
     * pixels. For "199元" the span covers index 3 to 4, the unit alone. showAmount always appends
     * the unit, so index is never -1 there.
     */
    private SpannableString buildAmountSpan(String value, String unit) {
        int smallSize = DensityUtils.toPixels(this, 18);
        int index = value.indexOf(unit);
        SpannableString sp = new SpannableString(value);
        sp.setSpan(new AbsoluteSizeSpan(smallSize, false), index, value.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }
    /**
     * 充值
     */
    private void recharge() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", user.getUserID());
        // Before the first successful load the amount is left out, and the request carries only
        // the user ID.
        if (depositInfo != null) {
            params.put("amount", depositInfo.getRechargeAmount());
        }
        NetworkClient.post("https://app.api.carrental.example" + "/deposit/recharge",
                params, new ApiCallback<DepositOrderEntity>(DepositOrderEntity.class) {
                    @Override
                    public void onEntity(DepositOrderEntity data) {
                        // Reuses the shared map; clearing it drops any earlier order ID, so only
                        // this order's ID goes to the pay call.
                        payParams.clear();
                        payParams.put("userID", user.getUserID());
                        payParams.put("depositOrderID", data.getDepositOrderId());
                        payManager.setOrderParams(payParams);
                        // Payment uses whichever type is selected when the order response arrives,
                        // not when the button was pressed.
                        payManager.requestPay(selectedPayType);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        DialogUtils.showToast(ActReturnDeposit.this, errorMessage);
                    }
                });
    }
    /**
     * 选择支付方式
     *
     *            1-微信 2-支付宝 3-银联
     */
    private void selectPayType(int payType) {
        // Resets all three marks first so at most one stays checked. A value outside 1 to 3 leaves
        // none checked but is still stored.
        wechatpayView.setImageResource(R.drawable.ic_depositpay_normal);
        alipayView.setImageResource(R.drawable.ic_depositpay_normal);
        unionpayView.setImageResource(R.drawable.ic_depositpay_normal);
        if (payType == 1) {
            wechatpayView.setImageResource(R.drawable.ic_depositpay_checked);
        } else if (payType == 2) {
            alipayView.setImageResource(R.drawable.ic_depositpay_checked);
        } else if (payType == 3) {
            unionpayView.setImageResource(R.drawable.ic_depositpay_checked);
        }
        selectedPayType = payType;
    }

    @Override
    public void onRetry() {
        // Retry closes the screen rather than reloading.
        finish();
    }

    @Override
    public void onPaySuccess() {
        // Re-renders from depositInfo, which handleEntity replaces with each entity PayPopup
        // reads; does nothing if no info was ever stored.
        if (depositInfo !=null) {
            updateView(depositInfo.getState(), depositInfo.getDepositAmount());
        }
    }

    @Override
    public boolean handleEntity(DepositInfoEntity entity) {
        // Stores the checked entity so later renders use it, and returns true only when its state
        // is 2, the state updateView shows as paid but not returnable; entity must be non-null.
        depositInfo = entity;
        return (depositInfo.getState() == 2);
    }

    @Override
    public Class getEntityClass() {
        // Tells PayPopup which class to read the check response into, matching the
        // DepositInfoEntity type that handleEntity takes.
        return DepositInfoEntity.class;
    }
}
