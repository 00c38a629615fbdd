/*
 * Ranks and filters user domains by the OS version interval in their osVersions list, as one step
 * in a chain of area comparisons. Both methods pass undecided cases to the next step, a
 * MaxRamCompare. switchDomain prefers the narrower interval. isDomainConfigNotMatching rejects a
 * domain whose interval excludes the device OS version taken from InitParameter.
 */
package com.minovex.adsdk.core.area.compare;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

import java.util.List;

/**
 * 区域版本范围判断优比较
 */
public class OsVersionCompare extends AbsAreaCompare {

    /**
     * A new instance is created on each call, so no state is kept between steps.
     */
    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new MaxRamCompare();
    }

    @Override
    public boolean switchDomain(AdUserDomain adUserDomain, AdUserDomain areaDomain) {
        List<String> cur = adUserDomain.getOsVersions();
        List<String> area = areaDomain.getOsVersions();
        int curVersionLeft = parseIntervalStartValue(cur);
        int curVersionRight = parseIntervalEndValue(cur);
        int areaVersionLeft = parseIntervalStartValue(area);
        int areaVersionRight = parseIntervalEndValue(area);
        // Equal intervals decide nothing here, so the next step chooses.
        if (curVersionLeft == areaVersionLeft && curVersionRight == areaVersionRight) {
            return getNextPriorityAreaCompare().switchDomain(adUserDomain, areaDomain);
        }
        //范围被包含者为优,包含者为劣,交叉时交给下一级比较
        if (curVersionLeft > areaVersionLeft || curVersionRight < areaVersionRight) {
            // Reached when the current interval is tighter on at least one side; this test asks
            // whether the area interval is also tighter somewhere, that is, whether they cross.
            // Example: current [21,28] against area [19,30] fails here and returns true; current
            // [19,25] against [21,30] crosses and goes to the next step. When the outer test
            // fails, current contains area and false is returned.
            if (areaVersionLeft > curVersionLeft || areaVersionRight < curVersionRight) {
                return getNextPriorityAreaCompare().switchDomain(adUserDomain, areaDomain);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    @Override
    public boolean isDomainConfigNotMatching(InitParameter initParameter, AdUserDomain adUserDomain) {
        List<String> osVersions = adUserDomain.getOsVersions();
        // Without exactly two bounds the OS version filter is skipped and the next step decides.
        if (osVersions == null || osVersions.size() != 2) {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(initParameter, adUserDomain);
        }

        int curOsVersion = initParameter.getOsVersion();

        // An empty or negative lower bound means no lower limit (0); a non-numeric bound makes
        // parseInt throw NumberFormatException.
        int minOsVersion = 0;
        if (!TextUtils.isEmpty(osVersions.get(0))) {
            minOsVersion = Integer.parseInt(osVersions.get(0));
        }
        if (minOsVersion < 0) {
            minOsVersion = 0;
        }

        // An empty or negative upper bound means no upper limit, so ["21", ""] gives 21 to
        // Integer.MAX_VALUE.
        int maxOsVersion = Integer.MAX_VALUE;
        if (!TextUtils.isEmpty(osVersions.get(1))) {
            maxOsVersion = Integer.parseInt(osVersions.get(1));
        }
        if (maxOsVersion < 0) {
            maxOsVersion = Integer.MAX_VALUE;
        }

        // Outside the inclusive range the domain is rejected at once, so bounds [21, MAX] and OS
        // version 19 give true. Inside the range, the remaining steps may still reject it.
        if (minOsVersion > curOsVersion || maxOsVersion < curOsVersion) {
            return true;
        } else {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(initParameter, adUserDomain);
        }
    }
}
