/*
 * Loads the URL from the intent extra in a WebView with JavaScript on, and shows each finished
 * page's title in the top bar. Back walks the WebView history first and leaves the activity only
 * when there is no history left. For the download page it also shows a share button and requests
 * share-coupon data; the button opens the share board only after that request succeeds. tel: links
 * open the app's call dialog instead of loading, pages with certificate errors are cancelled, and
 * activity results are passed on to the share SDK.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.ShareCouponEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.ShareDialog;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

public class Act_Web extends BaseActivity implements View.OnClickListener  {
	
	/**
	 * 展示URL地址。String。
	 */
	public static final String keyUrl = "key_url";

	/**
	 * Wraps the loading_container view; its retry listener runs onRetry again.
	 */
	private LoadingController loadingContainer;
	private TextView titleView;
	private ImageView backButton;
	private TextView shareButton;
	
	private WebView webView;
	
	private String url;
	
	/**
	 * Created on the first share tap with the entity held at that moment, then reused afterwards.
	 */
	private ShareDialog shareBoard;
	private ShareCouponEntity shareEntity;
	
	/**
	 * Set only when the coupon request succeeds; until then shareEntity is null and share taps do
	 * nothing.
	 */
	private boolean shareReady = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initViews();
		onRetry();
	}
	
	private void onRetry() {
		// Re-read from the intent on each retry, so a retry reloads the same address; an empty or
		// missing URL loads nothing.
		url = getIntent().getStringExtra(keyUrl);
		if(!TextUtils.isEmpty(url))
			webView.loadUrl(url);
		// The download page, on whichever host: a query string or trailing slash means no share
		// button and no coupon request.
		if(!TextUtils.isEmpty(url) && url.endsWith("/wap/app/down")) {
			((View)shareButton.getParent()).setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(this);
			// Each retry on the download page sends another coupon request.
			loadShareCoupon();
		}
	}
	
	private void initViews() {
		loadingContainer = new LoadingController(this, findViewById(R.id.loading_container));
		loadingContainer.setRetryListener(new LoadingController.RetryListener() {
			@Override
			public void onRetry() {
				// Qualified with Act_Web.this because a bare onRetry here would call this listener
				// method itself and recurse.
				Act_Web.this.onRetry();
			}
		});
		
		titleView = (TextView) findViewById(R.id.top_title_title);
		backButton = (ImageView) findViewById(R.id.top_title_back);
		backButton.setOnClickListener(this);
		shareButton = (TextView) findViewById(R.id.web_share_app);
		
		webView = (WebView) findViewById(R.id.webview);
		
		WebSettings webSettings = webView.getSettings();  
		// The page is laid out at its own viewport width and zoomed out to fit the screen, with
		// smaller text in a single column.
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override  
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                // do not load pages whose certificate failed validation
                handler.cancel();
            } 
 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the link was handled, so it never tries to load
				// the tel: URL.
				if (url.startsWith("tel:")) {
					CommonUtils.showCallDialog(Act_Web.this);
					return true;
				}
				// The default returns false, so the WebView loads every other URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page, including pages reached by going back, so the title
				// follows the page on screen.
				titleView.setText(view.getTitle());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back :
			onBackPressed();
			break;
		case R.id.web_share_app :
			if(shareReady) {
				
				String title = shareEntity.getTitle();
				String body = shareEntity.getContent();
				if(null == shareBoard)
					shareBoard = new ShareDialog(this, R.layout.umeng_socialize_shareboard, title, body, shareEntity.getLink(), "");
				shareBoard.show();
			}
			break;

		default:
			break;
		}
	}
	
	private void loadShareCoupon() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Without a login the request carries no parameters.
		if(CacheManager.getInstance().isLoggedIn())
			params.put("userID", CacheManager.getInstance().getUserID());
		
		NetworkClient.postWithFallback(loadingContainer, "https://app.rental.example/coupon/appShare", params, new ApiCallback<ShareCouponEntity>(ShareCouponEntity.class) {

			@Override
			public void onEntity(ShareCouponEntity entity) {
				shareReady = true;
				shareEntity = entity;
			}
			
			@Override
			public void onError(int status, String desc) {
				// On failure shareReady stays false, so the share button stays inert.
				DialogUtils.showToast(Act_Web.this, desc);
			}
			
			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if(webView.canGoBack()) {
			webView.goBack();
		} else super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passed on so the share SDK can handle results from screens it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
