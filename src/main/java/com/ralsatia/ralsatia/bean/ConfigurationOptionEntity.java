/*
 * Shared configuration options, namely order cancel reasons and a recharge activity text, kept in
 * a static instance. getInstance reloads from CacheManager while the instance is missing or
 * flagged isError. If that still yields nothing, it falls back to an empty flagged object, so
 * callers never get null.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.util.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用参数配置Entity
 */
public class ConfigurationOptionEntity extends BaseEntity {
	/**
	 * 取消原因array
	 */
	private List<CancelReasonEntity> cancelOrderOptions;

	/**
	 * An empty fallback is marked isError, so the next call tries the cache again instead of
	 * keeping the empty object.
	 */
	public static ConfigurationOptionEntity getInstance() {
		try {
			if (null == instance || instance.isError) {
				// 没有可用实例时从缓存中取
				instance = CacheManager.getInstance().getMsgOption();
			}
			if (null == instance) {// 依然没有缓存则创建一个空的对象
				instance = new ConfigurationOptionEntity();
				instance.isError = true;
			}
		} catch (Exception e) {
			instance = new ConfigurationOptionEntity();
			instance.isError = true;
		}
		return instance;
	}

	/**
	 * Replaces the shared instance directly. Passing null makes the next getInstance read the
	 * cache.
	 */
	public static void setInstance(ConfigurationOptionEntity instance) {
		ConfigurationOptionEntity.instance = instance;
	}

	public static ConfigurationOptionEntity instance;

	public String getRechargeActivity() {
		return null == rechargeActivity ? "" : rechargeActivity;
	}

	/**
	 * 充值活动显示
	 */
	private String rechargeActivity;

	private boolean isError;

	/**
	 * Returns the stored list, so selection changes on its items persist in the shared instance. A
	 * null list gives a new empty list on each call.
	 */
	public List<CancelReasonEntity> getCancelOrderOptions() {
		if (null == cancelOrderOptions) {

			return new ArrayList<CancelReasonEntity>();

		}
		return cancelOrderOptions;
	}

	public class CancelReasonEntity implements Serializable {
		/**
		 * 取消id
		 */
		private String id;
		/**
		 * 取消内容
		 */
		private String name;
		/**
		 * 标识是否被勾选,并非标准字段,主要为UI显示服务...
		 */
		private boolean isSelected;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public boolean isSelected() {
			return isSelected;
		}
	}

}
