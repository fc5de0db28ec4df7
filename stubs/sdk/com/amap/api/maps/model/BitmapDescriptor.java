// Stand-in for the AMap map SDK (com.amap.api.maps; its map needs Android native libraries, a key and its tile servers): a marker icon, kept as the drawable resource it comes from.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
