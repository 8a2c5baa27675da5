package com.belronia.listfy

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Reports through result whether a network is available and whether it is Wifi or Cellular. It
 * is built before the activity's onCreate, so the ConnectivityManager is reached only in
 * register().
 */
class NetworkMonitorUtil(private val activity: Activity) {

    var result: ((Boolean, ConnectionType?) -> Unit)? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            result?.invoke(false, null)
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> result?.invoke(true, ConnectionType.Wifi)
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> result?.invoke(true, ConnectionType.Cellular)
                else -> result?.invoke(true, null)
            }
        }
    }

    private fun connectivityManager() =
        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun register() {
        val connectivityManager = connectivityManager()
        // The callback only speaks of networks that come, change or go, so a start with none says so here.
        if (connectivityManager.activeNetwork == null) {
            result?.invoke(false, null)
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    fun unregister() {
        connectivityManager().unregisterNetworkCallback(networkCallback)
    }
}
