/*
 * Ranks and filters domains by their country list and passes on to DeviceCompare. switchDomain
 * ranks the two lists with switchListDomain and moves to the wider one, asking the next dimension
 * on a tie. isDomainConfigNotMatching lets a null or empty list through and otherwise needs the
 * parameter's country in the list.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 描述：Country 维度模型
 */
public class CountryCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new DeviceCompare();
    }

    /**
     * 切换域逻辑
     * @param adConfig 当前权重
     * @param otherConfig 切换的权重
     * @return true 则替换权重
     */
    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        int ret = switchListDomain(adConfig.getCountries(), otherConfig.getCountries());
        if (ret == IS_SAME_DOMAIN) {
            // 相同则继续下层级比较
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        } else {
            // Own ["US"] against other ["US","CA"] is smaller, so true; own ["US","CA"] against
            // ["US"] is false.
            return ret == IS_SMALLER_DOMAIN;
        }
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        if (adUserDomain.getCountries() == null || adUserDomain.getCountries().isEmpty()) {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        } else {
            boolean isMatch = false;
            for (String country : adUserDomain.getCountries()) {
                // equalsIgnoreCase lets "us" match "US"; null entries are skipped, and a null
                // parameter country matches nothing, so a non-empty list then rejects the domain.
                if (country != null && country.equalsIgnoreCase(parameter.getCountry())) {
                    isMatch = true;
                    break;
                }
            }
            if (isMatch) {
                return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
            } else {
                // Reached only when the list is non-empty and no entry matched.
                return true;
            }
        }
    }
}
