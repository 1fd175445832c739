/*
 * Connects TabScrollLayout to its inflated views. The constructor finds the three tab TextViews
 * and the bar ImageView under the source view, stores them in the layout's package-private fields,
 * and routes clicks on each tab to onTabClick. unbind reverses all of this.
 */
package com.ralsatia.ralsatia.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;

public class TabScrollLayout_ViewBinding implements Unbinder {
  private TabScrollLayout target;

  private View consumeViewSource;

  private View chargeViewSource;

  private View refundViewSource;

  @UiThread
  public TabScrollLayout_ViewBinding(TabScrollLayout target) {
    // The layout serves as its own source view, because the tab views are inflated into it.
    this(target, target);
  }

  @UiThread
  public TabScrollLayout_ViewBinding(final TabScrollLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, and castView checks that
    // the view is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_consume, "field 'consumeView' and method 'onTabClick'");
    target.consumeView = Utils.castView(view, R.id.tv_consume, "field 'consumeView'", TextView.class);
    consumeViewSource = view;
    // DebouncingOnClickListener filters repeated clicks before calling doClick. doClick passes the
    // clicked view on, so onTabClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_charge, "field 'chargeView' and method 'onTabClick'");
    target.chargeView = Utils.castView(view, R.id.tv_charge, "field 'chargeView'", TextView.class);
    chargeViewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refund, "field 'refundView' and method 'onTabClick'");
    target.refundView = Utils.castView(view, R.id.tv_refund, "field 'refundView'", TextView.class);
    refundViewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClick(p0);
      }
    });
    target.barView = Utils.findRequiredViewAsType(source, R.id.iv_bar, "field 'barView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabScrollLayout target = this.target;
    // A second unbind throws instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.consumeView = null;
    target.chargeView = null;
    target.refundView = null;
    target.barView = null;

    // The listeners are removed through the kept source views, because the target's fields no
    // longer reach them.
    consumeViewSource.setOnClickListener(null);
    consumeViewSource = null;
    chargeViewSource.setOnClickListener(null);
    chargeViewSource = null;
    refundViewSource.setOnClickListener(null);
    refundViewSource = null;
  }
}
