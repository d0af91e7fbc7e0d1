/*
 * Point in the unshifted system that can convert itself into a GcjLatLng.
 */
package com.brimemex.dc.geo;

public class WgsLatLng extends LatLng2 {

    public WgsLatLng(){}

    public WgsLatLng(double lat,double lng){
        this.latitude = lat;
        this.longitude = lng;
    }

    public GcjLatLng toGcj(){
        GcjLatLng gcj = null;
        // A point outside the box is copied unchanged; inside it, the calcDelta offsets are added
        // to latitude and longitude.
        if (CoordTransform.isOutOfChina(latitude, longitude)) {
            gcj = new GcjLatLng(latitude, longitude);
        }else{
            double []delta = CoordTransform.calcDelta(latitude, longitude);
            gcj = new GcjLatLng( latitude + delta[0],longitude + delta[1]);
        }
        return gcj;
    }
}
