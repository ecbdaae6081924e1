package com.dorromex.jzfw.ui.home

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.dorromex.jzfw.util.utilcode.SharedPreferencesUtil

/**
 * Takes one new location fix, for use after the user may have granted location in Settings,
 * and stores its province, city and area under the keys the post screen reads.
 */
class RefreshLocation {

    fun refresh(context: Context) {
        // The client and listener hold the application context, not the calling screen, so they
        // outlive it harmlessly.
        val appContext = context.applicationContext
        val client = LocationClient(appContext)
        val option = LocationClientOption()
        option.setOpenGps(true)
        // Only the address names are stored; the coordinates in this type are not kept.
        option.setCoorType("bd09ll")
        // No scan span is set, so the client reports a single fix.
        option.setIsNeedAddress(true)
        client.setLocOption(option)
        client.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                // Stored with the SharedPreferencesUtil store, under the same three keys the post
                // screen reads.
                SharedPreferencesUtil.getSPInstance(appContext).putSP("province", location.province)
                SharedPreferencesUtil.getSPInstance(appContext).putSP("city", location.city)
                SharedPreferencesUtil.getSPInstance(appContext).putSP("area", location.district)
            }
        })
        client.start()
    }
}
