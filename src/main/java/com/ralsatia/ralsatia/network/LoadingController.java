/*
 * Drives a loading overlay inside a given view: a container holding a progress bar and a state
 * image. showLoading shows the spinner, showNetworkError shows the no-network image as a tappable
 * retry control, and hideLoading hides the whole container. Tapping the image calls the retry
 * listener if one is set. The constructor already switches to the error state when there is no
 * network.
 */
package com.ralsatia.ralsatia.network;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralsatia.ralsatia.R;

public class LoadingController {
    private RetryListener retryListener;
    private ProgressBar loadingProgress;
    private ImageView loadingState;
    private RelativeLayout loadingContainer;

    /**
     * containerView must contain all three ids; a missing one leaves a null field, and the
     * setOnClickListener call below throws.
     */
    public LoadingController(Context context, View containerView) {
        loadingContainer = (RelativeLayout)containerView.findViewById(R.id.loading_container);
        loadingState = (ImageView)containerView.findViewById(R.id.loading_state);
        loadingProgress = (ProgressBar)containerView.findViewById(R.id.loading_progress);

        // The listener field is read at click time, so setRetryListener can be called after
        // construction.
        loadingState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

        // This check runs before any caller can set a retry listener, so taps in this initial
        // error state do nothing until one is set.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkError();
        }
    }

    public void showNetworkError() {
        loadingState.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingState.setEnabled(true);
        loadingState.setImageResource(R.drawable.loading_nowifi);
    }

    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);

        // Disabling the image means a tap cannot trigger a retry while loading.
        loadingState.setEnabled(false);
        loadingState.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The state and progress visibilities are left as they were; the next show call sets them
     * again.
     */
    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface RetryListener {
        public void onRetry();
    }
}
