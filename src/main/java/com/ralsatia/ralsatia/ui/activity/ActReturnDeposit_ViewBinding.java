/*
 * Binds ActReturnDeposit's view fields and click handlers to a view tree, and later releases them.
 * The constructor looks up each required view by id, casts it into the matching field, and
 * attaches a debouncing listener that forwards each click to onBtnClick, which then branches on
 * the view id. Views that carry a listener are also kept in this object's own fields so unbind can
 * detach them. unbind nulls the activity's fields and those listeners, and can run only once per
 * binding.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.CustomReturnDepositStepView;
import com.ralsatia.ralsatia.view.CustomTitleView;

public class ActReturnDeposit_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null then marks the binding as released.
   */
  private ActReturnDeposit target;

  /**
   * Each of these eight views gets a click listener that unbind detaches; four of them only host
   * listeners and have no matching field in the activity.
   */
  private View viewReturnDeposit;

  private View viewReturningServiceno;

  private View viewReapply;

  private View viewPay;

  private View viewDepositServiceno;

  private View viewWechatpayContainer;

  private View viewAlipayContainer;

  private View viewUnionpayContainer;

  @UiThread
  public ActReturnDeposit_ViewBinding(ActReturnDeposit target) {
    // Uses the window's decor view as the root, so every id must be found somewhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActReturnDeposit_ViewBinding(final ActReturnDeposit target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.customTitleView = Utils.findRequiredViewAsType(source, R.id.ctv_title, "field 'customTitleView'", CustomTitleView.class);
    target.payedDepositContainerView = Utils.findRequiredViewAsType(source, R.id.ll_returndeposit_container, "field 'payedDepositContainerView'", LinearLayout.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'amountView'", TextView.class);
    target.unreturnContainerView = Utils.findRequiredViewAsType(source, R.id.ll_deposit_unreturn_container, "field 'unreturnContainerView'", LinearLayout.class);
    target.unreturnReasonContainerView = Utils.findRequiredViewAsType(source, R.id.ll_unreturn_reason, "field 'unreturnReasonContainerView'", LinearLayout.class);
    target.unreturnReasonView = Utils.findRequiredViewAsType(source, R.id.tv_unreturnable_reason, "field 'unreturnReasonView'", TextView.class);
    target.returnTimeView = Utils.findRequiredViewAsType(source, R.id.tv_deposit_return_time, "field 'returnTimeView'", TextView.class);
    // Views that are both a field and a click source are found once as View and then cast, so the
    // same instance gets both the field and the listener.
    view = Utils.findRequiredView(source, R.id.tv_return_deposit, "field 'startReturnDepositView' and method 'onBtnClick'");
    target.startReturnDepositView = Utils.castView(view, R.id.tv_return_deposit, "field 'startReturnDepositView'", TextView.class);
    viewReturnDeposit = view;
    // After a click, DebouncingOnClickListener drops further clicks until the main thread
    // re-enables it. Its flag is shared, so during that time clicks on the other debounced views
    // here are dropped too, and a fast double tap reaches onBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    target.returningContainerView = Utils.findRequiredViewAsType(source, R.id.ll_deposit_returning_container, "field 'returningContainerView'", LinearLayout.class);
    // servicenoContainerView is the returning-state service row, so hiding it in updateView also
    // hides this click target.
    view = Utils.findRequiredView(source, R.id.ll_returning_serviceno, "field 'servicenoContainerView' and method 'onBtnClick'");
    target.servicenoContainerView = Utils.castView(view, R.id.ll_returning_serviceno, "field 'servicenoContainerView'", LinearLayout.class);
    viewReturningServiceno = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    target.stepView = Utils.findRequiredViewAsType(source, R.id.ctv_step, "field 'stepView'", CustomReturnDepositStepView.class);
    view = Utils.findRequiredView(source, R.id.tv_reapply, "field 'reapplyView' and method 'onBtnClick'");
    target.reapplyView = Utils.castView(view, R.id.tv_reapply, "field 'reapplyView'", TextView.class);
    viewReapply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    target.payDepositContainerView = Utils.findRequiredViewAsType(source, R.id.ll_paydeposit_container, "field 'payDepositContainerView'", LinearLayout.class);
    target.currentDepositAmountView = Utils.findRequiredViewAsType(source, R.id.tv_current_deposit_amount, "field 'currentDepositAmountView'", TextView.class);
    target.wechatpayView = Utils.findRequiredViewAsType(source, R.id.iv_wechatpay, "field 'wechatpayView'", ImageView.class);
    target.alipayView = Utils.findRequiredViewAsType(source, R.id.iv_alipay, "field 'alipayView'", ImageView.class);
    target.unionpayView = Utils.findRequiredViewAsType(source, R.id.iv_unionpay, "field 'unionpayView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'payView' and method 'onBtnClick'");
    target.payView = Utils.castView(view, R.id.btn_pay, "field 'payView'", TextView.class);
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    // The deposit service row and the three pay-type rows are only click sources; onBtnClick maps
    // their ids to the call dialog or to pay types 1 to 3.
    view = Utils.findRequiredView(source, R.id.ll_deposit_serviceno, "method 'onBtnClick'");
    viewDepositServiceno = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wechatpay_container, "method 'onBtnClick'");
    viewWechatpayContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_alipay_container, "method 'onBtnClick'");
    viewAlipayContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_unionpay_container, "method 'onBtnClick'");
    viewUnionpayContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ActReturnDeposit target = this.target;
    // A second unbind throws instead of running again on already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work, so the binding counts as released even if a later step
    // throws.
    this.target = null;

    target.customTitleView = null;
    target.payedDepositContainerView = null;
    target.amountView = null;
    target.unreturnContainerView = null;
    target.unreturnReasonContainerView = null;
    target.unreturnReasonView = null;
    target.returnTimeView = null;
    target.startReturnDepositView = null;
    target.returningContainerView = null;
    target.servicenoContainerView = null;
    target.stepView = null;
    target.reapplyView = null;
    target.payDepositContainerView = null;
    target.currentDepositAmountView = null;
    target.wechatpayView = null;
    target.alipayView = null;
    target.unionpayView = null;
    target.payView = null;

    // Removing the listeners drops their references back to target, so these views no longer keep
    // the activity reachable.
    viewReturnDeposit.setOnClickListener(null);
    viewReturnDeposit = null;
    viewReturningServiceno.setOnClickListener(null);
    viewReturningServiceno = null;
    viewReapply.setOnClickListener(null);
    viewReapply = null;
    viewPay.setOnClickListener(null);
    viewPay = null;
    viewDepositServiceno.setOnClickListener(null);
    viewDepositServiceno = null;
    viewWechatpayContainer.setOnClickListener(null);
    viewWechatpayContainer = null;
    viewAlipayContainer.setOnClickListener(null);
    viewAlipayContainer = null;
    viewUnionpayContainer.setOnClickListener(null);
    viewUnionpayContainer = null;
  }
}
