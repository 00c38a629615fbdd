/*
 * Reads the active network's metered flag and connection kind. On API 29 and later it uses
 * NetworkCapabilities, and on older versions it uses the deprecated NetworkInfo. On both paths,
 * cellular connections are refined into 2G to 5G by mapping a telephony network type code. Any
 * exception on either path is logged and turned into null, which is the same result as having no
 * active network at all.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.core.net.ConnectivityManagerCompat
import com.moloco.sdk.internal.MolocoLogger

/**
 * Called on each tick of the polling flow, and returns null when nothing is connected or a lookup
 * throws.
 */
internal fun getCurrentConnectionInfo(context: Context): ConnectionInfo? = context.connectionInfo()

private fun Context.connectionInfo(): ConnectionInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    getModernConnectionInfo()
} else {
    getPreApi29ConnectionInfo()
}

/**
 * Looked up again on each access; a null service would fail the cast, and the callers' try blocks
 * catch that.
 */
private val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

private val Context.telephonyManager: TelephonyManager
    get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

/**
 * Map TelephonyManager.NETWORK_TYPE_XXX to the ConnectionType notion.
 */
private fun toConnectionType(type: Int): ConnectionType = when (type) {
    // Several codes share one generation, and any code not listed here, including unknown ones,
    // falls to MobileUnknown.
    TelephonyManager.NETWORK_TYPE_1xRTT,
    TelephonyManager.NETWORK_TYPE_CDMA,
    TelephonyManager.NETWORK_TYPE_EDGE,
    TelephonyManager.NETWORK_TYPE_GPRS,
    TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.Mobile2g

    TelephonyManager.NETWORK_TYPE_EVDO_0,
    TelephonyManager.NETWORK_TYPE_EVDO_A,
    TelephonyManager.NETWORK_TYPE_HSDPA,
    TelephonyManager.NETWORK_TYPE_HSPA,
    TelephonyManager.NETWORK_TYPE_HSUPA,
    TelephonyManager.NETWORK_TYPE_UMTS,
    TelephonyManager.NETWORK_TYPE_EHRPD,
    TelephonyManager.NETWORK_TYPE_EVDO_B,
    TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.Mobile3g

    TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.Mobile4g

    TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.Mobile5g

    else -> ConnectionType.MobileUnknown
}

/**
 * Network info on Api29 and above.
 */
@SuppressLint("MissingPermission")
@RequiresApi(Build.VERSION_CODES.Q)
private fun Context.getModernConnectionInfo(): ConnectionInfo? = try {
    // A null active network or null capabilities yields null rather than an Unknown entry.
    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.let { activeNetwork ->
        ConnectionInfo(
            isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager),
            type = when {
                // Checks run in order, so a network reporting both Wi-Fi and cellular transports
                // counts as WIFI.
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.Ethernet
                // Reading dataNetworkType needs phone-state permission; a SecurityException here
                // makes the whole result null through the catch below.
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> toConnectionType(telephonyManager.dataNetworkType)
                else -> ConnectionType.Unknown
            }
        )
    }
} catch (ex: Exception) {
    MolocoLogger.error("modernConnectionInfo", ex.toString(), ex)
    null
}

/**
 * Network info pre Api 29.
 */
@Suppress("DEPRECATION")
private fun Context.getPreApi29ConnectionInfo(): ConnectionInfo? = try {
    // activeNetworkInfo is null when no network is active, which gives null.
    connectivityManager.activeNetworkInfo?.let { activeNetwork ->
        ConnectionInfo(
            isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager),
            type = when (activeNetwork.type) {
                ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
                // On this path the generation comes from the NetworkInfo subtype instead of
                // TelephonyManager.
                ConnectivityManager.TYPE_MOBILE -> toConnectionType(activeNetwork.subtype)
                // Other types, such as Bluetooth or VPN, become Unknown.
                ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
                else -> ConnectionType.Unknown
            }
        )
    }
} catch (ex: Exception) {
    MolocoLogger.error("preApi29ConnectionInfo", ex.toString(), ex)
    null
}
