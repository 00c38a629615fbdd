package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

/**
 * A snapshot of the active network: its metered flag plus a coarse transport or radio type.
 */
internal class ConnectionInfo(
    val isMetered: Boolean, // Whether the active network is metered.
    val type: ConnectionType
)
