/*
 * Registers bid token services with Koin dependency injection. A "default" BidTokenService is
 * built from caller-supplied parameters, which are passed on to the shared BidTokenProvider, and a
 * "disabled" NoOpBidToken is the alternative. Because these are singles, the parameters given at
 * first resolution fix both instances.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.SdkInitResponse
import com.moloco.sdk.internal.bidtoken.InternalBidToken
import com.moloco.sdk.internal.bidtoken.InternalBidTokenSecondary
import com.moloco.sdk.internal.services.bidtoken.BidTokenHolder
import com.moloco.sdk.internal.services.bidtoken.BidTokenProvider
import com.moloco.sdk.internal.services.bidtoken.BidTokenProviderImpl
import com.moloco.sdk.internal.services.bidtoken.BidTokenSecondaryType
import com.moloco.sdk.internal.services.bidtoken.BidTokenService
import com.moloco.sdk.internal.services.bidtoken.BidTokenServiceImpl
import com.moloco.sdk.internal.services.bidtoken.NoOpBidToken
import com.moloco.sdk.publisher.MediationInfo
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.named
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

val bidTokenModule: Module = module {
    // The caller's parameters must include an SdkInitResponse.Settings, a MediationInfo and a
    // String, because the provider also reads from them.
    single<BidTokenService>(named("default")) { params ->
        val sdkInitResponseSettings = params.get<SdkInitResponse.Settings>()
        BidTokenServiceImpl(
            // The same parameters are handed on to the BidTokenProvider definition.
            bidTokenProvider = get { params },
            sdkInitSettings = sdkInitResponseSettings,
            bidTokenSecondaryType = get(),
            internalBidTokenSecondary = get(),
            bidTokenStore = get()
        )
    }

    // Resolving BidTokenService with named("disabled") returns this no-op instance instead of the
    // default one.
    singleOf(::NoOpBidToken) {
        named("disabled")
        bind<BidTokenService>()
    }

    single<BidTokenProvider> {
        // MediationInfo and the String URL are taken from the parameters by type, so each type
        // should appear only once.
        BidTokenProviderImpl(
            network = get(),
            sdkVersion = "2.0.0",
            bidTokenTimer = get(),
            mediationInfo = it.get<MediationInfo>(),
            pooledTokenTTLInMillis = 5000,
            pooledTokenTTLInMinutes = 3,
            pooledTokenMaxSize = 1000,
            bidTokenS2SUrl = it.get<String>()
        )
    }

    // The one BidTokenHolder instance also satisfies requests for BidTokenSecondaryType.
    singleOf(::BidTokenHolder) {
        bind<BidTokenSecondaryType>()
    }

    singleOf(::InternalBidToken) {
        bind<InternalBidTokenSecondary>()
    }
}
