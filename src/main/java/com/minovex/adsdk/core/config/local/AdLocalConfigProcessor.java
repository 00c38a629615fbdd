/*
 * Loads the ad config. The bundled asset is chosen by matching the user domains in
 * domain_config.json against the device through a chain of area comparisons, and the stored file
 * is validated with CheckAdConfig.checkConfig. getConfig removes old files through the repository,
 * reads content through the base class, checks it again, and saves its configId through
 * ConfigUtils before returning the raw JSON text.
 */
package com.minovex.adsdk.core.config.local;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.area.IAreaCompare;
import com.minovex.adsdk.core.area.compare.MinVersionCompare;
import com.minovex.adsdk.core.config.parse.AdUserDomain;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLocalConfigProcessor extends AbsLocalConfigProcessor {
    private final String TAG = "AbsLocalConfig_AdLocalConfig";

    public AdLocalConfigProcessor(InitParameter parameter) {
        super(parameter);
    }

    //默认地址
    private static final String DEFAULT_ASSET_AD_CONFIG_FILE_NAME = "ad_config_global.json";

    @Override
    String getAssetsPath() {
        // A debug test config path takes precedence over domain selection and over the default
        // file.
        if (AdDebugManager.get().isTestAdConfig()) {
            return AdDebugManager.get().getTestAdConfigPath();
        }
        String defaultPath = mInitParameter.getLocalDomainConfigPath() + DEFAULT_ASSET_AD_CONFIG_FILE_NAME;
        // Any failure while reading or parsing domain_config.json, or the absence of a matching
        // domain, falls back to ad_config_global.json under the local domain config path.
        try {
            String domainPath = getUserDomainConfigPath();
            if (TextUtils.isEmpty(domainPath)) {
                return defaultPath;
            }
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "domain ad config path：" + domainPath);
            }
            return domainPath;
        } catch (Throwable e) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "domain ad config parse error：" + e.toString());
            }
            e.printStackTrace();
            return defaultPath;
        }
    }

    /**
     * 配置存在用户群校验，这里筛选出符合条件的
     */
    private String getUserDomainConfigPath() throws JSONException {
        final String DOMAIN_CONFIG_FILE_NAME = "domain_config.json";
        //获得大区配置
        String domainFilePath = getInitParameter().getLocalDomainConfigPath() + DOMAIN_CONFIG_FILE_NAME;
        String content = FileUtils.readAssetFileContent(mInitParameter.getContext(), domainFilePath);
        // The domain file must be a JSON array of objects; otherwise a JSONException propagates to
        // getAssetsPath, which uses the default path.
        JSONArray array = new JSONArray(content);
        List<AdUserDomain> domains = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            domains.add(AdUserDomain.fromJson(json));
        }
        //循环判断,不断筛选出最终的大区
        AdUserDomain targetDomain = null;
        for (AdUserDomain domain : domains) {
            // A new chain head is built for each domain, so no comparison object carries over
            // between domains.
            IAreaCompare areaCompare = new MinVersionCompare();
            if (areaCompare.isDomainConfigNotMatching(mInitParameter, domain)) {
                continue;
            }
            // The first domain that passes the filter becomes the candidate. Each later passing
            // domain replaces it only when switchDomain(domain, targetDomain) returns true, so a
            // false result keeps the earlier domain. With OsVersionCompare, for example, a domain
            // with [21,28] replaces one with [19,30].
            if (targetDomain == null) {
                targetDomain = domain;
            } else {
                if (areaCompare.switchDomain(domain, targetDomain)) {
                    targetDomain = domain;
                }
            }
        }
        if (targetDomain != null) {
            LogUtil.i(TAG, targetDomain.getDomainName());
            // The path joins the same local domain config prefix with the chosen domain's asset
            // file name.
            return getInitParameter().getLocalDomainConfigPath() + targetDomain.getAssetConfigFileName();
        }
        return null;
    }


    @Override
    File getLocalFile() {
        String path = MediationConfigRepository.get().getAdConfigFilePath(getInitParameter().getContext());
        return new File(path);
    }

    @Override
    void checkLastLocalConfig(String fileJson) throws Exception {
        CheckAdConfig.checkConfig(new JSONObject(fileJson));
    }

    @Override
    String getConfig() throws Exception {
        // This runs before getFileJson, so a file removed by deleteOldFile is not read in this
        // call.
        MediationConfigRepository.get().deleteOldFile(getInitParameter().getContext());
        String fileJson = getFileJson();
        JSONObject adConfigObj = new JSONObject(fileJson);

        // Content taken from the asset fallback is checked here as well, and a failure propagates
        // out of getLocalConfig.
        CheckAdConfig.checkConfig(adConfigObj);

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "getLocalAdConfig success：" + fileJson);
        }
        // getString throws JSONException when configId is missing, so a config without it fails
        // instead of storing an empty id.
        String configId = adConfigObj.getString("configId");
        ConfigUtils.setConfigId(getInitParameter().getContext(), configId);
        return fileJson;
    }

}
