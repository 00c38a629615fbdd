/*
 * Uses the same fetch, compare and persist flow as the ad config processor, but for the UAC
 * payload. The only query parameter is the stored uacVersionId, and the response's data object
 * must carry a uacVersionId. A new id is validated with CheckAdConfig.checkUac, written to the UAC
 * file, and then stored. A matching id returns an unchanged RemoteConfig without touching the
 * file.
 */
package com.minovex.adsdk.core.config.remote;

import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.CheckAdConfig;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UacRemoteConfigProcessor extends AbsRemoteConfigProcessor {

    private final String TAG = "AbsRemoteConfig_UacRemoteConfig";

    public UacRemoteConfigProcessor(InitParameter parameter) {
        super(parameter);
    }

    @Override
    File getLocalFile() {
        return new File(MediationConfigRepository.get().getUacFilePath(getInitParameter().getContext()));
    }

    @Override
    Map<String, String> getRequestHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", "Android/" + getInitParameter().getPlatformVersion() + " " + getInitParameter().getPackageName() +
                "/" + getInitParameter().getVersionName());
        return header;
    }

    @Override
    Map<String, String> getRequestParameter() {
        Map<String, String> params = new HashMap<>();
        // Sends the stored version so the server can tell which UAC data the device already holds.
        params.put("uacVersionId", ConfigUtils.getUacVersionId(getInitParameter().getContext()));
        return params;
    }

    @Override
    public void request(GetRemoteConfigListener listener) {
        getAdRequestService().getAdUac(getProductionId(),
                getRequestHeader(),
                getRequestParameter())
                .map(s -> {
                    JSONObject uac = new JSONObject(s);
                    JSONObject data = uac.getJSONObject("data");
                    String data_str = data.toString();
                    if(LogUtil.isShowLog()){
                        LogUtil.i(TAG, "getRemoteAdUac: "+data_str);
                    }

                    RemoteConfig dataConfig = new RemoteConfig();
                    dataConfig.setData(data_str);
                    String uacVersionId = data.getString("uacVersionId");
                    // When the versions match, the method returns early with change false.
                    // checkUac, the file write and the id update are all skipped.
                    if (TextUtils.equals(ConfigUtils.getUacVersionId(getInitParameter().getContext()), uacVersionId)) {
                        dataConfig.setChange(false);
                        if(LogUtil.isShowLog()){
                            LogUtil.i(TAG, "getRemoteAdUac not change, uacVersionId: "+ uacVersionId);
                        }
                        return dataConfig;
                    }else {
                        CheckAdConfig.checkUac(data);
                        dataConfig.setChange(true);
                    }
                    // If this write throws, the stored uacVersionId is left as it was and the
                    // failure reaches the listener as a ConfigError.
                    saveRemoteJsonToFile(data_str);

                    ConfigUtils.setUacVersionId(getInitParameter().getContext(), uacVersionId);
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
