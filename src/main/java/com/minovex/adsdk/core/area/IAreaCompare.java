package com.minovex.adsdk.core.area;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * One link of the user-domain compare chain.
 */
public interface IAreaCompare {

    /**
     * True when the domain's rules exclude this user.
     */
    boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain);

    /**
     * True when adConfig should replace otherConfig as the chosen domain.
     */
    boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig);
}
