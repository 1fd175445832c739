/*
 * Holds an auth response's image URLs, per-image error texts and status code, and turns them into
 * three IdAuthImageInfo entries in a fixed order: license at 0, id at 1, hand-held id at 2.
 * updateImageInfos either builds that list or refreshes a cached one in place, and resolveStatus
 * picks each image's status. The status code strings 200, 201, 202, 203 and 299 drive the status
 * text, the tip text and the is-methods. When either nested object is missing, the getters read
 * its fields as empty strings.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车证Entity
 */
public class AuthLicenseEntity extends BaseEntity {

	/**
	 * 请求时的错误信息
	 */
	private String mobileCallError;
	/**
	 * 认证结果里的错误信息
	 */
	private String validateError;

	private ArrayList<IdAuthImageInfo> idAuthImageInfos;

	/**
	 * The field stays null until updateImageInfos runs. Before that, callers get a fresh empty
	 * list that is not stored.
	 */
	public ArrayList<IdAuthImageInfo> getIdAuthImageInfos() {
		if (null != idAuthImageInfos) {
			return idAuthImageInfos;
		}
		return new ArrayList<IdAuthImageInfo>();
	}

	/**
	 * True only when both the id URL and the hand-held id URL are empty. The license image is not
	 * consulted.
	 */
	public boolean isIdAuthImagesMissing() {
		// Reads the id and hand-held id image URLs from the server response; an empty URL counts
		// as missing.
		return TextUtils.isEmpty(getIdImage()) && TextUtils.isEmpty(getIdHandImage());
	}

	public String getAuthErrorMessage() {

		// The request error wins. The validation error is returned only when the request error is
		// null or empty, and the validation error may itself be null.
		return TextUtils.isEmpty(mobileCallError) ? validateError : mobileCallError;
	}

	/**
	 * When freshTokenExpired is set or the cache is null, a new three-entry list is built.
	 * Otherwise the cached list is reused and its entries 0 to 2 are overwritten, so it must hold
	 * at least three entries in license, id, hand-held order. New entries get a fresh routeName
	 * from the IdAuthImageInfo constructor; reused entries keep their old one.
	 */
	public void updateImageInfos(ArrayList<IdAuthImageInfo> cachedImageInfos, boolean freshTokenExpired) {
		// 没有缓存的集合或要求重建时，重新new对象
		if (freshTokenExpired || cachedImageInfos == null) {
			idAuthImageInfos = new ArrayList<IdAuthImageInfo>();
			idAuthImageInfos.add(new IdAuthImageInfo(getLicenseImage(), resolveStatus(getLicenseImage(), getLicenseAuthError()), getLicenseAuthError(), R.drawable.pic_passport, 0, "license"));
			idAuthImageInfos.add(new IdAuthImageInfo(getIdImage(), resolveStatus(getIdImage(), getIdImageAuthError()), getIdImageAuthError(), R.drawable.pic_id, 1, "id"));
			idAuthImageInfos.add(new IdAuthImageInfo(getIdHandImage(), resolveStatus(getIdHandImage(), getIdHandImageAuthError()), getIdHandImageAuthError(), R.drawable.pic_id_hand, 2, "id_hand"));
		} else {
			// 否则刷新已有的集合
			idAuthImageInfos = cachedImageInfos;
			// license image
			idAuthImageInfos.get(0).update(getLicenseImage(), resolveStatus(getLicenseImage(), getLicenseAuthError()), getLicenseAuthError());
			// id image
			idAuthImageInfos.get(1).update(getIdImage(), resolveStatus(getIdImage(), getIdImageAuthError()), getIdImageAuthError());
			// id_hand image
			idAuthImageInfos.get(2).update(getIdHandImage(), resolveStatus(getIdHandImage(), getIdHandImageAuthError()), getIdHandImageAuthError());
		}
	}

	/**
	 * Nested objects from the response. When either is null, the matching getters below return
	 * empty strings.
	 */
	private AuthImage authImage;

	private AuthImageMessage authImageMessage;

	public String getLicenseImage() {
		return authImage != null ? authImage.getLicenseImage() : "";
	}

	public String getLicenseAuthError() {
		return authImageMessage != null ? authImageMessage.getLicenseAuthError() : "";
	}

	public String getIdImage() {
		return authImage != null ? authImage.getIdImage() : "";
	}

	public String getIdImageAuthError() {
		return authImageMessage != null ? authImageMessage.getIdImageAuthError() : "";
	}

	public String getIdHandImage() {
		return authImage != null ? authImage.getIdHandImage() : "";
	}

	public String getIdHandImageAuthError() {
		return authImageMessage != null ? authImageMessage.getIdHandImageAuthError() : "";
	}

	public class AuthImage implements Serializable {
		/**
		 * 车证照片
		 */
		private String licenseImage;
		/**
		 * 身份证照片
		 */
		private String idImage;
		/**
		 * 手持身份证照片
		 */
		private String idHandImage;

		public String getLicenseImage() {
			return licenseImage;
		}

		public String getIdImage() {
			return idImage;
		}

		public String getIdHandImage() {
			return idHandImage;
		}
	}

	public class AuthImageMessage implements Serializable {
		/**
		 * 车证照失败描述
		 */
		private String licenseAuthError;
		/**
		 * 身份证照失败描述
		 */
		private String idImageAuthError;
		/**
		 * 手持身份证照失败描述
		 */
		private String idHandImageAuthError;

		public String getLicenseAuthError() {
			return licenseAuthError;
		}

		public String getIdImageAuthError() {
			return idImageAuthError;
		}

		public String getIdHandImageAuthError() {
			return idHandImageAuthError;
		}
	}

	/**
	 * A confirming status code (201) marks every image as identifying, whatever its URL. Otherwise
	 * an empty URL means init, a URL with a non-empty error means fail, and a URL without an error
	 * means success. Example: code 202 with a URL and the error text "blurry" gives STATUS_FAIL.
	 */
	private String resolveStatus(String imgUrl, String statusStr) {
		if (isAuthConfirming()) {
			// 已拍照待验证
			return IdAuthImageInfo.STATUS_IDENTIFYING;
		} else {
			if (TextUtils.isEmpty(imgUrl)) {
				return IdAuthImageInfo.STATUS_INIT;
			} else {
				if (!TextUtils.isEmpty(statusStr)) {
					return IdAuthImageInfo.STATUS_FAIL;
				}
			}
			return IdAuthImageInfo.STATUS_SUCCESS;
		}
	}

	/**
	 * 获得认证状态文字
	 */
	public String getStatusText(Context context) {
		// A null or empty status code shows the unconfirmed text, the same as 200. A code outside
		// the five handled values returns an empty string.
		String result = "";
		if (TextUtils.isEmpty(getStatusCode())) {
			return context.getString(R.string.identify_status_unconfirm);
		}
		switch (getStatusCode()) {
		case "200":
			result = context.getString(R.string.identify_status_unconfirm);
			break;
		case "201":
			result = context.getString(R.string.identify_status_confirming);
			break;
		case "202":
			result = context.getString(R.string.identify_status_failed);
			break;
		case "299":
			result = context.getString(R.string.identify_status_success);
			break;
		case "203":
			result = context.getString(R.string.identify_status_expire);
			break;
		}

		return result;
	}

	/**
	 * 提示信息
	 */
	public String getTipText(Context context) {
		// Uses the same code mapping as getStatusText: an empty code gives the upload tip, and
		// unknown codes give an empty string.
		String result = "";
		if (TextUtils.isEmpty(getStatusCode())) {
			return context.getString(R.string.tips_identify_upload);
		}
		switch (getStatusCode()) {
		case "200":
			result = context.getString(R.string.tips_identify_upload);
			break;
		case "201":
			result = context.getString(R.string.tips_identify_confirming);
			break;
		case "202":
			result = context.getString(R.string.tips_identify_confirm_fail);
			break;
		case "299":
			result = context.getString(R.string.tips_identify_confirm_success);
			break;
		case "203":
			result = context.getString(R.string.tips_identify_confirm_expire);
			break;
		}

		return result;
	}

	/**
	 * Each is-method compares the status code with one fixed string, literal first, so a null code
	 * gives false.
	 */
	public boolean isAuthPassed() {
		return "299".equals(getStatusCode());
	}

	public boolean isAuthExpired() {
		return "203".equals(getStatusCode());
	}

	public boolean isAuthFailed() {
		return "202".equals(getStatusCode());
	}

	public boolean isAuthConfirming() {
		return "201".equals(getStatusCode());
	}

	public boolean isAuthUnconfirmed() {
		return "200".equals(getStatusCode());
	}
}
