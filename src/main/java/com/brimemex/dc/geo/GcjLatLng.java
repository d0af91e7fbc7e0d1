/*
 * Point in the shifted system that WgsLatLng.toGcj produces; it adds only constructors to LatLng2.
 */
package com.brimemex.dc.geo;

public class GcjLatLng extends LatLng2 {

    public GcjLatLng(){}

    public GcjLatLng(double lat,double lng){
        this.latitude = lat;
        this.longitude = lng;
    }
}
