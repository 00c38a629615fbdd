/*
 * Ranks and filters domains by a two-element RAM interval and passes on to AdvertisingIdCompare.
 * switchDomain keeps an interval that contains the other, switches to one that contains it, and
 * lets equal or partly overlapping intervals go to the next dimension. isDomainConfigNotMatching
 * lets a missing or unbounded interval through and otherwise tests the parameter's RAM against the
 * bounds.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

import java.util.List;

/**
 * 描述：MAX_RAM 维度模型
 */
public class MaxRamCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new AdvertisingIdCompare();
    }

    /**
     * 切换域逻辑:
     * 1. 区间相同则继续下层级比较
     * 2. 自身区间包含对方区间则不切换
     * 3. 自身区间被对方区间包含则切换
     * 4. 其他情况继续下层级比较
     *
     * @param adConfig 当前权重
     * @param otherConfig 切换的权重
     * @return true 则替换权重
     */
    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        List<String> ramList = adConfig.getRams();
        List<String> ramListOther = otherConfig.getRams();
        int start = parseIntervalStartValue(ramList);
        int end = parseIntervalEndValue(ramList);
        int targetStart = parseIntervalStartValue(ramListOther);
        int targetEnd = parseIntervalEndValue(ramListOther);
        if (start == targetStart && end == targetEnd) {
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        }
        // Own [0,4] against other [2,4] contains it, so the current domain is kept.
        if (start <= targetStart && end >= targetEnd) { // 被包含才升级
            return false;
        }
        // Own [2,4] against other [0,8] is contained, so the switch happens.
        if (targetStart <= start && targetEnd >= end) {
            return true;
        }
        // Partial overlap, such as [0,4] against [2,8], is settled by the next dimension.
        return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        List<String> rams = adUserDomain.getRams();
        // A null or malformed list is treated as unrestricted, not as a mismatch.
        if (rams == null || rams.size() != 2) {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain); // 非法配置默认放过
        } else {
            double value = parameter.getRam();
            int start = 0;
            int end = Integer.MAX_VALUE;
            if (!TextUtils.isEmpty(rams.get(0))) {
                // parseInt is not caught here, so a non-numeric bound throws out of the check.
                start = Integer.parseInt(rams.get(0));
            }
            if (start < 0) {
                start = 0;
            }
            if (!TextUtils.isEmpty(rams.get(1))) {
                end = Integer.parseInt(rams.get(1));
            }
            if (end < 0) {
                end = Integer.MAX_VALUE;
            }
            // After clamping, [0, Integer.MAX_VALUE] means no limit, so even a RAM of 0 passes,
            // which the exclusive lower test below would reject.
            if (start == 0 && end == Integer.MAX_VALUE) {
                // 未做任何区间限制，默认放过
                return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter,
                        adUserDomain);
            } else if (start < value && end >= value) {
                // The lower bound is exclusive and the upper inclusive: [2,4] accepts 2.5 and 4
                // but rejects 2.
                return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter,
                        adUserDomain);
            } else {
                // A RAM outside the interval rejects the domain without asking later dimensions.
                return true;
            }
        }
    }
}
