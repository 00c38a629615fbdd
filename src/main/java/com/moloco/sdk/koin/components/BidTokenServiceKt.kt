/*
 * Picks the BidTokenService that Koin provides to the SDK. If the init response is missing, has no
 * bid token config, or the init params carry no mediation info, it logs a warning and resolves the
 * instance registered under the "disabled" qualifier. Otherwise it resolves the "default" instance
 * and passes the app key, mediation info and bid token config as Koin parameters. Both lookups use
 * the component's own scope when it is a KoinScopeComponent, and the root scope otherwise.
 */
package com.moloco.sdk.koin.components

import com.moloco.sdk.SdkInitResponse
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.koin.components.BidTokenService
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.init.MolocoInitParams
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

public fun MolocoKoinComponent.createBidTokenService(
    initParams: MolocoInitParams?,
    sdkInitResponse: SdkInitResponse?
) : BidTokenService {
    if (sdkInitResponse == null) {
        MolocoLogger.warn(message = "Creating disabled bidTokenService: SDK is not initialized")
        return disabledBidTokenService()
    }
    // A response that is present but lacks a bid token config still falls back to the disabled
    // service.
    if (sdkInitResponse.hasBidTokenConfig().not()) {
        MolocoLogger.warn(message = "Creating disabled bidTokenService: bid token config is absent or disabled by back-end.")
        return disabledBidTokenService()
    }
    // The safe call sends a null initParams and a null mediationInfo down the same disabled path.
    if (initParams?.mediationInfo == null) {
        MolocoLogger.warn(message = "Creating disabled bidTokenService: mediation info is absent.")
        return disabledBidTokenService()
    }

    MolocoLogger.info(message = "bid token service has been created.")

    // Past the checks, initParams is smart-cast to non-null, and the !! on mediationInfo relies on
    // the non-null check above.
    return createDefaultBidTokenService(
        appKey = initParams.appKey,
        mediationInfo = initParams.mediationInfo!!,
        bidTokenConfig = sdkInitResponse.bidTokenConfig
    )
}

private fun MolocoKoinComponent.disabledBidTokenService() : BidTokenService {
    // get qualifier
    val qualifier = named("disabled")

    // The choice of scope decides which Koin scope the "disabled" definition is looked up in.
    val bidTokenService = if (this is KoinScopeComponent) {
        scope.get<BidTokenService>(qualifier)
    } else {
        getKoin().scopeRegistry.rootScope.get<BidTokenService>(qualifier)
    }
    return bidTokenService
}

private fun MolocoKoinComponent.createDefaultBidTokenService(
    appKey: String,
    mediationInfo: MediationInfo,
    bidTokenConfig: SdkInitResponse.BidTokenConfig,
) : BidTokenService {
    val qualifier = named("default")

    val bidTokenService = if (this is KoinScopeComponent) {
        // The "default" definition receives these three values in this positional order.
        scope.get<BidTokenService>(parameters = { parametersOf(appKey, mediationInfo, bidTokenConfig) }, qualifier = qualifier)
    } else {
        getKoin().scopeRegistry.rootScope.get<BidTokenService>(parameters = { parametersOf(appKey, mediationInfo, bidTokenConfig) }, qualifier = qualifier)
    }
    return bidTokenService
}
