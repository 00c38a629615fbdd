/*
 * Gives the processors shared access to persisted A/B state. The parameter set and the full config
 * are kept as disk files through IOUtil, and the config version code and tag-area snapshot as
 * shared values through AbCenterSharedUtil. Both calculateAbResult overloads return null here;
 * each subclass overrides the one it uses.
 */
package com.minovex.abtest.business.result.processor;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.IOUtil;

import java.util.Map;

public class BaseProcessor {

    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;

    public BaseProcessor(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    public AbFinalData calculateAbResult(AbUserTagData last) {
        return null;
    }

    public AbFinalData calculateAbResult(AbFullConfig config, AbUserTagData last) {
        return null;
    }

    protected AbCenterHelper getAbCenterHelper() {
        return mAbCenterHelper;
    }

    protected Context getContext() {
        return mAbInitParams.getContext();
    }

    /**
     * Defaults to 0 when nothing is stored, so any config with a positive version code counts as
     * newer.
     */
    public long getLocalConfigVersionCode() {
        return AbCenterSharedUtil.getLongValue(getContext(),
                "abtest-v4_15-config-vcode",
                0L);
    }

    protected void saveLocalConfigVersionCode(long versionCode) {
        AbCenterSharedUtil.setLongValue(getContext(),
                "abtest-v4_15-config-vcode",
                versionCode);
    }

    private void saveConfigUserTagAreaData(Map<String, String> configUserTagAreaData) {
        AbCenterSharedUtil.setStringValue(getContext(),
                "abtest-user-tag",
                AbCenterUtil.getGson().toJson(configUserTagAreaData));
    }

    /**
     * Returns whether the write succeeded; saveAbTestParams uses this flag to decide whether to
     * store the tag snapshot.
     */
    private boolean saveLocalParamSet(AbFinalData data) {
        return IOUtil.saveAbTestDataToDisk(getContext(), "abtestV4DiskCache", data.toJson());
    }

    protected boolean saveLocalConfig(AbFullConfig config) {
        return IOUtil.saveAbTestDataToDisk(getContext(), "abtestV4DiskCacheConfig", config.toJson());
    }

    /**
     * The tag-area snapshot is written only after the parameter set is saved, so the snapshot
     * never gets ahead of the result it belongs to. The returned flag reflects only the
     * parameter-set write.
     */
    protected boolean saveAbTestParams(AbFinalData data, AbFullConfig config, AbUserTagData userTagData) {
        boolean result = saveLocalParamSet(data);
        if (result) {
            saveConfigUserTagAreaData(AbUserTagData.getConfigUserTagAreaData(config, userTagData));
        }
        return result;
    }

    protected AbFullConfig getAssetsConfig() {
        return AbFullConfig.getFromJson(IOUtil.loadAbTestFromAssets(getContext(), mAbInitParams.getDefaultConfigFileName()));
    }

    protected AbFullConfig getLocalConfig() {
        return AbFullConfig.getFromJson(IOUtil.loadAbTestDataFromDisk(getContext(), "abtestV4DiskCacheConfig"));
    }

    /**
     * UserTagAreaChangeProcessor compares incoming tags against this snapshot.
     */
    protected Map<String, String> getLastConfigUserTagAreaData() {
        return AbUserTagData.getMapFromJson(AbCenterSharedUtil.getStringValue(getContext(), "abtest-user-tag"));
    }

    public AbFinalData getLocalAbResult() {
        return AbFinalData.getFromJson(IOUtil.loadAbTestDataFromDisk(getContext(), "abtestV4DiskCache"));
    }
}
