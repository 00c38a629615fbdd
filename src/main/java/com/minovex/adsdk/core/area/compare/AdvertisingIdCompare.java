/*
 * Ranks and filters ad-user domains by their advertising-id setting, where an empty value or "all"
 * means untargeted, and passes on to MediaSourceCompare. switchDomain returns true when the
 * current domain is targeted and the other is not, and returns false in the reverse case without
 * asking later dimensions. isDomainConfigNotMatching compares a "yes" or "no" setting with whether
 * a GAID is available on this device.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 描述：广告 Id 维度模型
 */
public class AdvertisingIdCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        // A fresh successor is built on every call, so the chain keeps no state between
        // comparisons.
        return new MediaSourceCompare();
    }

    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        String myhasAdIdentify = adConfig.getHasAdIdentify();
        String otherhasAdIdentify = otherConfig.getHasAdIdentify();
        boolean myDomainNull =
                "all".equalsIgnoreCase(myhasAdIdentify) || TextUtils.isEmpty(myhasAdIdentify);
        boolean otherDomainNull =
                "all".equalsIgnoreCase(otherhasAdIdentify)
                        || TextUtils.isEmpty(otherhasAdIdentify);
        if (myDomainNull && otherDomainNull) {
            // Both sides untargeted, or both targeted even with opposite yes/no values, leaves the
            // decision to the next dimension.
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
        // The GAID is fetched on every call, including when the setting is untargeted and the
        // value goes unused.
        final String gaid = AdGaid.getInstance().getGaid(parameter.getContext());
        if (!TextUtils.isEmpty(adUserDomain.getHasAdIdentify())
                && !"all".equalsIgnoreCase(adUserDomain.getHasAdIdentify())) {
            // "yes" passes only with a non-empty GAID and "no" only with an empty one; any other
            // value, such as "maybe", falls to the final branch and rejects the domain.
            if ("yes".equalsIgnoreCase(adUserDomain.getHasAdIdentify()) && !TextUtils.isEmpty(gaid)) {
                return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter,
                        adUserDomain);
            } else if ("no".equalsIgnoreCase(adUserDomain.getHasAdIdentify())
                    && TextUtils.isEmpty(gaid)) {
                return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter,
                        adUserDomain);
            } else {
                return true;
            }
        } else {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        }
    }
}
