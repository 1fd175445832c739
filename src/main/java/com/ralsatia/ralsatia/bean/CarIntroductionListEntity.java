/*
 * Holds car model entries, each acting as an Act_PersonCenter.MenuItem whose click opens its URL
 * in the web screen. When no list was parsed, the list getter stores an empty one, so later calls
 * return the same list.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_Web;

import java.util.ArrayList;

/**
 * 车型list列表
 */
public class CarIntroductionListEntity extends BaseEntity {

	/**
	 * 车型列表
	 */
	private ArrayList<CarIntroductionEntity> introductions;

	public ArrayList<CarIntroductionEntity> getIntroductions() {
		if (null == introductions) {
			introductions = new ArrayList<CarIntroductionEntity>();
		}
		return introductions;
	}

	/**
	 * Menu item with no icon and no subtitle. The title is the model name, and the type stays 0
	 * until setType changes it.
	 */
	public static class CarIntroductionEntity extends BaseEntity implements Act_PersonCenter.MenuItem {
		/**
		 * 车型名称
		 */
		private String name;
		/**
		 * 该车型对应的url
		 */
		private String url;
		/* 菜单项类型，和我的界面通用 */
		private int type = 0;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return TextUtils.isEmpty(url) ? "" : url;
		}

		@Override
		public Drawable getIcon() {
			return null;
		}

		@Override
		public CharSequence getTitle() {
			return getName();
		}

		@Override
		public CharSequence getSubtitle() {
			return null;
		}

		/**
		 * Shared by all entries and filled from LeCarShareApplication on the first click.
		 */
		private static Context appContext;

		@Override
		public void onItemClick() {
			if (null == appContext) {
				appContext = LeCarShareApplication.getAppContext();
			}
			// A null or empty url makes getUrl return an empty string, so the click starts
			// nothing.
			if (!TextUtils.isEmpty(getUrl())) {
				// 跳转H5界面
				Intent intent = new Intent(appContext, Act_Web.class);
				intent.putExtra("key_url", getUrl());
				// Starting an activity from the application context, rather than from an Activity,
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}

		}

		@Override
		public int getType() {

			return type;

		}

		public void setType(int type) {

			this.type = type;
		}

	}
}
