/*
 * Ranks and filters domains by their media source list and passes on to CampaignIdCompare. A null
 * or empty list targets every source. switchDomain ranks the two lists with switchListDomain and
 * moves to the wider one, asking the next dimension on a tie.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 描述：MediaSource 维度模型
 */
public class MediaSourceCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new CampaignIdCompare();
    }

    /**
     * 切换域逻辑
     * @param adConfig 当前权重
     * @param otherConfig 切换的权重
     * @return true 则替换权重
     */
    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        int ret = switchListDomain(adConfig.getMediaSources(), otherConfig.getMediaSources());
        if (ret == IS_SAME_DOMAIN) {
            // 相同则继续下层级比较
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        } else {
            // Own ["m1"] against other ["m1","m2"] is smaller, so true; own [] against other
            // ["m1"] is false.
            return ret == IS_SMALLER_DOMAIN;
        }
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        if (adUserDomain.getMediaSources() == null || adUserDomain.getMediaSources().isEmpty()) {
            // 无定向继续遍历
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        } else if (adUserDomain.getMediaSources().contains(parameter.getMediaSource())) {
            // 符合定向者继续遍历
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        } else {
            // The parameter's media source is checked with List.contains, so the match is exact
            // and case-sensitive.
            return true;
        }
    }
}
