/*
 * Base latitude and longitude pair whose equality and hash compare coordinates rounded to six
 * decimal places, so nearly identical points collapse together in sets and maps.
 */
package com.brimemex.dc.geo;

import java.text.DecimalFormat;

public class LatLng2 {

    double longitude;
    double latitude;

    static DecimalFormat formatter = new DecimalFormat("0.000000");

    public double getLongitude(){
        return this.longitude;
    }

    public double getLatitude(){
        return this.latitude;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when both coordinates format to the same six-decimal text, as 39.9000001 and
        // 39.9000004 both give 39.900000; any LatLng2 subclass qualifies, so a GcjLatLng and a
        // WgsLatLng with the same numbers compare equal.
        boolean isEqual = true;
        if (obj == this){
        }
        else if(obj instanceof LatLng2){
            LatLng2 other = (LatLng2) obj;

            String thisText = formatter.format(this.latitude);
            String otherText = formatter.format(other.latitude);

            if (!thisText.equals(otherText)){
                isEqual = false;
            }else{

                thisText =formatter.format(this.longitude);
                otherText = formatter.format(other.longitude);

                if(!thisText.equals(otherText)){
                    isEqual = false;
                }
            }

        }else{
            isEqual = false;
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Built from the same formatted text as equals, so equal points always hash alike.
        return (formatter.format(latitude) + formatter.format(longitude)).hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("latitude:" + latitude);
        builder.append(" longitude:" + longitude);
        return builder.toString();
    }
}
