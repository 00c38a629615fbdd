/*
 * Ranks and filters domains by their campaign id list and passes on to LivingDaysCompare. A null
 * or empty list targets every campaign. switchDomain ranks the two lists with switchListDomain and
 * moves to the wider one, asking the next dimension on a tie.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 描述：Campaign Id 维度模型
 */
public class CampaignIdCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new LivingDaysCompare();
    }

    /**
     * 切换域逻辑
     * @param adConfig 当前权重
     * @param otherConfig 切换的权重
     * @return true 则替换权重
     */
    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        int ret = switchListDomain(adConfig.getCampaignIds(), otherConfig.getCampaignIds());
        if (ret == IS_SAME_DOMAIN) {
            // 相同则继续下层级比较
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        } else {
            // Own ["c1"] against other ["c1","c2"] is smaller, so true; own [] against other
            // ["c1"] is bigger, so false.
            return ret == IS_SMALLER_DOMAIN;
        }
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        if (adUserDomain.getCampaignIds() == null || adUserDomain.getCampaignIds().isEmpty()) {
            // 无定向继续遍历
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        } else if (adUserDomain.getCampaignIds().contains(parameter.getCampaignId())) {
            // 符合定向者继续遍历
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        } else {
            // The parameter's campaign id is checked with List.contains, so the match is exact and
            // case-sensitive.
            return true;
        }
    }
}
