// Stand-in for the AMap map SDK (com.amap.api.maps; its map needs Android native libraries, a key and its tile servers): a camera move: the box to show and the margin around it in pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
