/*
 * Singleton that resolves drawables and colors by resource name, either from a skin APK in the
 * external storage skin folder or from the app's own resources. init or loadSkin must run before
 * any lookup, since both set the application context and reset to app resources. loadSkin then
 * tries to load the APK into a separate Resources object. Lookups search the skin package first
 * and fall back to the app package when the name is absent.
 */
package com.ralsatia.ralsatia.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class SkinManager {
	private String skinPath;
	private Context context;
	private Resources skinResources;
	private String skinPackageName;
	/**
	 * Built once, when the class loads, from the external storage root followed by
	 * ralsatia/leacarx/skin.
	 */
	public static final String skinDir = Environment
			.getExternalStorageDirectory() + File.separator + "ralsatia/leacarx"
			+ "/skin";
	private static final String RES_TYPE_DRAWABLE = "drawable";
	private static final String RES_TYPE_COLOR = "color";
	private static final String TAG = "SkinManager";

	/**
	 * 从SD卡获取皮肤存放的文件夹
	 */
	public static File getSkinDir() {
		File dir = new File(skinDir);
		// Creates the folder tree on first use.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private SkinManager() {

	}

	private static SkinManager instance;

	/**
	 * 单例模式
	 */
	public static SkinManager getInstance() {
		if (null == instance) {
			synchronized (SkinManager.class) {
				if (null == instance) {
					instance = new SkinManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to an Activity.
		this.context = context.getApplicationContext();
		resetToAppResources();
	}

	/**
	 * 外部传入皮肤包文件名
	 * 
	 * @param pakageName
	 *            例：leacarx-skin-shiyunagdonglv.apk
	 */
	public void loadSkin(Context context, String pakageName) {
		this.context = context.getApplicationContext();
		// Resets first, so a failed load leaves app resources in place rather than a previous
		// skin.
		resetToAppResources();
		skinPath = skinDir + File.separator + pakageName;
		Log.i(TAG, skinPath);
		loadSkinPackage(skinPath);
	}

	private void resetToAppResources() {
		skinPackageName = context.getPackageName();
		skinResources = context.getResources();
	}

	private void loadSkinPackage(String path) {
		PackageManager mPm = context.getPackageManager();
		// Reads the package name from the APK. It is null when the file is missing or is not a
		// valid package, and then app resources stay in effect.
		PackageInfo mInfo = mPm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (null == mInfo) {
			Log.i(TAG, "packgeinfo is null");
			resetToAppResources();
		} else {
			// Set before the resources load. If the reflection fails, resetToAppResources restores
			// the app package name too.
			skinPackageName = mInfo.packageName;
			try {
				// AssetManager's constructor and addAssetPath are not public API, so reflection
				// builds one over the APK path. Resources built from it reuse the app's display
				// metrics and configuration.
				AssetManager mAssetManager = AssetManager.class.newInstance();
				Method mAddAssetPath = mAssetManager.getClass().getMethod(
						"addAssetPath", String.class);
				mAddAssetPath.invoke(mAssetManager, path);
				Resources res = context.getResources();
				skinResources = new Resources(mAssetManager,
						res.getDisplayMetrics(), res.getConfiguration());
			} catch (Exception e) {
				resetToAppResources();
			}
		}
	}

	/**
	 * 获取图片
	 */
	public Drawable getDrawable(String resName) {
		int id;
		try {
			id = skinResources.getIdentifier(resName, RES_TYPE_DRAWABLE,
					skinPackageName);
		} catch (Exception e) {
			// A failed lookup switches this manager back to app resources for all later lookups,
			// then retries once.
			resetToAppResources();
			id = skinResources.getIdentifier(resName, RES_TYPE_DRAWABLE,
					skinPackageName);
		}
		// getIdentifier returns 0 when the skin lacks the name. The retry reads app resources for
		// this lookup only; the loaded skin stays in effect for later lookups.
		if (id == 0) {
			Resources appRes = context.getResources();
			id = appRes.getIdentifier(resName, RES_TYPE_DRAWABLE,
					context.getPackageName());
			// If the name is missing from the app as well, id stays 0 and getDrawable throws
			// Resources.NotFoundException.
			return appRes.getDrawable(id);
		}
		return skinResources.getDrawable(id);
	}

	/**
	 * 获取颜色值
	 */
	public int getColor(String resName) {
		int id;
		try {
			id = skinResources.getIdentifier(resName, RES_TYPE_COLOR,
					skinPackageName);
		} catch (Exception e) {
			resetToAppResources();
			id = skinResources.getIdentifier(resName, RES_TYPE_COLOR,
					skinPackageName);
		}
		// Same fallback as getDrawable: a color missing from the skin is read from the app package
		// for this lookup only.
		if (id == 0) {
			Resources appRes = context.getResources();
			id = appRes.getIdentifier(resName, RES_TYPE_COLOR,
					context.getPackageName());
			return appRes.getColor(id);
		}
		return skinResources.getColor(id);
	}
}
