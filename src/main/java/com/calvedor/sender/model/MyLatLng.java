package com.calvedor.sender.model;

/**
 * A coordinate pair kept as Strings; callers parse them with Double.parseDouble.
 */
public class MyLatLng {

    String lat;

    String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
