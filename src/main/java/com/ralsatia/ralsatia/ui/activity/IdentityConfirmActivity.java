/*
 * Shows the user's driving-licence verification state from the cached account data and lets the
 * user pick, preview and upload a licence photo. initViews reads the "status" extra and the cached
 * licence entity, then updateStatus styles the screen for that status. Tapping the image opens
 * showPicDialog, whose buttons start a gallery pick or a camera screen; onActivityResult passes
 * the photo's Uri to startPhotoZoom, which stores the scaled bitmap in bitmap1. uploadPic posts
 * that bitmap as Base64 JPEG and, on success, refreshes the cached licence, status, back dialog
 * and views.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.AuthLicenseEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.network.NetworkUtils;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.FileUtils;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;
import com.ralsatia.ralsatia.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class IdentityConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView topBackView;
	private TextView topTitleView, topRightView, licenseStatusView, statusView,
			kefunoView, photoPromptView;
	private ImageView licenseView;
	private ImageView leftLineView, rightLineView;
	private LinearLayout topcontainerView;
	private RelativeLayout submitContainerView;
	private TextView submitView;
	private Dialog backTipsDialog;
	private int height = 300;
	/**
	 * The one photo picked for upload; it stays null until a pick succeeds, and it controls both
	 * the submit button's look and whether uploadPic sends anything.
	 */
	private Bitmap bitmap1;
	private LoadingDialog loadingView;
	private AuthLicenseEntity mAuthLicenseEntity;
	/**
	 * Replaced in initViews by the intent's "status" extra and after each successful upload by the
	 * server's status code, so the default only matters before initViews runs.
	 */
	private String status = "200";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_confirm);
		initViews();
	}

	private void initViews() {
		// status is read before getBackTipsDialog and updateStatus run, because both branch on it.
		status = getIntent().getStringExtra("status");
		mAuthLicenseEntity = AccountManager.getInstance().getUserInfo()
				.getAuthLicense();
		loadingView = new LoadingDialog(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		topRightView = (TextView) findViewById(R.id.top_title_right);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		topTitleView.setText("身份信息");
		topRightView.setText("提交");
		topBackView.setOnClickListener(this);

		licenseView = (ImageView) findViewById(R.id.identity_zhizhao);
		licenseStatusView = (TextView) findViewById(R.id.identity_status);
		photoPromptView = (TextView) findViewById(R.id.identity_photoprompt);
		statusView = (TextView) findViewById(R.id.identity_statusshort);
		leftLineView = (ImageView) findViewById(R.id.identity_leftline);
		rightLineView = (ImageView) findViewById(R.id.identity_rightline);
		topcontainerView = (LinearLayout) findViewById(R.id.identity_info_container);
		kefunoView = (TextView) findViewById(R.id.kefu_no);
		submitContainerView = (RelativeLayout) findViewById(R.id.identity_submit_container);
		submitView = (TextView) findViewById(R.id.identity_submit);

		licenseView.setOnClickListener(this);
		kefunoView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		backTipsDialog = getBackTipsDialog();
		updateStatus();
	}

	/**
	 * Builds a confirm dialog only for status "200" or "202", with a message chosen per status;
	 * any other status returns null, so onBackPressed leaves the screen directly. The dialog
	 * captures the status at build time, so it must be rebuilt whenever status changes, as
	 * doSuccess does.
	 */
	private Dialog getBackTipsDialog() {
		AlertDialog Dialog = null;
		if ("200".equals(status) || "202".equals(status)) {
			Dialog = new AlertDialog.Builder(this)
					.setMessage(
							"200".equals(status) ? "您还没有进行身份认证，确定放弃吗？"
									: "当前认证审核状态未通过，确定放弃认证吗？")
					.setCancelable(false)
					.setPositiveButton("继续认证", null)
					.setNegativeButton("我放弃了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
		}
		return Dialog;
	}

	private void updateStatus() {
		// updateSubmitButton runs first so that the 201 and 299 branches below can hide the photo
		// prompt it may have just shown.
		updateSubmitButton();
		// The stored licence image is loaded only when a status other than "200" is set and a URL
		// exists; a failed load falls back to the built-in licence drawable.
		if(!status.equals("200") && mAuthLicenseEntity!=null && !TextUtils.isEmpty(mAuthLicenseEntity.getLicenseImage())){
			Glide.with(this).load(mAuthLicenseEntity.getLicenseImage()).error(R.drawable.zhizhao).into(licenseView);
		}
		
		licenseStatusView.setText(mAuthLicenseEntity.getLicenseAuthError());
		statusView.setText(mAuthLicenseEntity.getAuthErrorMessage());

		// Only these four codes restyle the screen. For "201" and "299" the image is disabled and
		// the submit area is hidden, so no new photo can be picked. Any other code keeps the
		// layout's default colours.
		if (status.equals("200")) {
			licenseStatusView.setTextColor(getResources().getColor(
					R.color.gray_prompt));
			statusView.setTextColor(getResources()
					.getColor(R.color.blue_main));
		} else if (status.equals("201")) {
			licenseView.setEnabled(false);
			submitContainerView.setVisibility(View.GONE);
			photoPromptView.setVisibility(View.INVISIBLE);
			licenseStatusView.setTextColor(getResources().getColor(
					R.color.blue_login));
			statusView.setTextColor(getResources().getColor(
					R.color.blue_login));
		} else if (status.equals("202")) {
			licenseStatusView.setTextColor(getResources().getColor(
					R.color.red_confirm_failure));
			statusView.setTextColor(getResources().getColor(
					R.color.red_confirm_failure));
		}else if(status.equals("299")){
			licenseView.setEnabled(false);
			submitContainerView.setVisibility(View.GONE);
			photoPromptView.setVisibility(View.INVISIBLE);
			licenseStatusView.setTextColor(getResources().getColor(
					R.color.blue_main));
			statusView.setTextColor(getResources().getColor(
					R.color.blue_main));
		}
	}

	/**
	 * Only the background changes, and the submit view stays clickable. A tap with no photo is
	 * caught by uploadPic, which shows a toast.
	 */
	private void updateSubmitButton() {
		if (bitmap1 == null) {
			photoPromptView.setVisibility(View.VISIBLE);
			submitView.setBackgroundResource(R.drawable.login_button_disable);
		} else {
			photoPromptView.setVisibility(View.INVISIBLE);
			submitView.setBackgroundResource(R.drawable.login_button);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			// The top back arrow goes through onBackPressed, so it gets the same confirm dialog as
			// the system back key.
			onBackPressed();
			break;

		case R.id.identity_submit:
			uploadPic();
			break;
		case R.id.identity_zhizhao:
			showPicDialog(2);
			break;
		case R.id.kefu_no:
			CommonUtils.showCallDialog(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 3 are gallery picks (pickType*2-1) and codes 2 and 4 are camera shots
		// (pickType*2). This screen only calls showPicDialog(2), so it gets codes 3 and 4.
		switch (requestCode) {
		case 1:
			// A cancelled gallery pick returns null data, so nothing changes and any earlier photo
			// is kept.
			if (data != null) {
				startPhotoZoom(data.getData(), requestCode);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Both camera codes read the photo back from the camera's temp file.
				File temp = FileUtils.getTempFile();
				startPhotoZoom(Uri.fromFile(temp), requestCode);
			}
			break;
		case 3:
			if (data != null) {
				startPhotoZoom(data.getData(), requestCode);
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				File temp = FileUtils.getTempFile();
				startPhotoZoom(Uri.fromFile(temp), requestCode);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri, int requestCode) {
		try {
			// The old bitmap's memory is freed before the new photo is decoded.
			if (bitmap1 != null) {
				bitmap1.recycle();
			}
			// The photo is decoded from the Uri and reduced with bounds of 800 and 400. If reduce
			// returns null, bitmap1 stays null, the preview keeps its old image and the submit
			// button is not updated.
			bitmap1 = ImageUtils.reduce(MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri), 800, 400, true);
			if (bitmap1 != null) {
				Drawable drawable = new BitmapDrawable(bitmap1);
				licenseView.setImageDrawable(drawable);
				updateSubmitButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (backTipsDialog != null) {
			backTipsDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	private void uploadPic() {
		// With no network the method returns at once, before the photo check, and shows no message
		// from this class.
		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}
		if (bitmap1 == null) {
			// The toast text depends on whether status is "202" (re-upload) or not (first upload).
			DialogToastUtils.showToast(IdentityConfirmActivity.this,
					status.equals("202") ? "请重新上传驾驶主页" : "请上传驾驶证主页");
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The photo is sent as a JPEG at quality 100 and encoded with Base64.DEFAULT, which breaks
		// the text into lines.
		bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String picStr1 = Base64
				.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("licenseImage", picStr1);
		params.put("userID", AccountManager.getInstance().getUserId());
		HttpRequestManager.postRequest("https://carshare.example/api/account/info", params,
				new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class) {
					@Override
					public void doSuccess(UserInfoEntity entity) {
						// The returned licence replaces the cached one, and the field is re-read
						// from the cache so the screen and AccountManager hold the same object.
						AccountManager.getInstance().getUserInfo()
								.setAuthLicense(entity.getUser().getAuthLicense());
						mAuthLicenseEntity = AccountManager.getInstance()
								.getUserInfo().getAuthLicense();
						// The new server status drives the next steps: the back dialog is rebuilt,
						// and updateStatus may lock the screen if the code is "201" or "299".
						status = mAuthLicenseEntity.getStatusCode();
						backTipsDialog = getBackTipsDialog();
						updateStatus();
						DialogToastUtils.showToast(
								IdentityConfirmActivity.this, "修改信息成功");
					}

					@Override
					public void doFailure(String msg) {
						DialogToastUtils.showToast(IdentityConfirmActivity.this, msg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}

	/**
	 * Shows a full-width bottom sheet with gallery, camera and cancel buttons. pickType sets the
	 * request codes: for 2, gallery uses 3 and camera uses 4.
	 */
	private void showPicDialog(final int pickType) {
		View picDialog = getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(picDialog,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// A y offset equal to the display height pushes the window to the bottom edge, and the
		// attributes take effect through onWindowAttributesChanged.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);

		final Button galleryButton = (Button) picDialog
				.findViewById(R.id.pick_gallery);
		final Button cameraButton = (Button) picDialog
				.findViewById(R.id.pick_camera);
		final Button cancleButton = (Button) picDialog
				.findViewById(R.id.pick_cancle);

		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, pickType * 2 - 1);
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(IdentityConfirmActivity.this,
						PassportCameraActivity.class);
				// The camera screen reports back through the result code, and onActivityResult
				// then reads the shot from FileUtils' temp file.
				startActivityForResult(intent, pickType * 2);

			}
		});

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
