/*
 * Wraps a single RentalCarEntity, which callers read through getRentalCar.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

public class RentalCarItemEntity extends BaseEntity {
	RentalCarEntity rentalCar;

	public RentalCarEntity getRentalCar() {
		return rentalCar;
	}

}
