// Stand-in for the Baidu map SDK's MapStatusUpdate: a requested camera change (a target, and a
// zoom or NaN for "keep the zoom").
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
