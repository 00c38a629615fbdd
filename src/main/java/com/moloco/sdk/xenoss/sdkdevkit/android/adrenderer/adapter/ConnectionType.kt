/*
 * Connection kinds: cellular generations, Wi-Fi, Ethernet, or unknown.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

internal enum class ConnectionType {
    Mobile2g,
    Mobile3g,
    Mobile4g,
    Mobile5g,
    MobileUnknown,

    WIFI,
    Ethernet,
    Unknown
}
