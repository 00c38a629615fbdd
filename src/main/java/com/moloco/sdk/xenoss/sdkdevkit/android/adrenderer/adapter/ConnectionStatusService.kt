package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

/**
 * Service that provides [ConnectionInfo]:
 *  1. info about active connection.
 *  2. connections info flow.
 */
internal interface ConnectionStatusService {
    /**
     * Null means no usable connection info was found at the time of asking.
     */
    suspend fun getConnectionInfo(): ConnectionInfo?

    suspend fun awaitConnection(): ConnectionInfo
}
