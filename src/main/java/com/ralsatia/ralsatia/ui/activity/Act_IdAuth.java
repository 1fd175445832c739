/*
 * Runs the identity verification screen: three photo slots are filled by the camera and uploaded
 * with the user ID as a multipart post. State comes from the cached user's AuthLicense.
 * refreshState binds its imageInfos to the slot views, status text and exit dialog, while
 * updateSubmitButton decides whether submitting is allowed. Tapping a slot goes either straight to
 * the camera or to Act_IdDefault, whose take-picture result leads back to the camera with that
 * slot's request code. Captured files are re-encoded as JPEG in place, and finish clears the
 * cached files when storage is mounted.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.AuthLicenseEntity;
import com.ralsatia.ralsatia.bean.IdAuthImageInfo;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.IdAuthImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Act_IdAuth extends BaseActivity implements View.OnClickListener {
	/**
	 * Photo request codes are this value plus the slot index, so 10001, 10002 and 10003 map to
	 * slots 0, 1 and 2 in onActivityResult.
	 */
	public static final int REQUEST_CODE_FIRST_IMAGE = 10001;
	/**
	 * Used for every launch of Act_IdDefault; its result carries the slot back under
	 * ID_IMAGE_INFO_KEY.
	 */
	public static final int REQUEST_CODE_REVIEW_IMAGE = 11001;
	public static final String ID_IMAGE_INFO_KEY = "key_id_image_info";
	/**
	 * Boolean extra: a new user gets a skip link instead of back, and is sent to the main screen
	 * when this screen finishes.
	 */
	public static final String NEW_USER_KEY = "key_new_user";
	private TextView submitButton;
	private View warnView, backView;
	private ArrayList<IdAuthImageView> imageViews;
	private TextView titleView, rightTitleView, statusView, statusDescView;
	private LoadingDialog loadingDialog;
	private AlertDialog submitDialog, exitDialog;
	private AuthLicenseEntity authLicense;
	/**
	 * Null until the first refreshState; position i lines up with imageViews and with the request
	 * code offset i.
	 */
	private ArrayList<IdAuthImageInfo> imageInfos;
	private boolean newUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_identity);
		newUser = getIntent().getBooleanExtra(NEW_USER_KEY, false);
		// Views must be bound before refreshState, which writes into them.
		onRetry();
		refreshState(true);
		// onSuccess2 below applies the state again with force set to false.
		CacheManager.getInstance().refreshUserInfo(this, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Only refetches user info; newUser is not re-read from the new intent.
        CacheManager.getInstance().refreshUserInfo(this, this);
	}

	private void onRetry() {
		loadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_submit));
		titleView = (TextView) findViewById(R.id.top_title_title);
		backView = findViewById(R.id.top_title_back);
		rightTitleView = (TextView) findViewById(R.id.top_title_right);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.skip));
		spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_new_version2)), 0, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.title_listitem_vice_13sp)), 0, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rightTitleView.setText(spanBuilder);
		backView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		// For new users back is hidden and skip is shown; otherwise skip keeps its layout
		// visibility.
		if (newUser) {
			backView.setVisibility(View.INVISIBLE);
			rightTitleView.setVisibility(View.VISIBLE);
		}
		titleView.setText(R.string.title_identify_confirm);
		// Order matters: position i must be the view for slot i, since refreshState and loadImage
		// index both lists the same way.
		imageViews = new ArrayList<IdAuthImageView>();
		imageViews.add((IdAuthImageView) findViewById(R.id.img_license));
		imageViews.add((IdAuthImageView) findViewById(R.id.img_id));
		imageViews.add((IdAuthImageView) findViewById(R.id.img_id_hand));
        submitButton = (TextView) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.tv_status);
		statusDescView = (TextView) findViewById(R.id.tv_status_description);
		warnView = findViewById(R.id.tv_warn);
	}

	/** 提交确认弹窗 */
	private AlertDialog createSubmitDialog() {
		return new AlertDialog.Builder(this)
				.setMessage(R.string.tips_submit_identify)
				.setNegativeButton(R.string.tips_btn_think_more, null)
				.setPositiveButton(R.string.tips_btn_insure_submit, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Paths are read when the user confirms; submitIdentity drops any that are
						// empty.
						submitIdentity(imageInfos.get(0).getNewImgPath(), imageInfos.get(1).getNewImgPath(), imageInfos.get(2).getNewImgPath());
					}
				}).create();
	}

	private AlertDialog createExitDialog() {
		return new AlertDialog.Builder(this)
				.setCancelable(false)
				.setPositiveButton(R.string.tips_btn_confirm_continue, null)
				.setNegativeButton(R.string.tips_btn_quit, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}

	/** 刷新Activity */
	private void refreshState(boolean force) {
		// The previous imageInfos, null on the first call, go to updateImageInfos with force
		// before the license's list replaces the field.
		authLicense = CacheManager.getInstance().getUserOrDefault().getAuthLicense();
		authLicense.updateImageInfos(imageInfos, force);
		imageInfos = authLicense.getIdAuthImageInfos();
		// Slot i is bound to view i, so the list must hold at most three entries or imageViews.get
		// fails.
		for (int i = 0; i < imageInfos.size(); i++) {
			imageViews.get(i).setInfo(imageInfos.get(i));
			imageViews.get(i).setOnClickListener(imageClickListener);
		}
        // Cleared first because updateSubmitButton only ever enables the button and never disables
        // it.
        submitButton.setEnabled(false);
        updateSubmitButton();
		exitDialog = createExitDialog();
        // Unconfirmed shows black, passed or confirming shows blue, and any other state shows red.
        statusView.setTextColor(getResources().getColor(authLicense.isAuthUnconfirmed() ?
            R.color.black : authLicense.isAuthPassed() || authLicense.isAuthConfirming() ? R.color.blue_login : R.color.red_drak_version2));
        statusView.setText(authLicense.getTipText(this));
        String authErrorMessage = authLicense.getAuthErrorMessage();
        if (!TextUtils.isEmpty(authErrorMessage)) {
            statusDescView.setVisibility(View.VISIBLE);
            statusDescView.setText(authErrorMessage);
        } else {
			statusDescView.setVisibility(View.GONE);
		}
	}

	/** 拍照成功之后加载图片，并压缩、回收 */
	private void loadImage(int index) {
		IdAuthImageInfo info = imageInfos.get(index);
		String imgPath =  Environment.getExternalStorageDirectory() + info.getRouteName();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, halving the memory needed to decode a
			// full camera photo.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
			// The camera file is replaced with the re-encoded JPEG once that is fully written.
			saveBitmap(bitmap, imgPath);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the camera file stays as captured.
			DialogUtils.showToast(this, R.string.tips_out_of_memory);
		}
		// Runs even after a failed decode, so the slot points at whatever file is on disk.
		imageViews.get(index).setNewImg(imgPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results carry no image data; the photo is in the EXTRA_OUTPUT file chosen in
		// takePhoto.
		switch (requestCode) {
			case REQUEST_CODE_FIRST_IMAGE:
				if (resultCode == RESULT_OK) {
					loadImage(0);
					updateSubmitButton();
				}
				break;
			case REQUEST_CODE_FIRST_IMAGE + 1:
				if (resultCode == RESULT_OK) {
					loadImage(1);
					updateSubmitButton();
				}
				break;
			case REQUEST_CODE_FIRST_IMAGE + 2:
				if (resultCode == RESULT_OK) {
					loadImage(2);
					updateSubmitButton();
				}
				break;
			case REQUEST_CODE_REVIEW_IMAGE:
				// The returned intent is the one Act_IdDefault was started with, so its info names
				// the slot. A fresh route name is made before the camera is relaunched for that
				// slot.
				if (resultCode == RESULT_OK && data != null &&	data.getSerializableExtra(ID_IMAGE_INFO_KEY) instanceof IdAuthImageInfo) {
					IdAuthImageInfo info = imageInfos.get(((IdAuthImageInfo) data.getSerializableExtra(ID_IMAGE_INFO_KEY)).getIndex());
					info.refreshRouteName();
					takePhoto(REQUEST_CODE_FIRST_IMAGE + info.getIndex(), info.getRouteName());
				}
				break;
		}
	}

	/** 旋转图片 */
	@SuppressWarnings("unused")
	private void rotateAndSave(Bitmap bitmap, String path) {
		if (bitmap.getWidth() > bitmap.getHeight()) {
			return;
		}
		Matrix m = new Matrix();
		m.setRotate(90, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		Bitmap rotatedBitmap;
		try {
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return;
		}
		saveBitmap(rotatedBitmap, path);
	}

	private void saveBitmap(Bitmap bitmap, String path) {
		// A null bitmap, as from a failed decode, leaves the file untouched.
		if (bitmap != null) {
		    /*压缩*/
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encoded to JPEG at quality 75 in memory first, so the bytes are ready before any
			// file is opened.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			byte[] byteArray = baos.toByteArray();

			File file = new File(path);
			// Writing to path + ".tmp" and then renaming keeps the original file whole if writing
			// fails partway.
			File tmpFile = new File(path + ".tmp");
			boolean written = false;
			FileOutputStream fileOutputStream = null;
			OutputStream outputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(tmpFile, false);
                outputStream = fileOutputStream;
				bufferedOutputStream = new BufferedOutputStream(outputStream);
				bufferedOutputStream.write(byteArray);
				bufferedOutputStream.flush();
				written = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The bitmap is recycled whatever happens, so callers must not use it after this
				// call.
				bitmap.recycle();
				try {
					if (outputStream != null) {
						fileOutputStream.close();
					}
					if (bufferedOutputStream != null) {
						bufferedOutputStream.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.gc();
			}
			// If writing failed or the rename did not succeed, the temp file is removed and the
			// original stays.
			if (!written || !tmpFile.renameTo(file)) {
				tmpFile.delete();
			}
		}
	}

	@Override
	public void finish() {
		// Skip, quit and the success dialog all go through here, so a new user lands on the main
		// screen from each of them.
		if(newUser) {
			Navigator.startMainWithFlag(this, "PersonCenterActivityByMainActivity", null);
		}
		// 删除本地缓存图片
		if (CommonUtils.isStorageMounted()) {
			// Skipped entirely when storage is not mounted; each info is given the storage root to
			// resolve its files.
			for (IdAuthImageInfo info : imageInfos) {
				info.deleteCachedFiles(Environment.getExternalStorageDirectory().getPath());
			}
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_title_back:
				onBackPressed();
				break;
			case R.id.btn_submit:
				showSubmitDialog();
				break;
			// Skip goes straight to finish and never shows the exit dialog.
			case R.id.top_title_right:
				finish();
				break;
		}
	}

	private void takePhoto(int index, String routeName) {
		// Without mounted storage nothing launches, so no result arrives and the slot stays as it
		// was.
		if (CommonUtils.isStorageMounted()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), routeName)));
			// The request code is the offset passed in, e.g. 10001 + 2 = 10003 for the third slot.
			startActivityForResult(intent, index);
		}
	}

    /** 监听图片点击，查看详情或拍照 */
    private IdAuthImageView.AuthImageClickListener imageClickListener = new IdAuthImageView.AuthImageClickListener() {
        // Retry and preview both open the viewer; its take-picture result restarts the camera in
        // onActivityResult.
        @Override
        public void onRetry(IdAuthImageInfo info) {
            Intent intent = new Intent(Act_IdAuth.this, Act_IdDefault.class);
            intent.putExtra(ID_IMAGE_INFO_KEY, info);
            startActivityForResult(intent, REQUEST_CODE_REVIEW_IMAGE);
        }

        @Override
        public void onPreview(IdAuthImageInfo info) {
            Intent intent = new Intent(Act_IdAuth.this, Act_IdDefault.class);
            intent.putExtra(ID_IMAGE_INFO_KEY, info);
            startActivityForResult(intent, REQUEST_CODE_REVIEW_IMAGE);
        }

        @Override
        public void onCamera(IdAuthImageInfo info) {
            // A slot with a new photo opens the viewer first; an empty slot goes straight to the
            // camera with a fresh route name.
            if (info.hasNewImage()) {
                Intent intent = new Intent(Act_IdAuth.this, Act_IdDefault.class);
                intent.putExtra(ID_IMAGE_INFO_KEY, info);
                startActivityForResult(intent, REQUEST_CODE_REVIEW_IMAGE);
            } else {
                info.refreshRouteName();
                takePhoto(REQUEST_CODE_FIRST_IMAGE +
                        info.getIndex(), info.getRouteName());
            }
        }
    };

	@Override
	public void onBackPressed() {
		if(exitDialog == null) {
			exitDialog = createExitDialog();
		}
		// Unconfirmed and failed states ask before leaving, and any other state leaves at once.
		// One dialog serves both prompts, so its message is reset each time.
		if (authLicense.isAuthUnconfirmed()) {
			exitDialog.setMessage(getString(R.string.tips_exit_by_identify));
			if (!exitDialog.isShowing()) {
				exitDialog.show();
			}
		} else if (authLicense.isAuthFailed()) {
			exitDialog.setMessage(getString(R.string.tips_exit_by_identify_fail));
			if (!exitDialog.isShowing()) {
				exitDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void showSubmitDialog() {
		if (submitDialog == null) {
			submitDialog = createSubmitDialog();
		}
		if (!submitDialog.isShowing()) {
			submitDialog.show();
		}
	}

	private void submitIdentity(String licenseImage, String idImage, String idHandImage) {
		HashMap<String, File> fileMap = new HashMap<String, File>();
		// Slots whose path is empty are left out of the upload.
		if (!TextUtils.isEmpty(licenseImage)) {
			fileMap.put("licenseImage", new File(licenseImage));
		}
		if (!TextUtils.isEmpty(idImage)) {
			fileMap.put("idImage", new File(idImage));
		}
		if (!TextUtils.isEmpty(idHandImage)) {
			fileMap.put("idHandImage", new File(idHandImage));
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userID", CacheManager.getInstance().getUserID());
		NetworkClient.postWithFiles("https://api.rental.example/account/info", map, fileMap,
				new ApiCallback<UserInfoEntity>(UserInfoEntity.class) {
					@Override
					public Dialog getDialog() {
						return loadingDialog;
					}

					@Override
					public void onError(int statusCode, String errCode) {
						DialogUtils.showToast(Act_IdAuth.this, errCode);
					}

					@Override
					public void onEntity(UserInfoEntity entity) {
						// The server's license replaces the cached one before the refresh, so the
						// status and slots show the new state.
						CacheManager.getInstance().getUserOrDefault().setAuthLicense(entity.getUser().getAuthLicense());
                        refreshState(true);
						new AlertDialog.Builder(Act_IdAuth.this)
								.setMessage(R.string.tips_submit_identify_succsess)
								.setPositiveButton(R.string.tips_btn_good, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only new users leave here; others stay and see the
										// refreshed status.
										if(newUser) {
											finish();
										}
									}
								})
								.create().show();
					}
				});
		// Called as soon as postWithFiles returns, whatever the request's outcome.
		SendGPSService.start(this, "3");
	}

    private void updateSubmitButton() {
        // 认证可提交状态
        if (authLicense.isAuthConfirming()) {
            submitButton.setVisibility(View.GONE);
            warnView.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            warnView.setVisibility(View.VISIBLE);
            submitButton.setText(authLicense.isAuthUnconfirmed() ? R.string.submit_identify : R.string.resubmit_identify);
            if(imageInfos != null) {
                // A user who has already passed can resubmit once any single slot has a new photo.
                if (authLicense.isAuthPassed()) {
                    for (int i = 0; i < imageInfos.size(); i++) {
                        IdAuthImageInfo info = imageInfos.get(i);
                        if (info.hasNewImage()) {
                            submitButton.setEnabled(true);
                            break;
                        }
                    }
                } else {
                    // Otherwise every slot must hold a new or accepted photo: two accepted plus
                    // one new gives count 3 and enables submit, while two of three leaves it
                    // disabled.
                    int count = 0;
                    for (int i = 0; i < imageInfos.size(); i++) {
                        IdAuthImageInfo info = imageInfos.get(i);
                        if (info.hasNewImage() || info.isSuccess()) {
                            count++;
                        }
                    }
                    if (count == 3) {
                        submitButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
	public void onSuccess() {
        super.onSuccess();
        // Reapplies the cached state after the base success handling, with force false instead of
        // the true used in onCreate and after a submission.
        refreshState(false);
	}
}
