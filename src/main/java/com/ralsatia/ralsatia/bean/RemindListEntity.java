/*
 * Wraps a single reminder record holding a station ID, an end time and a reminder ID, and exposes
 * those fields directly on the outer entity.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.io.Serializable;

public class RemindListEntity extends BaseEntity {

	public class RemindEntity implements Serializable{
		private String rentalStationID;
		private String endTime;
		private String remindID;

		public RemindEntity() {
		}

		public String getRentalStationID() {
			return rentalStationID;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getRemindID() {
			return remindID;
		}

	}

	private RemindEntity remind;

	/**
	 * A missing reminder yields a fresh empty one, so the delegating getters below return null
	 * instead of throwing.
	 */
	public RemindEntity getRemind() {
		return remind == null ? new RemindEntity() : remind;
	}

	public String getRentalStationID() {
		return getRemind().getRentalStationID();
	}

	public String getEndTime() {
		return getRemind().getEndTime();
	}
	public String getRemindID(){
		return getRemind().getRemindID();
	}
	
}
