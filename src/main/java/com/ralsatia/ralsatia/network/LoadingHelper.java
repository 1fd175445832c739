package com.ralsatia.ralsatia.network;

import android.app.Activity;
import android.view.View;

/**
 * The old versions' name for LoadingController: hide() and a refresh listener for its retry.
 */
public class LoadingHelper extends LoadingController {

    public interface LoadingListener {
        void onRefresh();
    }

    public LoadingHelper(Activity activity, View containerView) {
        super(activity, containerView);
    }

    public void hide() {
        hideLoading();
    }

    public void setOnRefreshListener(final LoadingListener listener) {
        setRetryListener(new RetryListener() {
            @Override
            public void onRetry() {
                listener.onRefresh();
            }
        });
    }
}
