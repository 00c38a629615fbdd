/*
 * Ranks and filters domains by their minimum app version number and passes on to CountryCompare.
 * switchDomain moves to the domain with the lower minimum. isDomainConfigNotMatching turns the
 * parameter's dotted version name into the same three-part number and rejects any version below
 * the domain's minimum.
 */
package com.minovex.adsdk.core.area.compare;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.core.area.AbsAreaCompare;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;

/**
 * 描述：最低版本维度模型
 */
public class MinVersionCompare extends AbsAreaCompare {

    @Override
    protected IAreaCompare getNextPriorityAreaCompare() {
        return new CountryCompare();
    }


    @Override
    public boolean switchDomain(AdUserDomain adConfig, AdUserDomain otherConfig) {
        int myVersion = adConfig.getMinVersionNumber();
        int otherVersion = otherConfig.getMinVersionNumber();
        if (myVersion == otherVersion) { // 相同则继续下层级比较
            return getNextPriorityAreaCompare().switchDomain(adConfig, otherConfig);
        } else {
            // Own 1002000 against other 1001000 is true, so the lower minimum is chosen.
            return myVersion > otherVersion;
        }
    }

    @Override
    public boolean isDomainConfigNotMatching(InitParameter parameter, AdUserDomain adUserDomain) {
        // Equal versions pass: "1.2" gives 1002000, which meets a minimum of 1002000.
        if (getVersionNum(parameter.getVersionName()) < adUserDomain.getMinVersionNumber()) {
            return true;
        } else {
            return getNextPriorityAreaCompare().isDomainConfigNotMatching(parameter, adUserDomain);
        }
    }

    // 将 "a.b.c" 形式的版本名转换为数字，每段按 1000 进位
    private int getVersionNum(String versionName) {
        // Every segment must parse as an int, or parseInt throws. "1.2.3" gives 1*1000000 +
        // 2*1000 + 3 = 1002003, and "1.2" gives 1002000, like minVersionNumber.
        String[] versions = versionName.split("\\.");
        int size = versions.length;
        int mul = 1000000;
        int versionNum = 0;
        for (int i = 0; i < size; i++) {
            // A segment of 1000 or more carries into the one before it, so "1.1000" gives 2000000,
            // the same as "2".
            versionNum = versionNum + Integer.parseInt(versions[i]) * mul;
            mul /= 1000;
        }
        return versionNum;
    }
}
