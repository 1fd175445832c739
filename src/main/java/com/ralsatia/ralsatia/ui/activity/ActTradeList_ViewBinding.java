/*
 * Binds ActTradeList's title view, tab layout and pager from a view tree, and clears them on
 * unbind. No click handlers are attached, so unbind only nulls fields.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.CustomTitleView;
import com.ralsatia.ralsatia.view.TabScrollLayout;

public class ActTradeList_ViewBinding implements Unbinder {
  private ActTradeList target;

  @UiThread
  public ActTradeList_ViewBinding(ActTradeList target) {
    // Looks up the views under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActTradeList_ViewBinding(ActTradeList target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type.
    target.customTitleView = Utils.findRequiredViewAsType(source, R.id.ctv_title, "field 'customTitleView'", CustomTitleView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'tabLayout'", TabScrollLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ActTradeList target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customTitleView = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
