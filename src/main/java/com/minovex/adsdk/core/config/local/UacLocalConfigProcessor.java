/*
 * Loads the UAC config through the shared flow of the base class. The asset path comes from
 * InitParameter and the stored file from the repository, and a stored file must pass
 * CheckAdConfig.checkUac to be reused. getConfig parses the chosen content and records its
 * uacVersionId through ConfigUtils.
 */
package com.minovex.adsdk.core.config.local;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;

import java.io.File;

import org.json.JSONObject;

public class UacLocalConfigProcessor extends AbsLocalConfigProcessor {
    private final String TAG = "AbsLocalConfig_UacLocalConfig";
    public UacLocalConfigProcessor(InitParameter parameter) {
        super(parameter);
    }

    @Override
    String getAssetsPath() {
        return getInitParameter().getLocalUacPath();
    }

    @Override
    File getLocalFile() {
        return new File(MediationConfigRepository.get().getUacFilePath(getInitParameter().getContext()));
    }

    @Override
    String getConfig() throws Exception {
        String fileJson = getFileJson();
        JSONObject uacObj = new JSONObject(fileJson);
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "getLocalAdUac success：" + fileJson);
        }
        //version
        String uacVersionId = uacObj.optString("uacVersionId", "0");
        ConfigUtils.setUacVersionId(getInitParameter().getContext(), uacVersionId);
        return fileJson;
    }

    @Override
    void checkLastLocalConfig(String fileJson) throws Exception {
        CheckAdConfig.checkUac(new JSONObject(fileJson));
    }
}
