/*
 * Requests a single battery-saving location fix from AMap as soon as an instance is constructed.
 * The result goes to the caller's listener, and the last successful fix is kept in a companion
 * field shared by all instances.
 */
package com.elrimex.hookup.internal

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class LocationManager(context: Context, private val listener: AMapLocationListener) {
    companion object {
        /**
         * Set only when errorCode is 0, so it stays null until the first success and keeps the
         * older fix when a later request fails.
         */
        var CACHED_LOCATION: AMapLocation? = null
    }

    /**
     * Built from the application context, so the client does not hold the context that was passed
     * in.
     */
    private val mLocationClient: AMapLocationClient = AMapLocationClient(context.applicationContext)

    init {
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        mLocationOption.isOnceLocation = true
        mLocationClient.setLocationOption(mLocationOption)

        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                listener.onLocationChanged(location)
                // The listener also gets null or failed results and must check errorCode itself.
                // Stopping after the first callback ends the request.
                mLocationClient.stopLocation()
                if (location != null && location.errorCode == 0) {
                    CACHED_LOCATION = location
                }
            }
        })

        mLocationClient.startLocation()
    }
}
