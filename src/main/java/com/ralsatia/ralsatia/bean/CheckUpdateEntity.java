/*
 * Wraps the nested data of an update check response. Every accessor reads through
 * getDataOrDefault, so a missing data object reads as an empty CheckUpdate.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.network.BaseEntity;

/**
 * 版本更新信息实体对象
 */
public class CheckUpdateEntity extends BaseEntity {
	/**
	 * 版本信息
	 */
	private CheckUpdate data;

	private CheckUpdate getDataOrDefault() {
		// When data is null, a new empty object is made on each call and is not stored.
		return data != null ? data : new CheckUpdate();
	}

	public boolean isUpgradable() {
		return getDataOrDefault().isUpgradable();
	}

	public boolean isForceUpgrade() {
		return getDataOrDefault().isForceUpgrade();
	}

	public String getUpgradeReason() {
		return getDataOrDefault().upgradeReason;
	}

	public String getPackageUrl() {
		return getDataOrDefault().packageUrl;
	}

	public String getVersion() {
		return getDataOrDefault().version;
	}

	/**
	 * 版本更新内部类
	 */
	public class CheckUpdate extends BaseEntity {
		/**
		 * 是否强制升级
		 */
		private String forceUpgrade;
		/**
		 * 是否可以升级
		 */
		private String canUpgrade;
		/**
		 * 新版本版本号信息
		 */
		private String version;
		/**
		 * 开发者版本号
		 */
		private String devVersionCode;
		/**
		 * 升级信息
		 */
		private String upgradeReason;
		/**
		 * 包下载链接
		 */
		private String packageUrl;

		/**
		 * 判断是否需要升级
		 * 
		 * @return 需要升级返回true
		 */
		public boolean isUpgradable() {
			// The flags arrive as strings, and only a value that parses to 1 counts as true; "0"
			// gives false.
			return CommonUtils.parseIntOrZero(canUpgrade) == 1;
		}

		public boolean isForceUpgrade() {
			return CommonUtils.parseIntOrZero(forceUpgrade) == 1;
		}
	}

}
