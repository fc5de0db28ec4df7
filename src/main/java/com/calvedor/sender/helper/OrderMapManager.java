/*
 * Draws orders, a store and the current location as markers on a shared AMap and fits the camera
 * to an area. One lazily created instance is reached through obtain(), and setMap must be called
 * first, since each drawing method skips its work while the map is null. Order markers are kept in
 * a list so clearOrderMarkers can remove them together. The location marker is replaced on each
 * update, and the store marker is not tracked. Each order marker carries its Order as the marker
 * object.
 */
package com.calvedor.sender.helper;

import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calvedor.sender.R;
import com.calvedor.sender.model.MyLatLng;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.Store;
import com.calvedor.sender.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderMapManager {
	private static OrderMapManager mapMgr;
	AMap aMap;
	/**
	 * Holds only the order markers; the store and location markers are not added here.
	 */
	List<Marker> markers =new ArrayList<Marker>();
	Marker locationMarker;
	/**
	 * Reference time set through setNow; it must be set before adding an order that awaits
	 * pick-up, because that branch calls now.getTime().
	 */
	Date now;
	private OrderMapManager(){}
	
	public void setMap(AMap aMap){
		this.aMap = aMap;
	}
	
	public static OrderMapManager obtain(){
		if(null==mapMgr){
			mapMgr = new OrderMapManager();
		}
		return mapMgr;
	}
	
	public void clearOrderMarkers(){
		if(null!=aMap){
			for(Marker m : markers){
				m.remove();
			}
			markers.clear();
		}
	}

	public Date getNow() {
		return now;
	}

	public void setNow(Date now) {
		this.now = now;
	}

	public void addOrderMarker(Order order) {
		if (null != aMap) {
			// 添加marker
			MarkerOptions markerOption = new MarkerOptions();
			boolean isSending = false;
			// Statuses up to STATUS_INPUTBAG are shown as awaiting pick-up, and higher ones as
			// being delivered.
			if (order.getStatus() <= Order.STATUS_INPUTBAG) {
				//非配送中状态
				isSending = false;
			} else {
				isSending = true;
			}
			markerOption.snippet(order.getPickAddress());
			
			if(isSending){//配送中状态
				Date sendDateBegin = DateUtil.getServerDate(order.getPickDate());
				// Example: a pick-up 50 h 30 min ago gives 181,800,000 ms, time 50.5, hour 50 and
				// mins 3030 % 60 = 30; under one hour, hour is 0 and mins is already below 60, so
				// no modulo is needed.
				long timeInterval= new Date().getTime()-sendDateBegin.getTime();
				double time = (double)timeInterval/3600000;
				int hour = (int)Math.floor(time);
				int mins = Math.round(timeInterval/1000/60);
				if(hour>0){
					mins %= 60;
				}
				
				// Colour bands by whole hours since pick-up: up to 48 green, 49 to 59 orange, 60
				// and more red, so the example above is orange.
				if(hour<=48){
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.delivery_green));
				}
				else if( hour>48 && hour<60 ){
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.delivery_orange));
				}
				 else if(hour>=60){
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.delivery_red));
				}
				// The title omits the minutes part when they are zero, e.g. "50小时" instead of
				// "50小时0分钟".
				if(mins!=0){
					markerOption.title("服务时长："+hour+"小时"+mins+"分钟");
				}else{
					markerOption.title("服务时长："+hour+"小时");
				}
			}
			else{
				Date dateBegin = DateUtil.getServerDate(order.getExpectDateB());
				String date = DateUtil.getMyDate(dateBegin, now);
				String time1 = DateUtil.getHm(order.getExpectDateB());
				String time2 = DateUtil.getHm(order.getExpectDateE());
				String dateDetail = time1 + "-" + time2;
				String fetchTitle = date + "\t" + dateDetail;
				
				markerOption.title("取件时间:"+fetchTitle);
				
				// Green when the stored now is before the expected start and getDate gives a
				// different day for the two; otherwise it is overtime if the current clock, not
				// the stored now, is past the expected start, and plain if not.
				if (now.getTime() < DateUtil
						.getServerDate(order.getExpectDateB()).getTime()
						&& !DateUtil.getDate(order.getExpectDateB()).equals(
								DateUtil.getDate(now))) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.marker_order_fetch_green));
				} else if (getOverTime(new Date(), 
						DateUtil.getServerDate(order.getExpectDateB()))) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.marker_order_fetch_overtime));
				} else {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.mipmap.marker_order_fetch));
				}
			}
			// Coordinates are stored as strings, and Double.parseDouble throws
			// NumberFormatException on text that is not a number.
			markerOption.position(new LatLng(Double.parseDouble(order.getPickLatitude()),
					Double.parseDouble(order.getPickLogitude())));
			markerOption.setFlat(true);
			Marker marker = aMap.addMarker(markerOption);
			markers.add(marker);
			// Attaching the order lets code that holds the marker recover which order it shows.
			marker.setObject(order);
		}
	}
	
	/**
	 * True only when now is strictly after end; the same instant counts as on time.
	 */
	private boolean getOverTime(Date now, Date end) {
		long nowS = now.getTime();
		long endS = end.getTime();
		if(nowS - endS > 0){
			return true;
		}
		return false;
	}

	public void addStoreMarker(List<Store> stores){
		if(stores == null || stores.size() == 0){
			return ;
		}
		// Only the first store in the list is drawn, and only when it has both coordinates.
		Store store = stores.get(0);
		
		if(store != null && !TextUtils.isEmpty(store.getLonggitude()) && !TextUtils.isEmpty(store.getLatitude())){
			if(aMap != null){
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_store)).
				position(new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLonggitude())));
	
				aMap.addMarker(markerOption);
			}
		}
	}
	
	
	public void addLocationMarker(LatLng latLng) {
		if (null != aMap) {
			// The previous location marker is removed first, so at most one is on the map.
			if(locationMarker!=null){
				locationMarker.remove();
			}
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.icon(
					BitmapDescriptorFactory
							.fromResource(R.mipmap.icon_location)).position(
					latLng);
			locationMarker = aMap.addMarker(markerOption);
		}
	}

	public void setArea(List<MyLatLng> latLngs) {
		if (latLngs != null && latLngs.size() != 0) {
			if (null != aMap) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (int i = 0; i < latLngs.size(); i++) {
					builder.include(new LatLng(Double.parseDouble(latLngs.get(i).getLat()), Double
							.parseDouble(latLngs.get(i).getLng())));
				}
				// The camera fits the rectangle around every given point, with a padding of 10
				// around it.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), 10));
			}
		}
	}
}
