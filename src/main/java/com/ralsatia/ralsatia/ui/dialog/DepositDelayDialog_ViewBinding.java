/*
 * Wires DepositDelayDialog's three text views and its click handler for ButterKnife.bind(this).
 * The one-argument constructor looks views up under the dialog's decor view, so the content must
 * already be set. Both clickable views forward to onBtnClick, and unbind clears the fields and
 * listeners.
 */
package com.ralsatia.ralsatia.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;

public class DepositDelayDialog_ViewBinding implements Unbinder {
  private DepositDelayDialog target;

  private View timerClickView;
  private View payDepositClickView;

  @UiThread
  public DepositDelayDialog_ViewBinding(DepositDelayDialog dialog) {
    this(dialog, dialog.getWindow().getDecorView());
  }

  @UiThread
  public DepositDelayDialog_ViewBinding(final DepositDelayDialog target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
    View view;
    // Kept in timerClickView so unbind can remove the listener from this same view; a missing view
    // fails here, naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.tv_timer, "field 'timerView' and method 'onBtnClick'");
    target.timerView = Utils.castView(view, R.id.tv_timer, "field 'timerView'", TextView.class);
    timerClickView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not run
    // onBtnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pay_deposit, "field 'payDepositView' and method 'onBtnClick'");
    target.payDepositView = Utils.castView(view, R.id.tv_pay_deposit, "field 'payDepositView'", TextView.class);
    payDepositClickView = view;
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
    DepositDelayDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.timerView = null;
    target.payDepositView = null;

    timerClickView.setOnClickListener(null);
    timerClickView = null;
    payDepositClickView.setOnClickListener(null);
    payDepositClickView = null;
  }
}
