/*
 * Runs a timed launch-screen ad. onCreate requests the ad, and if a non-empty image URL comes
 * back, Glide loads it and showAd displays it and starts a three-second countdown drawn on the
 * round progress bar. A tap on the bar, the end of the countdown, a failed request or the fallback
 * runnable posted in onResume each end in finishLaunch. finishLaunch reports the close type and
 * the time the ad was shown to the statistics endpoint, then calls the listener. The startTime,
 * endTime and closeType fields are shared by these paths.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.LogoAdEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.view.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;

public class LaunchAdFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private ImageView adImage;
	private GlideDrawable drawable;
	private RoundProgressBar progressBar;

	private Handler handler = new Handler();
	private OnCloseListener listener;
	private long startTime;
	private long endTime;

	/**
	 * Counts 3000 ms in 10 ms ticks, and onTick receives the milliseconds still left, so the bar
	 * falls from 3000 toward 0.
	 */
	private CountDownTimer closeTimer = new CountDownTimer(3000, 10) {

		@Override
		public void onTick(long l) {
			progressBar.setProgress((int) l);
		}

		@Override
		public void onFinish() {
			endTime = System.currentTimeMillis();
			closeType = 2;
			progressBar.setProgress(0);
			finishLaunch();
			endTime = System.currentTimeMillis();
		}
	};

	//1-手动关闭 2-自动关闭 3-异常关闭
	private int closeType = 3;
	// Closes the launch screen when no ad has been shown in time
	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			finishLaunch();
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadAd();
	}

	private void loadAd() {
		Map<String, String> param = new HashMap<>();
		param.put("number", "6");
		NetworkClient.post("https://app.api.example/resource/launch", param, new ApiCallback<LogoAdEntity>(LogoAdEntity.class) {

			@Override
			public void onEntity(LogoAdEntity entity) {
				String imgUrl = entity.getImgUrl();

				// With an empty URL nothing is shown, and the fallback posted in onResume closes
				// the screen.
				if(!TextUtils.isEmpty(imgUrl)) {
					Glide.with(LaunchAdFragment.this).load(imgUrl).into(new SimpleTarget<GlideDrawable>() {
						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							LaunchAdFragment.this.drawable = resource;

							showAd();
							// Cancelling the fallback here keeps it from cutting the countdown
							// short once the ad is on screen.
							handler.removeCallbacks(closeRunnable);
						}
					});
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				handler.removeCallbacks(closeRunnable);
				finishLaunch();
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.startlogo, container, false);
		adImage = view.findViewById(R.id.iv_ad);
		progressBar = view.findViewById(R.id.pb_timer);
		progressBar.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume before the ad is shown posts the fallback close for 3000 ms later. It is
		// cancelled when the ad image arrives, the request fails, or the fragment pauses.
		handler.removeCallbacks(closeRunnable);
		if (drawable == null) {
			handler.postDelayed(closeRunnable, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(closeRunnable);
	}

	private void showAd() {
		progressBar.setVisibility(View.VISIBLE);
		adImage.setImageDrawable(drawable);
		// Marks when the ad appeared; finishLaunch sends endTime minus this value as timeCost.
		startTime = System.currentTimeMillis();
		closeTimer.start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pb_timer:
				endTime = System.currentTimeMillis();
				closeType = 1;
				finishLaunch();
				break;
		}
	}

	public void setListener(OnCloseListener listener) {
		this.listener = listener;
	}

	private void finishLaunch() {
		closeTimer.cancel();

		Map<String, String> param = new HashMap<>();
		param.put("type", String.valueOf(closeType));
		// For example, an ad tapped 1200 ms after it appeared sends type 1 and timeCost 1200. If
		// no ad was shown, both times are still 0, so timeCost is 0 and closeType keeps its
		// initial 3.
		param.put("timeCost", String.valueOf(endTime - startTime));
		NetworkClient.post("https://app.api.example/statistics/launch", param, new ApiCallback<BaseEntity>(BaseEntity.class) {
			@Override
			public void onEntity(BaseEntity entity) {

			}

			@Override
			public void onError(int errorCode, String msg) {

			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});

		if(listener != null) {
			listener.onRetry();
		}
	}

	public interface OnCloseListener {
		void onRetry();
	}
}
