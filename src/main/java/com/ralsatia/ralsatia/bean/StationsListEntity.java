/*
 * Holds the server's stations and reconciles them with the stations already on the map.
 * mergeAndSort folds an optional extra station into a copy of the list sorted by numeric ID.
 * updateStationMarkers walks that list alongside the old marker list: it reuses markers for IDs in
 * both lists, creates markers for new IDs and destroys the rest. The walk relies on oldStations
 * being sorted by ascending ID, which the returned list is.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StationsListEntity extends BaseEntity {

	private ArrayList<StationEntity> stations;

	public StationsListEntity() {
	}

	public ArrayList<StationEntity> getStations() {
		if (stations == null)
			stations = new ArrayList<StationEntity>();
		return stations;
	}

	public ArrayList<StationEntity> updateStationMarkers(StationEntity newStation, ArrayList<StationEntity> oldStations, AMap aMap, Context context, int mRequestType) {
		if (oldStations == null)
			oldStations = new ArrayList<StationEntity>();
		
		ArrayList<StationEntity> markerStations = new ArrayList<StationEntity>();
		
		ArrayList<StationEntity> netStations = mergeAndSort(newStation);
		int pointerOfOldStation = 0;
		
		// The extra station is taken out of the old list so it is neither paired in the walk nor
		// destroyed at the end; mergeAndSort has already placed it among the net stations.
		if(newStation!=null)
		for(StationEntity station : oldStations){
			if(station.getRentalStationID().equals(newStation.getRentalStationID())){
				oldStations.remove(station);
				break;
			}
		}

		for (int indexOfNetStation = 0; indexOfNetStation < netStations.size(); indexOfNetStation++) {
			StationEntity netStation = netStations.get(indexOfNetStation);
			StationEntity oldStation = null;
			// pointerOfOldStation only moves forward. Example: old IDs 3,5,8 and net IDs 3,4,8,9.
			// Net 3 reuses its marker. Net 4 is new because 5 is larger. Net 8 skips past 5 and
			// reuses its marker. Net 9 finds the old list exhausted and gets a new marker. Old 5
			// is destroyed later.
			for (; pointerOfOldStation < oldStations.size(); pointerOfOldStation++) {
				oldStation = oldStations.get(pointerOfOldStation);
				int IDInOldStations = Integer.parseInt(oldStation.getRentalStationID());
				int IDInNetStations = Integer.parseInt(netStation.getRentalStationID());
				boolean isSameID = oldStation.getRentalStationID().equals(netStation.getRentalStationID());

				if (isSameID) {
					netStation.setStationMarker(oldStation.getStationMarker());
					oldStations.add(pointerOfOldStation, netStation);
					oldStations.remove(pointerOfOldStation + 1);
					markerStations.add(StationEntity.createMarker(netStation, aMap, context, mRequestType));
					pointerOfOldStation++;
					break;
				} else if(IDInOldStations-IDInNetStations>=0){
					markerStations.add(StationEntity.createMarker(netStation, aMap, context, mRequestType));
					break;
				}
			}

			// Reached when the old list has run out; a new marker is needed unless the last old
			// station compared had this same ID.
			if (pointerOfOldStation >= oldStations.size()) {
				if (oldStation == null || (!(netStation.getRentalStationID().equals(oldStation.getRentalStationID()))))
					markerStations.add(StationEntity.createMarker(netStation, aMap, context, mRequestType));
			}
		}

		// The extra station's marker exists by now because that station was in netStations; it is
		// raised to the top z-index.
		if(newStation!=null){
			StationEntity theOne = (StationEntity)newStation;
			theOne.getStationMarker().setZIndex(Integer.MAX_VALUE);
		}
		
		for (StationEntity station : oldStations) {
			if (!markerStations.contains(station))
				station.destroyMarker();
		}
		
		return markerStations;
	}

	/**
	 * Works on a shallow clone of stations. A listed entry with the extra station's ID passes its
	 * data through copyFrom and is then replaced by the extra station. The result is sorted by
	 * ascending integer ID.
	 */
	private ArrayList<StationEntity> mergeAndSort(StationEntity oreignStation) {
		@SuppressWarnings("unchecked")
		ArrayList<StationEntity> 
			localStations = (ArrayList<StationEntity>) getStations().clone();
		if (oreignStation != null) {
			for(StationEntity station : localStations){
				if(station.getRentalStationID().equals(oreignStation.getRentalStationID())){
					oreignStation.copyFrom(station);
					localStations.remove(station);
					break;
				}
			}
			localStations.add(oreignStation);
		}
		
		Collections.sort(localStations,new Comparator() {

			public int compareById(StationEntity s1,
					StationEntity s2) {

				int id1 = Integer.parseInt(s1
						.getRentalStationID());
				int id2 = Integer.parseInt(s2
						.getRentalStationID());
				return id1 - id2;
			}

			@Override
			public int compare(Object lhs,
					Object rhs) {
				return compareById(
						(StationEntity) lhs,
						(StationEntity) rhs);
			}
		});
		return localStations;
	}
	
	@Override
	public String toJson() {
		return super.toJson();
	}
}
