/*
 * Shows one image from a URL extra, loaded by Glide into an ImageView that a PhotoViewAttacher
 * makes pinch-zoomable; the close button finishes the activity.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Act_ZoomImage extends BaseActivity {
	
	public static final String keyImgUrl = "key_img_url";

	private ImageView imageView;
	private PhotoViewAttacher zoomAttacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zoom_img);
		
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageView = (ImageView) findViewById(R.id.img_zoom);
		String url = getIntent().getStringExtra(keyImgUrl);
		// An empty or missing URL closes the screen.
		if(TextUtils.isEmpty(url)) {
			finish();
		}
		Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
			
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				// Returning false from both callbacks lets Glide still put the result or the error
				// image on the view itself.
				return false;
			}
			
			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// Makes the attacher refit its zoom to the size of the newly loaded drawable.
				zoomAttacher.update();
				return false;
			}
		}).into(imageView);
		
		zoomAttacher = new PhotoViewAttacher(imageView);
	}

}
