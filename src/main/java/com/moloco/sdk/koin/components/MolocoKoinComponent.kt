package com.moloco.sdk.koin.components

import android.content.Context
import com.moloco.sdk.SdkInitResponse
import com.moloco.sdk.internal.SdkInstance
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.NetworkService
import com.moloco.sdk.internal.services.StorageService
import com.moloco.sdk.internal.services.init.InitCoordinator
import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.internal.services.usertracker.UserTrackerService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.koin.DevKitKoinContext
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.persistentTransport
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Gives access to the SDK's Koin instance held by [KoinContext]
 */
public class MolocoKoinComponent(context: Context) : KoinComponent {
    /**
     * Order matters: KoinContext.init must store the context before getKoin() first builds the
     * graph, which reads that context.
     */
    init {
        // store the application context for the SDK's Koin instance...
        KoinContext.init(context)
        // This call builds the Koin instance if it is not built yet. DevKit then resolves from the
        // same instance.
        DevKitKoinContext.setKoin(getKoin())
    }

    /**
     * Returns the SDK's Koin instance...
     */
    override fun getKoin(): Koin = KoinContext.getKoin()

    /**
     * Get component instance
     */
    private val appInfoService: AppInfoService by inject()
    /**
     * The injected fields are lazy, so each is resolved on first access, after the init block has
     * set up Koin.
     */
    private val deviceInfoService: DeviceInfoService by inject()
    private val networkService: NetworkService by inject()
    private val userTrackerService: UserTrackerService by inject()
    private val initCoordinator: InitCoordinator by inject()
    private val initService: InitService by inject()
    private val coreServices: CoreServices by inject()
    private val coreService: CoreService by inject()
    private val storage: StorageService by inject()

    /**
     * Get storage
     */
    public fun getStorage() : StorageService {
        return storage
    }
    /**
     * Get network service...
     */
    public fun getNetworkService(): NetworkService {
        return networkService
    }

    /**
     * Get initialization service...
     */
    public fun getInitService(): InitService {
        return initService
    }

    /**
     * Get initialization coordinator
     */
    public fun getInitCoordinator() : InitCoordinator {
        return initCoordinator
    }

    /**
     * Get core services
     */
    public fun getCoreServices() : CoreServices {
        return coreServices
    }

    /**
     * Get persistent transport
     */
    public fun getPersistentTransport(): PersistentTransport {
        return persistentTransport()
    }


    /**
     * Resolves the SDK instance for the given init response...
     */
    public fun initSdk(response: SdkInitResponse): SdkInstance {
        // The delegate resolves on the return below, passing the response as the definition's
        // parameter.
        val sdk: SdkInstance by inject { parametersOf(response) }
        return sdk
    }

    /**
     * Holds one shared component. A later setInstance replaces it.
     */
    public companion object {
        /**
         * Shared component instance...
         */
        private lateinit var component: MolocoKoinComponent

        /**
         * Initialize the instance
         */
        public fun setInstance(component: MolocoKoinComponent) {
            this.component = component
        }

        /**
         * Returns the shared instance...
         */
        public fun getInstance() : MolocoKoinComponent {
            // Throws UninitializedPropertyAccessException before setInstance; call isInitialized
            // first.
            return component
        }

        /**
         * Return true if it has been initialized...
         */
        public fun isInitialized() : Boolean {
            return ::component.isInitialized
        }
    }
}
