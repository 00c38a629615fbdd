/*
 * Ranks and filters domains by device category, where an empty value or "all" means untargeted,
 * and passes on to OsVersionCompare. switchDomain returns true when the current domain names a
 * category and the other does not, and false in the reverse case without asking later dimensions.
 * isDomainConfigNotMatching accepts an untargeted domain or one whose category equals the
 * parameter's device, ignoring case, and in both cases lets the next dimension decide.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 描述：Device 维度模型
 */
public class DeviceCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new OsVersionCompare();
    }

    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        String myDeviceCategory = adConfig.getDeviceCategory();
        String otherDeviceCategory = otherConfig.getDeviceCategory();
        boolean myDomainNull =
                "all".equalsIgnoreCase(myDeviceCategory) || TextUtils.isEmpty(myDeviceCategory);
        boolean otherDomainNull =
                "all".equalsIgnoreCase(otherDeviceCategory) || TextUtils.isEmpty(otherDeviceCategory);
        // Both untargeted, or both targeted even with different categories, goes on to the next
        // dimension.
        if (myDomainNull && otherDomainNull) {
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        } else if (myDomainNull) {
            // 自己是不定向的，对方是定向，则不切换,无需继续下轮次
            return false;
        } else if (otherDomainNull) {
            // 自己是定向的，对方是不定向，则切换
            return true;
        } else {
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        }
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        if (!TextUtils.isEmpty(adUserDomain.getDeviceCategory())
                && !"all".equalsIgnoreCase(adUserDomain.getDeviceCategory())) {
            // Only a specific category gets here, so "all" is never compared with the device.
            if (adUserDomain.getDeviceCategory().equalsIgnoreCase(
                    parameter.getDevice())) {
                return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter,
                        adUserDomain);
            } else {
                // A targeted category that differs from the device, such as "tablet" against
                // "phone", rejects the domain without asking later dimensions.
                return true;
            }
        } else {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        }
    }
}
