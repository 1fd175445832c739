/*
 * Shows one verification slot full screen and lets the user ask for a retake. The slot arrives as
 * a serialized IdAuthImageInfo under Act_IdAuth.ID_IMAGE_INFO_KEY, and one of three displays is
 * chosen: a new local photo, the accepted remote image, or a sample picture with a button that
 * reveals the remote image. Take picture returns RESULT_OK with the unchanged launching intent,
 * which Act_IdAuth reads to restart the camera for that slot. Close returns without setting a
 * result.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.IdAuthImageInfo;
import com.ralsatia.ralsatia.ui.BaseActivity;

import java.io.File;

public class Act_IdDefault extends BaseActivity implements View.OnClickListener {
	private View layoutAuthDefault;
	private ImageView authDefaultImage, reviewImage;
	private LinearLayout imageContainer;
	private View reviewButton;
	private IdAuthImageInfo imageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_id_default_load);
    	onRetry();
		loadImageInfo();
	}

	private void onRetry() {
		findViewById(R.id.btn_takepicture).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		layoutAuthDefault = findViewById(R.id.layout_auth_default);
		reviewButton = findViewById(R.id.btn_review_pic);
		reviewButton.setOnClickListener(this);
		authDefaultImage = (ImageView) findViewById(R.id.img_auth_default);
		reviewImage = (ImageView) findViewById(R.id.img_review);
		imageContainer = (LinearLayout) findViewById(R.id.layout_show_img);
	}

	/** 加载图片显示状态 | 默认 | 本地 | 远程*/
	private void loadImageInfo() {
		imageInfo = (IdAuthImageInfo) getIntent().getSerializableExtra(Act_IdAuth.ID_IMAGE_INFO_KEY);
		if (imageInfo == null) {
			// Without an info there is nothing to show, so the screen closes with no result.
			finish();
			return;
		}
		// A new local photo takes priority over an accepted one.
		if (imageInfo.hasNewImage()) {
			showLocalImage(imageInfo);
		} else if (imageInfo.isSuccess()) {
			showReviewImage(imageInfo);
		} else {
			showDefaultImage(imageInfo);
		}
	}

	private void showDefaultImage(IdAuthImageInfo info) {
		layoutAuthDefault.setVisibility(View.VISIBLE);
		authDefaultImage.setImageResource(info.getDefaultPicResource());
		reviewButton.setVisibility(View.VISIBLE);
		reviewImage.setVisibility(View.GONE);
		// The remote image loads while hidden and appears only when the review button is pressed.
		Glide.with(this)
			.load(info.getImgUrl())
			.into(reviewImage);
	}

	private void showReviewImage(IdAuthImageInfo info) {
		imageContainer.setGravity(Gravity.CENTER);
		layoutAuthDefault.setVisibility(View.GONE);
		reviewButton.setVisibility(View.GONE);
		reviewImage.setVisibility(View.VISIBLE);
		Glide.with(this)
			.load(info.getImgUrl())
			.into(reviewImage);
	}

	private void showLocalImage(IdAuthImageInfo info) {
		imageContainer.setGravity(Gravity.CENTER);
		layoutAuthDefault.setVisibility(View.GONE);
		reviewButton.setVisibility(View.GONE);
		reviewImage.setVisibility(View.VISIBLE);
		Glide.with(this)
			.load(new File(info.getNewImgPath()))
			.into(reviewImage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_takepicture:
				// Passing back the launching intent returns the same info, and so the slot index,
				// to the caller.
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case R.id.btn_review_pic:
				reviewButton.setVisibility(View.GONE);
				reviewImage.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_close:
				finish();
				break;
		}
	}
}
