/*
 * Merges a config fetched from the server into stored state, and recomputes the parameter set when
 * that config is newer than the saved result.
 */
package com.minovex.abtest.business.result.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.ConfigCheckUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

public class RemoteConfigMergeProcessor extends BaseProcessor {
    public RemoteConfigMergeProcessor(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    @Override
    public AbFinalData calculateAbResult(AbFullConfig config, AbUserTagData last) {
        if (ConfigCheckUtil.checkConfig(config)) {
            return null;
        }

        if (AbTestLog.isShowLog()) {
            AbTestLog.log("服务器配置versionCode：" + config.getVersionCode());
        }

        // The config is cached only when it is newer than the stored code. Because of
        // short-circuit evaluation, its version code is saved only after that write succeeds.
        if (config.getVersionCode() > getLocalConfigVersionCode()
                && saveLocalConfig(config)) {
            saveLocalConfigVersionCode(config.getVersionCode());
        }

        AbFinalData current = getLocalAbResult();
        // A result is computed only when a saved one exists and is older. For example, server 8
        // against saved 6 recomputes, while no saved result, or 8 against 8, returns null and the
        // listener is not called.
        if (current != null && config.getVersionCode() > current.getVersionCode()) {
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("服务器接口触发参数更新时用户标签: " + last);
            }

            AbFinalData result = getAbCenterHelper().calculateAbResult(current, config, last);
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("服务器接口触发参数更新：" + result.toJson());
            }
            saveAbTestParams(result, config, last);
            return result;
        }

        return null;
    }
}
