/*
 * Builds the pair of processors for the regular ad config: a local one and a remote one, each
 * given the same init parameters. Every call returns a new processor, and nothing is cached here.
 */
package com.minovex.adsdk.core.config.factory;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AbsLocalConfigProcessor;
import com.minovex.adsdk.core.config.local.AdLocalConfigProcessor;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.core.config.remote.AdRemoteConfigProcessor;

public class AdConfigProcessorFactory {

    public AbsLocalConfigProcessor createLocalProcessor(InitParameter parameter) {
        return new AdLocalConfigProcessor(parameter);
    }

    public AbsRemoteConfigProcessor createRemoteProcessor(InitParameter parameter) {
        return new AdRemoteConfigProcessor(parameter);
    }
}
