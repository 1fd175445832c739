/*
 * Assigns the views of a CustomReturnDepositStepView's layout to its annotated fields, and clears
 * them again on unbind. Each field is looked up by id in the source view and cast to the declared
 * type.
 */
package com.ralsatia.ralsatia.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralsatia.ralsatia.R;

public class CustomReturnDepositStepView_ViewBinding implements Unbinder {
    private CustomReturnDepositStepView target;

    @UiThread
    public CustomReturnDepositStepView_ViewBinding(CustomReturnDepositStepView target) {
        // Uses the target itself as the view to search.
        this(target, target);
    }

    @UiThread
    public CustomReturnDepositStepView_ViewBinding(CustomReturnDepositStepView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so no field is
        // left null after construction.
        target.applyFailedImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_steptwo_failed, "field 'applyFailedImageView'", ImageView.class);
        target.applyFailedTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_steptwo_failed, "field 'applyFailedTextView'", TextView.class);
        target.applyFinishImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_deposit_step_finish, "field 'applyFinishImageView'", TextView.class);
        target.applyFinishTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_deposit_step_finish, "field 'applyFinishTextView'", TextView.class);
        target.steptwoDashView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dv_steptwo, "field 'steptwoDashView'", DashView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomReturnDepositStepView target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.applyFailedImageView = null;
        target.applyFailedTextView = null;
        target.applyFinishImageView = null;
        target.applyFinishTextView = null;
        // After this the target's fields are null, so updateStepViews must not run on that view
        // again.
        target.steptwoDashView = null;
    }
}
