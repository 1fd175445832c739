/*
 * Models a rental station from the server and owns its AMap marker. Counts and coordinates arrive
 * as strings and are parsed on use, so the text and boolean helpers fall back to a no-car message,
 * false or 0 when parsing fails. updateMarkerView styles the marker from an inflated view: it
 * picks a SkinManager icon by remote flag, availability and selection, toggles the sale badge,
 * sets a z-index that ranks stations by available count, and renders the view into the marker
 * icon. bindMarker is a simpler variant that uses a fixed drawable resource.
 */
package com.ralsatia.ralsatia.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.skin.SkinManager;
import com.ralsatia.ralsatia.network.BaseEntity;

import java.util.ArrayList;

public class StationEntity extends BaseEntity implements Comparable {

	private String rentalStationID;
	private String name;
	private String longitude;
	private String latitude;
	private String street;
	private String totalRentalCarCount;
	private String onlineRentalCarCount;
	private String usableRentalCarCount;
	private String parkingSpaceCount;
	private ArrayList<String> bigImages;
	private ArrayList<String> images;
	private Marker stationMarker;
	private boolean isSelected;
	private StationDiscount stationDiscount;
	private double walkDistance;
	private int backType;
	private long currentTime;

	public StationDiscount getStationDiscount() {
		return stationDiscount;
	}

	public String getTotalRentalCarCount() {
		return totalRentalCarCount;
	}

	public String getOnlineRentalCarCount() {
		return onlineRentalCarCount;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * Copies the server data fields from another station but leaves this station's marker,
	 * selection state and discount as they are. The image lists are shared with the source, not
	 * duplicated.
	 */
	public void copyFrom(StationEntity station) {
		currentTime = station.getCurrentTime();
		rentalStationID = station.getRentalStationID();
		name = station.getName();
		latitude = station.getLatitude();
		longitude = station.getLongitude();
		street = station.getStreet();
		totalRentalCarCount = station.getTotalRentalCarCount();
		onlineRentalCarCount = station.getOnlineRentalCarCount();
		usableRentalCarCount = station.getUsableRentalCarCount();
		parkingSpaceCount = station.getParkingSpaceCount();
		bigImages = station.getBigImages();
		images = station.getImages();
		walkDistance = station.getWalkDistance();
		backType = station.backType;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public int compareTime(StationEntity station) {
		// Descending by currentTime, so a later station sorts first.
		return Long.compare(station.getCurrentTime(), getCurrentTime());
	}

	@Override
	public int compareTo(Object another) {
		return compareTime((StationEntity) another);
	}

	public int getBackType() {
		return backType;
	}

	/**
	 * Returns true only when backType equals 600; updateMarkerView picks its icon set from this.
	 */
	public boolean isRemote() {
		return getBackType() == 600;
	}

	public String getParkingSpaceCount() {
		return parkingSpaceCount;
	}

	/**
	 * A null or unparseable count means no parking space.
	 */
	public boolean hasParkingSpace() {
		boolean hasParking = false;
		try {
			hasParking = Integer.parseInt(getParkingSpaceCount()) > 0;
		} catch (Exception e) {
		}
		return hasParking;
	}

	/**
	 * A count of zero or less, or one that fails to parse, gives search_item_no_car. A positive
	 * count is formatted into search_item_no_parkingspace, so "4" fills that string with 4.
	 */
	public String getParkingText(Context context) {
		String text = "";
		try {
			int count = Integer.parseInt(getParkingSpaceCount());
			if (count <= 0)
				text = context.getString(R.string.search_item_no_car);
			else
				text = context.getString(R.string.search_item_no_parkingspace, getParkingSpaceCount());
		} catch (Exception e) {
			text = context.getString(R.string.search_item_no_car);
		}
		return text;
	}

	public double getWalkDistance() {
		return walkDistance;
	}

	public String getStreet() {
		return street;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns 0 when the coordinate is null or not a number, which would place the marker at
	 * latitude or longitude 0.
	 */
	public double getLongitudeValue() {
		double lng = 0;
		try {
			lng = Double.parseDouble(longitude);
		} catch (Exception e) {
		}
		return lng;
	}

	public double getLatitudeValue() {
		double lat = 0;
		try {
			lat = Double.parseDouble(latitude);
		} catch (Exception e) {
		}
		return lat;
	}

	public String getRentalStationID() {
		return rentalStationID;
	}

	public String getUsableRentalCarCount() {
		return usableRentalCarCount;
	}

	/**
	 * Follows the same parsing rules as getParkingText, using search_item_car_count for a positive
	 * usable count.
	 */
	public String getUsableCarText(Context context) {
		String count = "";
		try {
			int temp = Integer.parseInt(getUsableRentalCarCount());
			if (temp <= 0)
				count = context.getString(R.string.search_item_no_car);
			else
				count = context.getString(R.string.search_item_car_count, getUsableRentalCarCount());
		}  catch (Exception e) {
			count = context.getString(R.string.search_item_no_car);
		}
		return count;
	}

	/**
	 * Creates and stores an empty list on first access, so later calls return the same list.
	 */
	public ArrayList<String> getBigImages() {
		if (bigImages == null)
			bigImages = new ArrayList<String>();
		return bigImages;
	}

	public ArrayList<String> getImages() {
		if (images == null)
			images = new ArrayList<String>();
		return images;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isPinned() {
		return isSelected;
	}

	public Marker getStationMarker() {
		return stationMarker;
	}

	public void setStationMarker(Marker stationMarker) {
		this.stationMarker = stationMarker;
	}

	/**
	 * Inflates a fresh main_marker layout on each call and styles the station's marker from it,
	 * then returns the station it was given.
	 */
	public static StationEntity createMarker(StationEntity station, AMap aMap, Context context, int type) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.main_marker, null);
		station.updateMarkerView(aMap, view, type);
		return station;
	}

	/**
	 * Reuses the existing marker when there is one; otherwise it adds a new draggable marker
	 * anchored at its center. The station is stored as the marker's object so a marker tap can
	 * find it.
	 */
	public Marker updateMarkerView(AMap aMap, View view, int type) {
		if (stationMarker == null) {
			stationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).draggable(true).period(50));
		}
		stationMarker.setObject(this);
		stationMarker.setTitle(getRentalStationID());
		stationMarker.setSnippet(getStreet());
		ImageView icon = (ImageView) view.findViewById(R.id.icon_parking);
		ImageView iv_site_sale = (ImageView) view.findViewById(R.id.iv_site_sale);
		
		// type 为 0 时按可用车辆判断，否则按停车位判断
		boolean hasCar = type == 0 ? hasUsableCars() : hasParkingSpace();

		// Each of the four car and selection combinations sets exactly one drawable, looked up by
		// name through SkinManager so the active skin supplies it.
		if (isRemote()) {
			if (!hasCar && !isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_nocar_normal_origin_site"));
			} else if (!hasCar && isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_nocar_selected_origin_site"));
			} else if (hasCar && isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_hascar_selected_origin_site"));
			} else if (hasCar && !isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_hascar_normal_origin_site"));
			}
		} else {
			if (!hasCar && !isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_nocar_selected_remote_site"));
			} else if (!hasCar && isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_nocar_selected_origin_site"));
			} else if (hasCar && isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_hascar_selected_origin_site"));
			} else if (hasCar && !isSelected) {
				icon.setImageDrawable(SkinManager.getInstance().getDrawable("skin_hascar_selected_remote_site"));
			}
		}

		// The sale badge appears only in the type 0 view, and only when isDiscounted returns
		// true. stationDiscount must be non-null.
		if (stationDiscount.isDiscounted() && (type == 0)) {
			iv_site_sale.setVisibility(View.VISIBLE);
		} else {
			iv_site_sale.setVisibility(View.GONE);
		}
		
		stationMarker.setZIndex(computeZIndex(type == 0));
		stationMarker.setPosition(new LatLng(getLatitudeValue(), getLongitudeValue()));
		BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.fromView(view);
		stationMarker.setIcon(bitmapMarker);

		return stationMarker;
	}

	/**
	 * Returns the count times 1000 plus the integer part of ID/1000. For example, 3 usable cars
	 * and ID 12345 give 3000 + 12 = 3012. Both values must be integer strings or parseInt throws.
	 */
	private float computeZIndex(boolean isRentalStation) {
		return Integer.parseInt(isRentalStation ? getUsableRentalCarCount() : getParkingSpaceCount()) * 1000 + Integer.parseInt(getRentalStationID()) / 1000;
	}

	/**
	 * Sets up the marker the same way as updateMarkerView, but the icon comes straight from a
	 * drawable resource and no z-index or badge is set.
	 */
	public void bindMarker(AMap aMap, int markerImage) {
		if (stationMarker == null)
			stationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).draggable(true).period(50));
		stationMarker.setObject(this);
		stationMarker.setTitle(getRentalStationID());
		stationMarker.setSnippet(getStreet());
		stationMarker.setPosition(new LatLng(getLatitudeValue(), getLongitudeValue()));
		stationMarker.setIcon(BitmapDescriptorFactory.fromResource(markerImage));
	}

	/**
	 * Requires a marker already created by updateMarkerView or bindMarker.
	 */
	public void destroyMarker() {
		stationMarker.destroy();
	}

	/**
	 * Unlike hasParkingSpace, a non-numeric count here throws NumberFormatException instead of
	 * returning false.
	 */
	public boolean hasUsableCars() {
		return Integer.parseInt(getUsableRentalCarCount()) > 0;
	}

	// Names the old map screens use.

	public String getStationID() {
		return getRentalStationID();
	}

	public boolean isReturnOriginPlace() {
		return isRemote();
	}
}
