// Stand-in for the Baidu location SDK's BDLocation: one position fix, in the coordinate type the
// LocationClientOption asked for.
package com.baidu.location;

public class BDLocation {

    /** Location type of a fix that came from GPS. */
    public static final int TypeGpsLocation = 61;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;
    private final int locType;
    private final String addrStr;

    /**
     * Fields are set only here, whereas the Baidu SDK's BDLocation is built empty and filled
     * through setters.
     */
    public BDLocation(double latitude, double longitude, float radius, String time, int locType,
            String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
        this.locType = locType;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Time of the fix as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    /** The address, or null when none was asked for or found. */
    public String getAddrStr() {
        return addrStr;
    }
}
