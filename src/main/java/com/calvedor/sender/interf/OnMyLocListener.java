/*
 * Callback that receives a Baidu map LatLng together with a BDLocation in one onMyLoc call.
 */
package com.calvedor.sender.interf;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

public interface OnMyLocListener {
    void onMyLoc(LatLng loc, BDLocation bdLocation);
}
