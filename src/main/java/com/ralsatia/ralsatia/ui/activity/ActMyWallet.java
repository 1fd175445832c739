/*
 * Wallet screen that shows the cached user's balance and coupon text. It links to the coupon list,
 * invoice list and recharge screens, and the title's right button opens the trade list. It draws
 * from CacheManager's cached user on create. On every start it asks CacheManager for fresh data
 * and redraws from the callback. The background image depends on whether the configuration holds a
 * recharge activity text.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.ConfigurationOptionEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.view.CustomTitleView;

public class ActMyWallet extends BaseActivity implements CustomTitleView.BackClickListener, CustomTitleView.RightClickListener {
    @BindView(R.id.tv_recharge_balance)
    TextView balanceAmountView;
    @BindView(R.id.tv_coupon_count)
    TextView couponCountView;
    @BindView(R.id.ctv_title)
    CustomTitleView customTitleView;
    @BindView(R.id.iv_wallet_bg)
    ImageView walletBgView;

    /**
     * Copy of the cached user; replaced only in onCreate and in the success callback.
     */
    UserInfoEntity.User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mywallet);
        ButterKnife.bind(this);

        customTitleView.setOnBackPressedListener(this);
        customTitleView.setOnRightPressedListener(this);

        user = CacheManager.getInstance().getUserOrDefault();
        refreshWallet();
    }

    private void refreshWallet() {
        // A null or empty recharge activity string picks the plain background; any text picks the
        // other one.
        walletBgView.setBackgroundResource(TextUtils.isEmpty(ConfigurationOptionEntity.getInstance().getRechargeActivity())?
                R.drawable.bg_mywallet_noact: R.drawable.bg_mywallet);
        balanceAmountView.setText(user.getWalletBalance());
        couponCountView.setText(user.getCouponText());
        // An empty coupon text hides the view, so it takes no layout space.
        couponCountView.setVisibility(TextUtils.isEmpty(user.getCouponText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the screen is drawn from cache in onCreate
        // and again when the fetch returns.
        CacheManager.getInstance().fetchMessageOptions(userStateListener);
    }

    private CacheManager.Callback userStateListener = new CacheManager.Callback() {
        @Override
        public void onSuccess() {
            user = CacheManager.getInstance().getUserOrDefault();
            refreshWallet();
        }

        @Override
        public void onFailure() {
            // On failure the screen is redrawn with the user already held, keeping the older
            // values.
            refreshWallet();
        }
    };

    // CustomTitleView.BackClickListener
    @Override
    public void onRetry() {
        // The title's back button closes the screen. BaseActivity's own onRetry is private, so its
        // onStart never calls this method.
        finish();
    }

    // CustomTitleView.RightClickListener
    @Override
    public void onRightClick() {
        Intent intent = new Intent(ActMyWallet.this, ActTradeList.class);
        startActivity(intent);
    }

    /**
     * ButterKnife wires these three views to this method, and the switch below dispatches by view
     * ID.
     */
    @OnClick({
            R.id.ll_coupon_container, // CouponList
            R.id.ll_invoice_container, // InvoiceList
            R.id.tv_charge }) // Recharge
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.ll_coupon_container:
                Intent couponListIntent = new Intent(ActMyWallet.this, Act_CouponList.class);
                startActivity(couponListIntent);
                break;
            case R.id.ll_invoice_container:
                Intent invoiceListIntent = new Intent(ActMyWallet.this, Act_InvoiceList.class);
                startActivity(invoiceListIntent);
                break;
            case R.id.tv_charge:
                Intent intent = new Intent(ActMyWallet.this, Act_Recharge.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
