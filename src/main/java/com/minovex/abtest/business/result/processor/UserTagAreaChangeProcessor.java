/*
 * Recomputes the parameter set when the user's tags, within the configured tag area, differ from
 * the snapshot saved with the last result.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.minovex.abtest.model.AbInitParams;

public class UserTagAreaChangeProcessor extends BaseProcessor {
    public UserTagAreaChangeProcessor(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public boolean isConfigUserTagAreaChange(AbUserTagData last) {
        return AbUserTagData.isConfigUserTagAreaChange(last, getLastConfigUserTagAreaData());
    }

    @Override
    public AbFinalData calculateAbResult(AbUserTagData last) {
        AbFullConfig localConfig = getLocalConfig();
        // Needs both the cached config and a saved result; without either it returns null, and the
        // caller either falls back or skips notification.
        if (localConfig == null) {
            return null;
        }

        AbFinalData current = getLocalAbResult();
        if (current == null) {
            return null;
        }

        AbFinalData result = getAbCenterHelper().calculateAbResult(current, localConfig, last);
        saveAbTestParams(result, localConfig, last);
        return result;
    }
}
