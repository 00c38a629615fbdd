/*
 * Last link of this chain: ranks and filters domains by a two-element living-days interval and
 * delegates to nothing further. switchDomain moves only to an interval that contains the current
 * one. isDomainConfigNotMatching tests the living-days count from DataRepository against the
 * bounds, with empty strings read as 0 and Integer.MAX_VALUE.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

import java.util.List;

/**
 * 描述：LivingDays 维度模型
 */
public class LivingDaysCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        // Null marks the end of the chain; neither method here calls it.
        return null;
    }

    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        List<String> livingAreaList = adConfig.getLivingDays();
        List<String> livingAreaOtherList = otherConfig.getLivingDays();
        int start = parseIntervalStartValue(livingAreaList);
        int end = parseIntervalEndValue(livingAreaList);
        int targetStart = parseIntervalStartValue(livingAreaOtherList);
        int targetEnd = parseIntervalEndValue(livingAreaOtherList);
        if (start == targetStart && start == targetEnd) {
            return false;
        }
        // There is no further dimension, so containment, including equal intervals, means no
        // switch: own [0,30] against other [7,14] is false.
        if (start <= targetStart && end >= targetEnd) { // 被包含才升级
            return false;
        }
        // Only a containing interval switches: own [7,14] against other [0,30] is true, while
        // overlaps like [0,10] against [5,20] are false.
        return targetStart <= start && targetEnd >= end;
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        List<String> livingAreaList = adUserDomain.getLivingDays();
        // A missing or non-two-element list rejects the domain outright, unlike the RAM check,
        // which lets such a list through.
        if (livingAreaList == null || livingAreaList.size() != 2) {
            return true;
        }
        int userLivingDays = DataRepository.get().getLivingDays();
        int start = 0;
        int end = Integer.MAX_VALUE;
        if (!TextUtils.isEmpty(livingAreaList.get(0))) {
            // parseInt is not caught here, so a non-numeric bound throws out of the check.
            start = Integer.parseInt(livingAreaList.get(0));
        }
        if (start < 0) {
            start = 0;
        }
        if (!TextUtils.isEmpty(livingAreaList.get(1))) {
            end = Integer.parseInt(livingAreaList.get(1));
        }
        if (end < 0) {
            end = Integer.MAX_VALUE;
        }
        // Both ends are inclusive: [3,7] accepts 3 and 7 and rejects 8.
        return !(start <= userLivingDays && end >= userLivingDays);
    }
}
