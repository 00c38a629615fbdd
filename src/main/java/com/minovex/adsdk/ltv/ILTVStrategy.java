package com.minovex.adsdk.ltv;

import com.minovex.adsdk.core.config.parse.AdUac;

/**
 * One kind of LTV task: built from the UAC info and checked against the lifetime LTV.
 */
public interface ILTVStrategy {
    void initTask(AdUac uac);

    void checkTask(double ltv);
}
