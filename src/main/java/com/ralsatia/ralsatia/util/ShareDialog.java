/*
 * Shows a full-width share board and, when a button is tapped, shares a title, text, target URL
 * and image to the chosen platform through the Umeng share SDK. The full constructor builds the
 * image and the dialog at once. The one-argument constructor leaves them null, and show builds the
 * dialog later. onClick maps the tapped view to a platform, checks that the needed client app is
 * installed for the QQ and WEIXIN targets, starts the share, and then dismisses the dialog. The
 * context must be an Activity, since onClick casts it.
 */
package com.ralsatia.ralsatia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralsatia.ralsatia.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog implements View.OnClickListener {

	private String title;
	private String text;
	private String targetUrl;
	private String imageUrl;
	
	private Context context;
	private int layoutId;
	/**
	 * Shared with every platform except SINA, which is sent with no image.
	 */
	private com.umeng.socialize.media.UMImage image;
	private Dialog dialog;

	/**
	 * Sets the context and the share board layout; the share fields and image stay null.
	 */
	public ShareDialog(Context context) {
		this.context = context;
		this.layoutId = R.layout.umeng_socialize_shareboard;
	}

	public ShareDialog(Context context, int layoutId, String title, String text, String targetUrl, String imageUrl) {
		this.context = context;
		this.layoutId = layoutId;
		this.title = title;
		this.text = text;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
		// Uses the image URL when one is given; otherwise it decodes the bundled share_icon
		// resource.
		if (!TextUtils.isEmpty(this.imageUrl)) {
			image = new com.umeng.socialize.media.UMImage(context, imageUrl);			
		} else {
			image = new com.umeng.socialize.media.UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_icon));
		}
		
		createDialog(layoutId);
	}
	
	private void createDialog(int layoutId) {
		View root = LayoutInflater.from(context).inflate(layoutId, null);
		
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(root,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog cannot be cancelled, so it closes only through onClick, either from the
		// cancel view or after a platform tap.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Puts the window at x 0 and stretches it to full width.
		wl.x = 0;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		dialog.onWindowAttributesChanged(wl);

		// Each of these six ids must exist in the inflated layout, or findViewById returns null
		// and this line throws.
		root.findViewById(R.id.share_dialog_sina).setOnClickListener(this);
		root.findViewById(R.id.share_dialog_qq).setOnClickListener(this);
		root.findViewById(R.id.share_dialog_qqzone).setOnClickListener(this);
		root.findViewById(R.id.share_dialog_wechat).setOnClickListener(this);
		root.findViewById(R.id.share_dialog_wechatcircle).setOnClickListener(this);
		root.findViewById(R.id.pick_cancle).setOnClickListener(this);
	}

	/**
	 * Builds the dialog on first use when the one-argument constructor skipped it.
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		} else {
			createDialog(layoutId);
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform = null;
		Config.IsToastTip = false;
		String mShareText = text;
		com.umeng.socialize.media.UMImage mImage = image;
		// The pick_cancle view matches no case, so platform stays null and only the dismiss below
		// runs.
		switch (v.getId()) {
			case R.id.share_dialog_wechat:
				platform = SHARE_MEDIA.WEIXIN;
				break;
			case R.id.share_dialog_wechatcircle:
				platform = SHARE_MEDIA.WEIXIN_CIRCLE;
				break;
			case R.id.share_dialog_sina:
				platform = SHARE_MEDIA.SINA;
				// SINA gets the text plus a template string from resources, and no image.
				mShareText = mShareText.concat(context.getResources().getString(R.string.weibosdk_demo_share_webpage_template));
				mImage = null;
				break;
			case R.id.share_dialog_qq:
				platform = SHARE_MEDIA.QQ;
				break;
			case R.id.share_dialog_qqzone:
				platform = SHARE_MEDIA.QZONE;
				break;
		}

		// For an app that is not installed, isPlatformAvailable shows a toast and no share starts;
		// the dialog is still dismissed.
		if (platform != null && isPlatformAvailable(platform)) {
			// This cast throws ClassCastException unless the context is an Activity.
			new ShareAction((Activity) context)
				.setCallback(shareListener)
				.withTitle(title)
				.withText(mShareText)
				.withTargetUrl(targetUrl)
				.withMedia(mImage)
				.setPlatform(platform).share();
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * QQ和微信仅在安装APP后可用
	 * */
	private boolean isPlatformAvailable(SHARE_MEDIA platform) {
		// QQ and QZONE require SSO login support, and WEIXIN and WEIXIN_CIRCLE require the client
		// app. SINA is always allowed.
		if (SHARE_MEDIA.QQ.equals(platform) || SHARE_MEDIA.QZONE.equals(platform)) {
			Tencent instance = Tencent.createInstance("YOUR_QQ_APP_ID", context);
			if (!instance.isSupportSSOLogin((Activity) context)) {
				DialogUtils.showToast(context, R.string.qq_not_install_tips);
				return false;
			}
		} else if (SHARE_MEDIA.WEIXIN.equals(platform) || SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
			if (!WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID").isWXAppInstalled()) {
				DialogUtils.showToast(context, R.string.wx_not_install_tips);
				return false;
			}
		}
		return true;
	}

	/**
	 * A result or an error shows a toast; a cancel shows nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// 弹出toast提示分享成功
			DialogUtils.showToast(context, R.string.share_success);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			DialogUtils.showToast(context, R.string.share_failed);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

}
