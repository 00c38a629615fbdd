/*
 * Computes a fresh parameter set from the bundled assets config alone, with no prior result, and
 * saves it along with that config's version code.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.minovex.abtest.model.AbInitParams;

public class LocalResultProcessor extends BaseProcessor {
    public LocalResultProcessor(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    @Override
    public AbFinalData calculateAbResult(AbUserTagData last) {
        AbFullConfig assetsConfig = getAssetsConfig();
        AbFinalData result = getAbCenterHelper().calculateAbResult(assetsConfig, last);
        boolean hasSaveAssetsParams = saveAbTestParams(result, assetsConfig, last);
        // A failed write of the parameter set leaves the previously stored version code in place.
        if (hasSaveAssetsParams) {
            saveLocalConfigVersionCode(assetsConfig.getVersionCode());
        }
        return result;
    }
}
