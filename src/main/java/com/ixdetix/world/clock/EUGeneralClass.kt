/*
 * Static helpers that need a Context: a connectivity check that returns true only when the active
 * network is mobile or Wi-Fi, and a short toast for showing a message.
 */
package com.ixdetix.world.clock

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

object EUGeneralClass {
    fun isOnline(mContext: Context): Boolean {

        //are we connected to the net
        try {
            val con_manager = mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var flag = false
            val types =
                intArrayOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI)
            // Each pass reads the active network again and compares its type. A Wi-Fi network
            // matches on the second pass. No network, or any other type, leaves flag false.
            for (type in types) {
                val activeNetworkInfo = con_manager.activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.type == type) {
                    flag = true
                    break
                }
            }
            return flag
        } catch (ex: Exception) {
        }
        // An exception from the service lookup, the cast or the loop ends up here and is reported
        // as offline.
        return false
    }

    fun ShowErrorToast(mContext: Context, message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }
}
