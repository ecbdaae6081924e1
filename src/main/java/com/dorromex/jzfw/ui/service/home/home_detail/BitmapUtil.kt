package com.dorromex.jzfw.ui.service.home.home_detail

import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.dorromex.jzfw.R

/**
 * Holds the marker icon of the task map; init() must run before MapUtil.addMarker.
 */
object BitmapUtil {

    /**
     * Stays null until init() runs; MapUtil.addMarker reads it on every call.
     */
    var markerIcon: BitmapDescriptor? = null

    fun init() {
        markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.kssj)
    }
}
