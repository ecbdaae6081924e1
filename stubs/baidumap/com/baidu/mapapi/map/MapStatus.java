// Stand-in for the Baidu map SDK (a host that can't run here): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;
    /** The visible area, centred on target; its size follows the zoom level. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        double half = 0.005 * Math.pow(2, 18 - zoom);
        this.bound = new LatLngBounds.Builder()
                .include(new LatLng(target.latitude + half, target.longitude + half))
                .include(new LatLng(target.latitude - half, target.longitude - half))
                .build();
    }
}
