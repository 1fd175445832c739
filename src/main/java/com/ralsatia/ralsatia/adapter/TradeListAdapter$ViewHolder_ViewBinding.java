/*
 * Connects a TradeListAdapter.ViewHolder to its row. The constructor looks up the type, time and
 * amount TextViews by id and stores them in the holder's fields, and unbind clears those fields
 * again.
 */
package com.ralsatia.ralsatia.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;

public class TradeListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TradeListAdapter.ViewHolder target;

  @UiThread
  public TradeListAdapter$ViewHolder_ViewBinding(TradeListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is absent or the view is not a
    // TextView.
    target.typeView = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'typeView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeView'", TextView.class);
    target.amountView = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'amountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TradeListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeView = null;
    target.timeView = null;
    target.amountView = null;
  }
}
