/*
 * Shows the user's profile as a list of rows built from the cached user, and each row's activate
 * decides what a tap does: open the nickname screen, open an option picker, or show the avatar
 * dialog. The avatar path runs showPhotoDialog, then onActivityResult with request code 1
 * (gallery) or 2 (camera), then startCrop, then request code 3 into handleCropResult and
 * uploadPortrait, which posts the image as Base64. loadItems rebuilds the list from CacheManager
 * on every start, after a user refresh succeeds and after an upload succeeds, so edits saved on
 * other screens appear on return.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.ProfileAdapter;
import com.ralsatia.ralsatia.bean.OrderStatus;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.Base64Utils;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心的主界面
 */
public class Act_Profile extends BaseActivity {
	
	/**
	 * Option labels indexed by the user's business and job values. onCreate fills them before any
	 * row is built, because the trade and occupation summaries read them.
	 */
	public static String[] tradeOptions;
	public static String[] occupationOptions;
	
	/**
	 * Snapshot of the cached user, replaced by each loadItems. The row callbacks read this field
	 * when they run, not the value it had when the row was built.
	 */
	UserInfoEntity.User user;
	/**
	 * Rows in display order. The item-click handler indexes this list with the clicked position,
	 * so it must match what the adapter was given.
	 */
	private List<OrderStatus> items;
	private ListView listView;
	private TextView titleView;
	/**
	 * Request code for the nickname screen. It differs from codes 1, 2 and 3 used by the avatar
	 * flow, so onActivityResult falls to its default branch for it.
	 */
	private static final int REQUEST_CODE_NICKNAME = 10_001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		// Loaded before initViews and onRetry, because building the rows reads these arrays.
		tradeOptions = getResources().getStringArray(R.array.trade);
		occupationOptions = getResources().getStringArray(R.array.occupation);
		initViews();
		// Starts a refresh of the cached user. The list first shows whatever is already cached and
		// is rebuilt when the refresh succeeds.
		onRetry();
	}

	@Override
	protected void onStart() {
		// Rebuilds the rows from the cache on every start, which is how values saved by the
		// nickname and option screens show up after returning.
		loadItems();
		super.onStart();
	}
	
	private void onRetry() {
		CacheManager.getInstance().refreshUserInfo(this, new CacheManager.Callback() {

			@Override
			public void onSuccess() {
				loadItems();
			}

			// A failed refresh changes nothing, so the rows keep showing the previously cached
			// user.
			@Override
			public void onFailure() {

			}

		});
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText(R.string.title_person_center);
		listView = (ListView) findViewById(R.id.lv_profile);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only ProfileItem rows react. Rows whose activate is empty ignore the tap.
				if (items.get(position) instanceof ProfileItem) {
					((ProfileItem) items.get(position)).activate();
				}

			}

		});
	}

	/**
	 * Entered from onStart, the refresh callback and the upload callback. Each call replaces both
	 * user and items and sets a new adapter.
	 */
	private synchronized void loadItems() {
		user = CacheManager.getInstance().getUserOrDefault();
		items = new ArrayList<>();
		items.add(new ProfileItem() {
			@Override
			public CharSequence getSummary() {
				return null;
			}

			@Override
			public String getSubtitle() {
				// The avatar row passes the portrait string through getSubtitle. With no user or
				// an empty portrait it passes the literal "default" instead.
				return user != null && !TextUtils.isEmpty(user.getPortrait()) ? user.getPortrait() : "default";
			}

			@Override
			public String getLabel() {
				return getString(R.string.avatar);
			}

			@Override
			public int getCode() {
				return 0;
			}

			@Override
			public void activate() {
				showPhotoDialog();
			}

		});
		items.add(new ProfileItem() {
			@Override
			public CharSequence getSummary() {
				CharSequence sub;
				if (user == null) {
					sub = null;
				} else {
					// An empty nickname shows the please-input prompt in gray, and a set nickname
					// shows in black.
					sub = new SpannableStringBuilder(
							!TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : getString(R.string.please_input));
					((SpannableStringBuilder) sub).setSpan(
							new ForegroundColorSpan(getResources().getColor(
									!TextUtils.isEmpty(user.getNickname()) ? R.color.black : R.color.gray_new_version2)),
							0, sub.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sub;
			}

			@Override
			public void activate() {
				if (user != null) {
					Intent intent = new Intent(Act_Profile.this, Act_Profile_ModifyNic.class);
					intent.putExtra(Act_Profile_ModifyNic.EXTRA_NICKNAME, user.getNickname());
					// Started for a result, although onStart rebuilds the list anyway when this
					// screen comes back.
					startActivityForResult(intent, REQUEST_CODE_NICKNAME);
				}
			}

			@Override
			public String getLabel() {
				return getString(R.string.nickname);
			}

			@Override
			public int getCode() {
				return 0;
			}

		});
		items.add(new ProfileItem() {
			@Override
			public CharSequence getSummary() {
				CharSequence ret;
				if (user == null) {
					ret = null;
				} else {
					String phone = user.getMobile();
					// Only 11-character values are masked. The prefix length is 11 minus the 8
					// characters after index 3, which is 3, so "abcdefghijk" becomes
					// "abc****hijk". Other lengths show unmasked.
					if (phone != null && phone.length() == 11) {
						phone = phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
					}
					ret = new SpannableStringBuilder(phone);
					((SpannableStringBuilder) ret).setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, ret.length(),
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return ret;
			}

			@Override
			public void activate() {
			}

			@Override
			public String getLabel() {
				return getString(R.string.phone);
			}

			@Override
			public boolean isClickable() {
				return false;
			}

			@Override
			public int getCode() {
				return 1;
			}
		});
		// This row has no label, no summary and no action; only its getCode value of 2 sets it
		// apart from the other rows.
		items.add(new ProfileItem() {
			@Override
			public CharSequence getSummary() {
				return null;
			}

			@Override
			public void activate() {
			}

			@Override
			public String getLabel() {
				return null;
			}

			@Override
			public int getCode() {
				return 2;
			}

		});
		items.add(new ProfileItem() {
			@Override
			public CharSequence getSummary() {
				CharSequence sub;
				if (user == null) {
					sub = null;
				} else {
					int trade = user.getBusiness();
					// Values past the end clamp to the last label, so a business of 9 with 5
					// labels shows label 4. A negative value shows the select prompt in gray.
					if (trade >= tradeOptions.length) {
						trade = tradeOptions.length - 1;
					}
					String content = trade < 0 ? getString(R.string.person_center_select) : tradeOptions[trade];
					sub = new SpannableStringBuilder(content);
					((SpannableStringBuilder) sub).setSpan(
							new ForegroundColorSpan(getResources().getColor(trade < 0 ? R.color.gray_new_version2 : R.color.black)), 0,
							sub.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sub;
			}

			@Override
			public void activate() {
				if (user != null) {
					Intent intent = new Intent(Act_Profile.this, Act_Profile_ModifyInfo.class);
					// "from" 3 makes Act_Profile_ModifyInfo list trades, and "index" is the
					// position it preselects. That screen posts the chosen position plus one.
					intent.putExtra("from", 3);
					intent.putExtra("index", user.getBusiness());
					startActivity(intent);
				}
			}

			@Override
			public String getLabel() {
				return getString(R.string.trade);
			}

			@Override
			public int getCode() {
				return 0;
			}

		});

		items.add(new ProfileItem() {
			@Override
			public CharSequence getSummary() {
				CharSequence sub;
				if (user == null) {
					sub = null;
				} else {
					int job = user.getJob();
					// Same clamping as trade: a value that is too large uses the last occupation
					// label, and a negative one shows the select prompt.
					if (job >= occupationOptions.length) {
						job = occupationOptions.length - 1;
					}
					String content = job < 0 ? getString(R.string.person_center_select) : occupationOptions[job];
					sub = new SpannableStringBuilder(content);
					((SpannableStringBuilder) sub).setSpan(
							new ForegroundColorSpan(getResources().getColor(job < 0 ? R.color.gray_new_version2 : R.color.black)), 0,
							sub.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return sub;
			}

			@Override
			public void activate() {
				if (user != null) {
					Intent intent = new Intent(Act_Profile.this, Act_Profile_ModifyInfo.class);
					// "from" 2 makes Act_Profile_ModifyInfo list occupations.
					intent.putExtra("from", 2);
					intent.putExtra("index", user.getJob());
					startActivity(intent);
				}
			}

			@Override
			public String getLabel() {
				return getString(R.string.occupation);
			}

			@Override
			public int getCode() {
				return 1;
			}

		});

		bindAdapter();
	}

	private void bindAdapter() {
		// A new adapter on every rebuild keeps the displayed rows and the click positions in step
		// with items.
		ProfileAdapter adapter = new ProfileAdapter(this);
		adapter.addAll(items);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, crops and captures are ignored, leaving the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:// 从相册选取
					Uri uri = data.getData();
					// A gallery pick carries the chosen image's Uri in the result intent.
					startCrop(uri);
					break;
				case 2:// 照相
					// The camera was told to write to the temp file, so the photo is read back
					// from that same file rather than from the result intent.
					Uri camra_uri = Uri.fromFile(FileUtils.getTempFile());
					startCrop(camra_uri);
					break;
				case 3://从系统裁剪程序取回的图片
					// The crop result carries the bitmap inline because startCrop asks for
					// return-data.
					if (data != null) {
						handleCropResult(data);
					}
					break;
				default:
					break;
			}
		}
	}

	public void startCrop(Uri uri) {
		// Asks an external crop activity for a square 240 by 240 image, returned inline as the
		// "data" extra. Its result comes back as request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	
	private void handleCropResult(Intent result) {
		Bundle extras = result.getExtras();
		if (extras != null) {
			Bitmap bmp = extras.getParcelable("data");
			if (bmp != null) {
				BitmapDrawable drawable = new BitmapDrawable(bmp);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				} catch (OutOfMemoryError e) {

				}
				// Upload only starts when the crop returned a bitmap. uploadPortrait reads the
				// same extra from the intent again.
				uploadPortrait(result);
			}
		}
	}
	
	/**
	 * 上传头像
	 * 
	 */
	private void uploadPortrait(Intent data) {
		if (data != null) {
			byte[] bt = null;
			{
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					BitmapDrawable drawable = new BitmapDrawable(photo);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
						bt = baos.toByteArray();
						// The bitmap is encoded as PNG at quality 100, then as chunked Base64
						// text, and posted as "portrait" together with the cached user ID.
						String portrait = new String(Base64Utils.encodeChunked(bt));
						HashMap<String, String> params = new HashMap<>();
						params.put("userID", CacheManager.getInstance().getUserID());
						params.put("portrait", portrait);
						// No progress dialog is supplied. An OutOfMemoryError while encoding ends
						// the attempt without any message.
						NetworkClient.post("https://app.api.ralsatia.com/account/info", params, new ApiCallback<UserInfoEntity>(UserInfoEntity.class) {

							@Override
							public void onEntity(UserInfoEntity result) {
								if (result != null) {
									// A null entity still triggers the rebuild and the success
									// toast; only a non-null entity is cached.
									CacheManager.getInstance().saveUserInfo(result);
								}
								loadItems();
								DialogUtils.showToast(Act_Profile.this, R.string.toast_chage_profile_success);
							}

							@Override
							public Dialog getDialog() {

								return null;
							}

							@Override
							public void onError(int errorNo, String strMsg) {
								// On error only the server message is shown, and the list keeps
								// the old avatar.
								DialogUtils.showToast(Act_Profile.this, strMsg);
							}

						});
					} catch (OutOfMemoryError e) {
					}

				}
			}
		} else {
			// 未选择图片
			DialogUtils.showToast(this, R.string.toast_picture_not_exist);

		}

	}
	
	/**
	 * 显示选择头像弹窗
	 */
	final void showPhotoDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View v = inflater.inflate(R.layout.photo_choose_dialog, null);
		// A full-width dialog placed at the screen height so that it sits at the bottom. Touching
		// outside it dismisses it.
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		Button btn_gallery = (Button) v.findViewById(R.id.pick_gallery);
		Button btn_camra = (Button) v.findViewById(R.id.pick_camera);
		Button btn_cancle = (Button) v.findViewById(R.id.pick_cancle);
		btn_gallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Each button dismisses the dialog before launching. Request codes 1 and 2 pick
				// the branch in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		btn_camra.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to the temp file that onActivityResult reads back for request
				// code 2.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getTempFile()));
				startActivityForResult(intent, 2);
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Base for every row. By default a row is inactive, clickable and has no subtitle. Each row
	 * supplies its summary and tap action, along with getLabel and getCode, which this class
	 * leaves to each row.
	 */
	public abstract class ProfileItem implements OrderStatus {
		@Override
		public boolean isActive() {
			return false;
		}

		public boolean isClickable() {
			return true;
		}

		public String getSubtitle() {
			return null;
		}

		public abstract CharSequence getSummary();

		public abstract void activate();

	}
}
