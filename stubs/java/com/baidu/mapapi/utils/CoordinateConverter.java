// Stand-in for the Baidu map SDK's CoordinateConverter: turns a GPS (WGS-84) point into Baidu's
// BD-09 coordinates, via GCJ-02 as computed by the app's WgsLatLng.toGcj.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;
import com.brimemex.dc.geo.GcjLatLng;
import com.brimemex.dc.geo.WgsLatLng;

public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from;
    private LatLng source;

    /**
     * The type is stored but never read, so convert always treats the point as GPS; the SDK also
     * converts other source types.
     */
    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.source = latLng;
        return this;
    }

    /** Converts the point given to coord(); GPS is the only source type. */
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        // WGS-84 -> GCJ-02 as the app's geo package does it, then GCJ-02 -> BD-09.
        GcjLatLng gcj = new WgsLatLng(source.latitude, source.longitude).toGcj();
        double x = gcj.getLongitude();
        double y = gcj.getLatitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
