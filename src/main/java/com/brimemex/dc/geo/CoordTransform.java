/*
 * Computes the offsets WgsLatLng.toGcj adds to a point, plus a rectangular box test that decides
 * whether any shift applies. calcDelta centres the point on 105 east and 35 north, runs it through
 * the two polynomial-plus-sine series, then scales each result by a latitude-dependent factor.
 */
package com.brimemex.dc.geo;

public class CoordTransform {
    /**
     * 判断经纬度是否在中国
     *
     * @return true 表示不在 false表示在中国
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // A plain rectangle test: (51.5, -0.1) returns true because its longitude is below 72.004,
        // while (39.9, 116.4) returns false.
        if (lng < 72.004 || lng > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }

    // 计算纬度、经度的偏移量
    public static double[] calcDelta(double lat, double lng) {
        // Index 0 is the latitude offset and index 1 the longitude offset; toGcj adds both
        // directly to the input.
        double delta[] = new double[2];
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic is 1 minus the constant times sin squared of the latitude; the latitude term is
        // divided by a factor built from magic to the power 1.5, the longitude term by one built
        // from sqrt(magic) times cos(lat).
        magic = 1 - 0.006693421622965943 * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((6378245.0 * (1 - 0.006693421622965943)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
        delta[0] = dLat;
        delta[1] = dLng;
        return delta;
    }

    /**
     * 纬度转换
     *
     * @param lng 横坐标
     * @param lat 纵坐标
     */
    public static double transformLat(double lng, double lat) {
        // Expects coordinates already offset from 105 and 35, as calcDelta passes them, with
        // longitude as the first parameter.
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 经度转换
     *
     * @param lng 横坐标
     * @param lat 纵坐标
     */
    public static double transformLng(double lng, double lat) {
        // Same shape as transformLat with other coefficients; all its periodic terms depend only
        // on the longitude offset.
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * Math.PI) + 40.0 * Math.sin(lng / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * Math.PI) + 300.0 * Math.sin(lng / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
