/*
 * Holds the SDK's own Koin instance, built lazily and kept apart from the global Koin. init stores
 * the application context, and the first getKoin call builds Koin from that context and the listed
 * modules. init must therefore run before the first getKoin, or reading the lateinit context
 * throws.
 */
package com.moloco.sdk.koin.components

import android.content.Context
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.koin.modules.AdModule
import com.moloco.sdk.koin.modules.BidTokenModule
import com.moloco.sdk.koin.modules.ComponentModule
import com.moloco.sdk.koin.modules.CoreModule
import com.moloco.sdk.koin.modules.DevKitModule
import com.moloco.sdk.koin.modules.RepositoryModule
import com.moloco.sdk.koin.modules.ServiceModule
import com.moloco.sdk.koin.modules.UtilityModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication

public object KoinContext {

    /**
     * appContext is Context object that is from application
     * the app instance to provide.
     */
    private lateinit var appContext: Context

    /**
     * Koin instance...
     */
    private val koinLazy: Lazy<Koin> = lazy {
        // koinApplication builds a Koin that is not registered with startKoin, so it stays
        // separate from any Koin the host app uses.
        val koinApp = koinApplication {
            this.androidContext(appContext)

            // Modules to start with
            this.modules(CoreModule.getModule())
            this.modules(ServiceModule.getModule())
            this.modules(ServiceModule.getExtraModule())
            this.modules(ComponentModule.getModule())
            this.modules(AdModule.getModule())
            this.modules(RepositoryModule.getModule(), BidTokenModule.getModule(), UtilityModule.getModule())
            this.modules(DevKitModule.getModule())
        }
        koinApp.koin
    }

    public fun init(context: Context) {
        // A repeat call only logs this error and does not return, so the stored context is still
        // replaced.
        if (::appContext.isInitialized) {
            // Error: Already Initialized...
            MolocoLogger.error(TAG, "Already initialized!")
        }
        // Keeping the application context means this long-lived object holds no Activity-level
        // context.
        appContext = context.applicationContext
    }

    /**
     * Returns the lazily created Koin instance
     */
    public fun getKoin(): Koin {
        // Kotlin's lazy is synchronized by default, so concurrent first calls build Koin only
        // once.
        return koinLazy.value
    }

    private const val TAG = "MolocoSDKKoinContext"
}
