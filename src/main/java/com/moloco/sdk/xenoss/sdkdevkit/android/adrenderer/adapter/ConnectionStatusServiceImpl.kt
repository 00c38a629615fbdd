/*
 * Polls the current connection info every three seconds and shares it as a flow that runs only
 * while something collects it. getConnectionInfo returns the next emitted value, which may be
 * null. awaitConnection suspends until a non-null value arrives.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.plus

/**
 * Implementation of [ConnectionStatusService].
 */
internal class ConnectionStatusServiceImpl(context: Context, scope: CoroutineScope) :
    ConnectionStatusService {

    /**
     * With replay 0 a caller never sees an older value; if polling is already running, it waits
     * for the next tick, up to three seconds.
     */
    override suspend fun getConnectionInfo(): ConnectionInfo? = connectionInfoFlow.first()

    /**
     * Can wait indefinitely while there is no network, since polling continues for as long as this
     * collector stays subscribed.
     */
    override suspend fun awaitConnection(): ConnectionInfo =
        // Await when value not null.
        connectionInfoFlow.first { connectionInfo -> connectionInfo != null } as ConnectionInfo

    val connectionInfoFlow: SharedFlow<ConnectionInfo?> = flow {
        while (true) {
            emit(getCurrentConnectionInfo(context))
            delay(3000 /* ms */)
        }
    }.shareIn(
        scope = scope + Dispatchers.Default,
        started = SharingStarted.WhileSubscribed(),
        replay = 0
    )
}
