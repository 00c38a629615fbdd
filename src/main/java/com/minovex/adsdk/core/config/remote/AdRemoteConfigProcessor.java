/*
 * Fetches the ad mediation config for the production id and describes the app and device in the
 * query. The config is saved only when its configId differs from the one stored on the device. In
 * that case the server's data object is checked by CheckAdConfig, written to the ad config file,
 * and only then is its configId stored. The listener receives a RemoteConfig or a ConfigError on
 * an io thread.
 */
package com.minovex.adsdk.core.config.remote;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.PackageUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdRemoteConfigProcessor extends AbsRemoteConfigProcessor{

    private final String TAG = "AbsRemoteConfig_AdRemoteConfig";

    public AdRemoteConfigProcessor(InitParameter parameter) {
        super(parameter);
    }

    @Override
    File getLocalFile() {
        return new File(MediationConfigRepository.get().getAdConfigFilePath(getInitParameter().getContext()));
    }

    @Override
    Map<String, String> getRequestHeader() {
        Map<String, String> header = new HashMap<>();
        // The value has the form Android/<platform version> <package>/<version name>, for example
        // Android/13 com.app/1.2.0.
        header.put("User-Agent", "Android/" + getInitParameter().getPlatformVersion() + " " + getInitParameter().getPackageName() +
                "/" + getInitParameter().getVersionName());
        return header;
    }

    @Override
    Map<String, String> getRequestParameter() {
        Map<String, String> params = new HashMap<>();
        // Sends the id last stored through ConfigUtils, so the server can see which config the
        // device already holds.
        params.put("configId", getConfigId());
        params.put("appVersion", getInitParameter().getVersionName());
        params.put("country", getInitParameter().getCountry());
        params.put("adTestGroupId",getInitParameter().getGroupId());
        params.put("installTime",String.valueOf(getInitParameter().getInstallTime()));
        params.put("mediaSource",getInitParameter().getMediaSource());
        params.put("campaignId",getInitParameter().getCampaignId());
        params.put("afStatus",getInitParameter().getAfStatus());
        params.put("device", getInitParameter().getDevice());
        params.put("advertisingId", getInitParameter().getAdvertisingId());
        // RAM is cut to an int and sent only when it is positive, so a reading of zero or less
        // leaves out the ram key.
        int ram = (int) PackageUtils.getDeviceRAM(getInitParameter().getContext());
        if(ram>0){
            params.put("ram", String.valueOf(ram));
        }
        params.put("osVersion", String.valueOf(PackageUtils.getDeviceOS()));
        return params;
    }

    @Override
    public void request(GetRemoteConfigListener listener) {
        // Any exception thrown inside map ends the stream in the error consumer and reaches the
        // listener as a ConfigError. This includes a JSONException for a missing data or configId
        // key, whatever checkConfig throws, and an IOException from the write.
        getAdRequestService().getAdConfig(getProductionId(),
                getRequestHeader(),
                getRequestParameter())
                .map(s -> {
                    JSONObject object = new JSONObject(s);
                    JSONObject data = object.getJSONObject("data");
                    String data_str = data.toString();
                    if(LogUtil.isShowLog()){
                        LogUtil.i(TAG, "getRemoteAdConfig: "+data_str);
                    }
                    String configId = data.getString("configId");

                    RemoteConfig dataConfig = new RemoteConfig();
                    dataConfig.setData(data_str);
                    // When the id matches, the method returns early with change false. It skips
                    // validation, the file write and the id update, so the existing file stays as
                    // it is.
                    if (TextUtils.equals(ConfigUtils.getConfigId(getInitParameter().getContext()), configId)) {
                        if(LogUtil.isShowLog()){
                            LogUtil.i(TAG, "getRemoteAdConfig not change, configId: "+ configId);
                        }
                        dataConfig.setChange(false);
                        return dataConfig;
                    }else {
                        CheckAdConfig.checkConfig(data);
                        dataConfig.setChange(true);
                    }

                    // The id is stored only once the file is written, so a failed write is
                    // fetched and written again.
                    saveRemoteJsonToFile(data_str);

                    ConfigUtils.setConfigId(getInitParameter().getContext(), configId);
                    return dataConfig;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(config -> {
                    if(listener!=null){
                        listener.onSuccessInThread(config);
                    }
                }, e->{
                    if(listener!=null){
                        listener.onFailInThread(getConfigError(e));
                    }
                });
    }
}
