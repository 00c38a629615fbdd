/*
 * A template for reading a local config: getLocalConfig first validates the previously stored file
 * through checkLastLocalConfig, then calls the subclass getConfig, which reads content through
 * getFileJson. A stored file that passes the subclass check is cached in mHasCheckedConfig. One
 * that fails is deleted, so getFileJson falls back to the bundled asset. Subclasses supply the
 * asset path, the stored file, the check and the final parsing.
 */
package com.minovex.adsdk.core.config.local;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;

/**
 * 获取本地AdConfig/UAC配置的适配器
 */
public abstract class AbsLocalConfigProcessor {
    private final String TAG = "AbsLocalConfig";
    /**
     * Holds the stored-file content that passed the last check; it is null until
     * checkLastLocalConfig succeeds.
     */
    String mHasCheckedConfig;
    InitParameter mInitParameter;

    AbsLocalConfigProcessor(InitParameter parameter) {
        this.mInitParameter = parameter;
    }

    InitParameter getInitParameter() {
        return mInitParameter;
    }


    /**
     * Relies on checkLastLocalConfig running first. If the file exists but was never checked,
     * mHasCheckedConfig is null and the result becomes "{}".
     */
    String getFileJson() {
        String fileJson = null;

        File localFile = getLocalFile();
        //强制使用本地配置或本地文件不存在时，读取assets中的配置
        if (mInitParameter.isForceLocal() || !localFile.exists()) {
            fileJson = FileUtils.readAssetFileContent(mInitParameter.getContext(), getAssetsPath());
        } else {
            //如果本地文件存在，使用上次已经校验过的内容
            fileJson = getHasCheckedConfig();
        }
        // Empty or null content is replaced by "{}", so callers can always build a JSONObject from
        // the result.
        if (TextUtils.isEmpty(fileJson)) {
            fileJson = "{}";
        }
        return fileJson;
    }

    /**
     * 获得已经校验过的封装文件
     */
    String getHasCheckedConfig() {
        return mHasCheckedConfig;
    }

    /**
     * 1.确定读取本地配置
     * 2.检查本地配置文件，如果有上次检测合格直接使用
     */
    void checkLastLocalConfig() {
        //如果没有文件，无需校验
        File localFile = getLocalFile();
        if (!localFile.exists()) {
            return;
        }
        //读取内容，合格才能返回，不合格删除内容重新去读
        String lastLocalConfigContent = FileUtils.readLocalFileContent(localFile);
        // Any Throwable from the check, not only a JSON error, counts as invalid content and
        // removes the file, so the next read uses the asset.
        try {
            //校验已存在的文件
            checkLastLocalConfig(lastLocalConfigContent);
            mHasCheckedConfig = lastLocalConfigContent;
            LogUtil.i(TAG, "local config is right，do not read again");
        } catch (Throwable throwable) {
            //删除无效的配置文件
            localFile.delete();
            LogUtil.i(TAG, "delete error config: " + localFile.getName());
        }

    }

    /**
     * 读取本地配置
     */
    public String getLocalConfig() throws Exception {
        //检测上一次的内容，不对就删除文件
        checkLastLocalConfig();
        //返回合格的内容
        return getConfig();
    }


    abstract String getAssetsPath();

    abstract File getLocalFile();

    abstract String getConfig() throws Exception;

    abstract void checkLastLocalConfig(String fileJson) throws Exception;
}
