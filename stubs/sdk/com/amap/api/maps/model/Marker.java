// Stand-in for the AMap map SDK (com.amap.api.maps; its map needs Android native libraries, a key and its tile servers): a marker on the map, made by AMap.addMarker; it carries the object the app attaches.
package com.amap.api.maps.model;

import java.util.Collection;

public class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> map;
    private Object object;

    /** Made by AMap, which keeps its markers in map. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }
}
