/*
 * Holds the list of activity items from a server response, and hands out an empty list instead of
 * null.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;

/**
 * 活动列表Entity
 */
public class ActivitiesEntity extends BaseEntity {
	/**
	 * 所有的活动项目
	 */
	private ArrayList<ActivityEntity> activities;

	public ArrayList<ActivityEntity> getActivities() {
		// A missing list gives a fresh empty list on each call, and that list is not stored, so
		// adding to it does not change this entity.
		if(null ==  activities){
			return new ArrayList<ActivityEntity>();
		}
		return activities;
	}
}
