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
        boolean isEqual = true;
        if (obj == this){
        }
        else if(obj instanceof LatLng2){
            LatLng2 other = (LatLng2) obj;

            String self = formatter.format(this.latitude);
            String other2 = formatter.format(other.latitude);

            if (!self.equals(other2)){
                isEqual = false;
            }else{

                self =formatter.format(this.longitude);
                other2 = formatter.format(other.longitude);

                if(!self.equals(other2)){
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
        return (formatter.format(latitude) + formatter.format(longitude)).hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("latitude:" + latitude);
        builder.append(" longitude:" + longitude);
        return builder.toString();
    }
}
