/*
 * Wraps the AMap location client in a small holder. The constructor configures a single
 * high-accuracy fix that includes the address and attaches the caller's listener, after which
 * start, stop and onDestroy pass straight through to the client.
 */
package com.meldarel.youxuan.utils

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * One-shot AMap positioning with the address filled in: start() asks for a fix, which reaches
 * listener; start() again asks anew. onDestroy() releases the client.
 */
class AddressLocation(context: Context, listener: AMapLocationListener) {

    /**
     * The application context keeps the client from holding onto a passed Activity.
     */
    private val client = AMapLocationClient(context.applicationContext)

    init {
        val option = AMapLocationClientOption()
            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            .setOnceLocation(true)
            .setNeedAddress(true)
        // Both the option and the listener are set in init, before start() can be called.
        client.setLocationOption(option)
        client.setLocationListener(listener)
    }

    fun start() {
        client.startLocation()
    }

    fun stop() {
        client.stopLocation()
    }

    fun onDestroy() {
        client.onDestroy()
    }
}
