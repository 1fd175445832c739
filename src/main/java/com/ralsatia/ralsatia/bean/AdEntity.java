/*
 * Ad item with a public image address field and a public link field, and no logic.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

/**
 * 广告Entity
 */
public class AdEntity extends BaseEntity {
	public String adImage;

	public String link;
}
