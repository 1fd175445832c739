/*
 * Holds the state of one auth image: server URL, one of four status strings, failure text,
 * placeholder drawable, display index and a file-name prefix. routeName joins the prefix with the
 * current time in milliseconds. deleteCachedFiles removes files in a folder whose names start with
 * the prefix. newImgPath holds a new local image path, and hasNewImage reports whether one is set.
 */
package com.ralsatia.ralsatia.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.Calendar;

/**
 * 认证图片信息类（整合了各自图片的各自状态）
 */
public class IdAuthImageInfo implements Serializable {
	/**
	 * 初始状态
	 */
	public static String STATUS_INIT = "identify_init";
	/**
	 * 认证成功状态
	 */
	public static String STATUS_SUCCESS = "identify_success";
	/**
	 * 认证失败状态
	 */
	public static String STATUS_FAIL = "identify_fail";
	/**
	 * 认证中状态(认证中)
	 */
	public static String STATUS_IDENTIFYING = "identifing";

	private String imgUrl;
	/**
	 * 状态(认证中,认证成功,认证失败,第一次认证)
	 */
	private String status;
	/**
	 * 状态描述(只在失败的时候对外返回)
	 */
	private String statusStr;
	/**
	 * 默认占位图
	 */
	private int defaultPicResource;
	/**
	 * 在认证界面显示的顺序
	 */
	private int index;

	private String fileName;

	private String routeName;

	/**
	 * Changes only the URL, status and failure text. index, fileName, newImgPath and routeName
	 * stay as they were.
	 */
	public void update(String imgUrl, String status, String statusStr) {
		this.imgUrl = imgUrl;
		this.status = status;
		this.statusStr = statusStr;
	}

	public int getIndex() {
		return index;
	}

	public String getRouteName() {
		return routeName;
	}

	public int getDefaultPicResource() {
		return defaultPicResource;
	}

	public String getNewImgPath() {
		return TextUtils.isEmpty(newImgPath) ? "" : newImgPath;
	}

	private String newImgPath;

	public IdAuthImageInfo(String imgUrl, String status, String statusStr, int defaultPicResource, int index, String fileName) {
		this.imgUrl = imgUrl;
		this.statusStr = statusStr;
		this.status = status;
		this.defaultPicResource = defaultPicResource;
		this.index = index;
		this.fileName = fileName;
		refreshRouteName();
	}

	public void refreshRouteName(){
		// For example, fileName id at time 1234 ms gives /id1234, and each later call yields a new
		// name.
		routeName = "/" + fileName + Calendar.getInstance().getTimeInMillis();
	}

	public boolean isSuccess() {
		return STATUS_SUCCESS.equals(status);
	}

	public boolean isIdentifying() {
		return STATUS_IDENTIFYING.equals(status);
	}

	public boolean isFail() {
		return STATUS_FAIL.equals(status);
	}

	public boolean isInit() {
		return STATUS_INIT.equals(status);
	}

	public boolean hasNewImage() {
		return !TextUtils.isEmpty(newImgPath);
	}

	public void setNewImgPath(String newImgPath) {
		this.newImgPath = newImgPath;
	}

	/**
	 * 删除缓存的图像文件
	 */
	public void deleteCachedFiles(String path) {

		if (!TextUtils.isEmpty(path)) {
			File cacheFile = new File(path);
			// Lists only the entries in the path folder whose names start with fileName, for
			// example license5.jpg when fileName is license.
			String[] filenames = cacheFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith(fileName);
				}
			});
			// 目录不存在或不可读时没有文件可删
			if (filenames == null) {
				return;
			}
			for (String filename : filenames) {
				if (!TextUtils.isEmpty(path)) {
					File tempFile = new File(cacheFile, filename);
					tempFile.delete();
				}
			}
		}
	}

	public String getFailStatusStr() {
		// Returns the failure text only when the status is fail; otherwise it returns an empty
		// string, even if statusStr is set.
		return isFail() ? statusStr : "";
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
