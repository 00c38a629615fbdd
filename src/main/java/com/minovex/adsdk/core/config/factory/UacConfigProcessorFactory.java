/*
 * Builds the UAC counterparts of the config processors: a local one and a remote one sharing the
 * caller's init parameters. Both are typed to the same abstract bases, so callers can use either
 * factory's output alike.
 */
package com.minovex.adsdk.core.config.factory;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.local.AbsLocalConfigProcessor;
import com.minovex.adsdk.core.config.local.UacLocalConfigProcessor;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;
import com.minovex.adsdk.core.config.remote.UacRemoteConfigProcessor;

public class UacConfigProcessorFactory {

    public AbsLocalConfigProcessor createLocalProcessor(InitParameter parameter) {
        return new UacLocalConfigProcessor(parameter);
    }

    public AbsRemoteConfigProcessor createRemoteProcessor(InitParameter parameter) {
        return new UacRemoteConfigProcessor(parameter);
    }
}
