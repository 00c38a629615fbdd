/*
 * Handles the first start after the country, group id or app version code changes, detecting this
 * through a stored key. It then picks the newer of the bundled assets config and the cached
 * config, and recomputes from the saved result.
 */
package com.minovex.abtest.business.result.processor;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.ConfigCheckUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

public class LocalConfigMergeProcessor extends BaseProcessor {
    public LocalConfigMergeProcessor(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    /**
     * True whenever the stored key differs from the current one, including on a first run with
     * nothing stored; for example, stored "US_3_120" against current "US_3_121" after an upgrade.
     */
    public boolean needMergeConfig() {
        return !TextUtils.equals(
                AbCenterSharedUtil.getStringValue(getContext(), "abtest-condition_field"),
                obtainCurrentConditionField()
        );
    }

    public void markConfigMerge() {
        AbCenterSharedUtil.setStringValue(getContext(), "abtest-condition_field", obtainCurrentConditionField());
    }

    private String obtainCurrentConditionField() {
        Context context = getContext();
        return AbCenterUtil.getCountry(context) + "_" + AbCenterUtil.getGroupId(context) + "_" + AbCenterUtil.getVersionCode(context);
    }

    @Override
    public AbFinalData calculateAbResult(AbUserTagData last) {
        AbFinalData current = getLocalAbResult();
        AbFullConfig assetsConfig = getAssetsConfig();
        AbFullConfig localConfig = getLocalConfig();

        //检测config正确性
        if (ConfigCheckUtil.checkConfig(assetsConfig)) {
            // Taken when checkConfig returns true for the assets config.
            AbTestLog.log("版本升级时，预埋资源配置异常");
            return null;
        }

        //assets config与localconfig比较，使用高版本号的配置
        if (localConfig == null || localConfig.getVersionCode() < assetsConfig.getVersionCode()) {
            // The assets config wins when no cache exists or its code is higher, e.g. cached 5
            // against assets 7. At equal codes, such as 7 and 7, the cached config is kept.
            AbTestLog.log("assets配置versionCode升级，更新本地配置");
            boolean hasSaveLocalConfig = saveLocalConfig(assetsConfig);
            if (hasSaveLocalConfig) {
                // The version code is stored only after the config file was written, keeping the
                // two in step.
                saveLocalConfigVersionCode(assetsConfig.getVersionCode());
            }
        } else {
            assetsConfig = localConfig;
        }

        AbFinalData result = getAbCenterHelper().calculateAbResult(current, assetsConfig, last);
        saveAbTestParams(result, assetsConfig, last);
        return result;
    }
}
