/*
 * Orders TipItemEntity objects by their straight-line distance from a position fixed at
 * construction, so an ascending sort puts the nearest item first.
 */
package com.ralsatia.ralsatia.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.util.CommonUtils;

import java.util.Comparator;

public class DistanceComparator implements Comparator {

	private LatLng mypos;

	public DistanceComparator(LatLng pos) {
		this.mypos = pos;
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Arguments that are not TipItemEntity throw ClassCastException here.
		TipItemEntity entity1 = (TipItemEntity) object1;
		TipItemEntity entity2 = (TipItemEntity) object2;

		float distance1 = AMapUtils.calculateLineDistance(mypos,
				CommonUtils.string2LatLng(entity1.getLocation()));
		float distance2 = AMapUtils.calculateLineDistance(mypos,
				CommonUtils.string2LatLng(entity2.getLocation()));

		// With distances of 120 m and 450 m, Float.compare returns a negative result, so entity1
		// sorts first.
		return Float.compare(distance1, distance2);
	}

}
