/*
 * Keeps a single ConnectionStatusServiceImpl, created on first access with the application context
 * and the scheduler's shared scope, and hands out that same instance.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import com.moloco.sdk.internal.scheduling.SchedulerProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.core.ApplicationContext

/**
 * Provides single connection status flow during the whole session.
 */
internal fun getConnectionStatusService(): ConnectionStatusService = getConnectionStatusServiceImpl()

internal fun getConnectionStatusServiceImpl() = connectionStatusService.value

/**
 * Kotlin's default lazy is synchronized, so concurrent first calls still build only one instance.
 */
internal val connectionStatusService: Lazy<ConnectionStatusServiceImpl> = lazy {
    ConnectionStatusServiceImpl(
        context = ApplicationContext(),
        scope = SchedulerProvider.scope()
    )
}
