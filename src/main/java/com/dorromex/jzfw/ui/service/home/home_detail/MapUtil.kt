package com.dorromex.jzfw.ui.service.home.home_detail

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng

/**
 * Draws the task's place on the detail screen's map: a marker and the camera position.
 */
class MapUtil {

    private var baiduMap: BaiduMap? = null

    /**
     * Until init runs, baiduMap is null and addMarker and setMapStatus do nothing.
     */
    fun init(mapView: MapView) {
        baiduMap = mapView.map
    }

    fun addMarker(latLng: LatLng) {
        baiduMap?.addOverlay(MarkerOptions().position(latLng).icon(BitmapUtil.markerIcon))
    }

    /**
     * The camera moves to latLng at the given zoom in one update.
     */
    fun setMapStatus(latLng: LatLng, zoom: Float) {
        baiduMap?.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom))
    }
}
