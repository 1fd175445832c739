/*
 * Binds ActMyWallet's annotated fields to views found under a source view. It routes clicks on the
 * charge, coupon and invoice views to onBtnClick through debouncing listeners.
 * ButterKnife.bind(this) in the activity runs this constructor, which must happen before the
 * fields are read. unbind reverses the work, clearing the fields and the listeners.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.CustomTitleView;

public class ActMyWallet_ViewBinding implements Unbinder {
    private ActMyWallet target;

    private View chargeView;
    private View couponContainerView;
    private View invoiceContainerView;

    @UiThread
    public ActMyWallet_ViewBinding(ActMyWallet target) {
        // The activity's decor view is the root searched for the IDs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActMyWallet_ViewBinding(final ActMyWallet target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the ID is absent or the view has another type; the
        // string names the field in that error.
        target.customTitleView = Utils.findRequiredViewAsType(source, R.id.ctv_title, "field 'customTitleView'", CustomTitleView.class);
        target.walletBgView = Utils.findRequiredViewAsType(source, R.id.iv_wallet_bg, "field 'walletBgView'", ImageView.class);
        target.balanceAmountView = Utils.findRequiredViewAsType(source, R.id.tv_recharge_balance, "field 'balanceAmountView'", TextView.class);
        target.couponCountView = Utils.findRequiredViewAsType(source, R.id.tv_coupon_count, "field 'couponCountView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_charge, "method 'onBtnClick'");
        // Kept so unbind can remove the listener later.
        chargeView = view;
        // The debouncing listener ignores further clicks until a re-enable posted after the first
        // click has run, so a quick double tap opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBtnClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_coupon_container, "method 'onBtnClick'");
        couponContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBtnClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_invoice_container, "method 'onBtnClick'");
        invoiceContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBtnClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActMyWallet target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.customTitleView = null;
        target.walletBgView = null;
        target.balanceAmountView = null;
        target.couponCountView = null;

        // Clearing the listeners means the views no longer reach the activity through these
        // anonymous classes.
        chargeView.setOnClickListener(null);
        chargeView = null;
        couponContainerView.setOnClickListener(null);
        couponContainerView = null;
        invoiceContainerView.setOnClickListener(null);
        invoiceContainerView = null;
    }
}
