/*
 * Holds a station and the rental cars listed for it, with a filter that keeps only the cars that
 * are online.
 */
package com.ralsatia.ralsatia.bean;

import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class RentalCarListEntity extends BaseEntity {

	StationEntity rentalStation;

	List<RentalCarEntity> rentalCars;
	
	public RentalCarListEntity() {
	}

	public StationEntity getRentalStation() {
		return rentalStation;
	}
	
	/**
	 * Filters a copy and then replaces the field, so a null list becomes empty. Walking backward
	 * keeps each removal from shifting indices not yet visited.
	 */
	public void filterOnlineCars(){
		List<RentalCarEntity> cars = new ArrayList<RentalCarEntity>();
		if(rentalCars!=null)
		cars.addAll(rentalCars);
		int len = cars.size();
		for(int i=len-1;i>=0;i--){
			RentalCarEntity car = cars.get(i);
			if(!car.isOnline())
				cars.remove(i);
		}
		rentalCars = cars;
	}
	
	public List<RentalCarEntity> getRentalCars() {
		return rentalCars;
	}
}
