/*
 * Finds the required list view in the inflated layout, casts it to SwipeRefreshListView and stores
 * it in the fragment's field; unbind clears that field and the stored target.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

public class FragmentTrade_ViewBinding implements Unbinder {
	private FragmentTrade target;

	@UiThread
	public FragmentTrade_ViewBinding(FragmentTrade target, View source) {
		this.target = target;

		target.swipeRefreshListView = Utils.findRequiredViewAsType(source, R.id.lv_trade, "field 'swipeRefreshListView'", SwipeRefreshListView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		FragmentTrade target = this.target;
		// Because target is cleared below, a second unbind throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.swipeRefreshListView = null;
	}
}
