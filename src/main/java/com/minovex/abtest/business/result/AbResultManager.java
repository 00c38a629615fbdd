/*
 * Computes A/B parameter sets for the SDK through one lazily created instance. init builds a
 * shared AbCenterHelper and four processors, all of which read and write the same stored result,
 * config and tag snapshot. getAbParamsResult picks a startup result, observeAbUserTagChange
 * recomputes when tags change, and requestRemoteConfig merges a server config. All computation
 * runs through AbThreadUtil.runOnSingleThread, and listeners are called through runOnUiThread.
 * init must run before any other instance method, because those methods use the fields it sets.
 */
package com.minovex.abtest.business.result;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.business.result.processor.LocalConfigMergeProcessor;
import com.minovex.abtest.business.result.processor.LocalResultProcessor;
import com.minovex.abtest.business.result.processor.RemoteConfigMergeProcessor;
import com.minovex.abtest.business.result.processor.UserTagAreaChangeProcessor;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

public class AbResultManager {

    /**
     * Receives a computed parameter set; every call made from this class is posted through
     * runOnUiThread.
     */
    public interface AbParamsResultListener {
        void onResult(AbFinalData data);
    }

    private AbCenterHelper mAbCenterHelper;
    private AbInitParams mAbInitParams;
    private LocalConfigMergeProcessor mLocalConfigMergeProcessor;
    private RemoteConfigMergeProcessor mRemoteConfigMergeProcessor;
    private UserTagAreaChangeProcessor mUserTagAreaChangeProcessor;
    private LocalResultProcessor mLocalResultProcessor;

    /**
     * Holder idiom: the instance is created on the first call to get(), and JVM class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();
    }

    private AbResultManager() {
    }

    public static AbResultManager get() {
        return Holder.singleton;
    }

    /**
     * All four processors share this one helper and these params, so they read and write the same
     * stored state.
     */
    public void init(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = new AbCenterHelper(mAbInitParams.getContext(), AbCenterHelper.From.ABTEST_SDK)
                .setDyeing(mAbInitParams.isDyeing())
                .setShowLog(mAbInitParams.isShowLog());
        mLocalConfigMergeProcessor = new LocalConfigMergeProcessor(abInitParams, mAbCenterHelper);
        mRemoteConfigMergeProcessor = new RemoteConfigMergeProcessor(abInitParams, mAbCenterHelper);
        mUserTagAreaChangeProcessor = new UserTagAreaChangeProcessor(abInitParams, mAbCenterHelper);
        mLocalResultProcessor = new LocalResultProcessor(abInitParams, mAbCenterHelper);
    }

    public void markKeepHittingDyeing(String appName, String eName) {
        mAbCenterHelper.markKeepHittingDyeing(appName, eName);
    }

    /**
     * Chooses the startup result in a fixed order: merge when the stored country/group/version key
     * changed, else recompute when the configured tag area changed, else reuse the saved result.
     * If that step throws or yields null, the result is computed from the assets config alone.
     */
    public void getAbParamsResult(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        // Tags are captured on the calling thread before the task is queued, so the branch choice
        // and the computation use the same snapshot.
        AbUserTagData userTagData = AbUserTagManager.get().generaAbUserTagData();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("初始化时用户标签: " + userTagData);
        }
        AbThreadUtil.runOnSingleThread(() -> {
            AbFinalData data = null;
            try {
                if (mLocalConfigMergeProcessor.needMergeConfig()) {
                    data = mLocalConfigMergeProcessor.calculateAbResult(userTagData);
                    // Runs whenever calculateAbResult did not throw, even if it returned null. A
                    // null merge is therefore not retried on the next start, while a thrown one
                    // is.
                    mLocalConfigMergeProcessor.markConfigMerge();
                    AbTestLog.log("应用版本升级更新参数集");
                } else if (mUserTagAreaChangeProcessor.isConfigUserTagAreaChange(userTagData)) {
                    data = mUserTagAreaChangeProcessor.calculateAbResult(userTagData);
                    AbTestLog.log("初始化用户标签发生变化，更新参数集");
                } else {
                    data = mLocalResultProcessor.getLocalAbResult();
                    AbTestLog.log("初始化直接读取之前保存的参数集");
                }
            } catch (Throwable ignored) {
            }

            // Reached when the chosen branch returned null or threw; for example, with no saved
            // result on first launch, data stays null and the assets config is used.
            if (data == null) {
                data = mLocalResultProcessor.calculateAbResult(userTagData);
                AbTestLog.log("初始化参数集获取失败，读取默认配置来计算参数集");
            }

            if (AbTestLog.isShowLog()) {
                AbTestLog.log("初始化参数集结果：" + data.toJson());
            }

            final AbFinalData dataResult = data;
            AbThreadUtil.runOnUiThread(() -> listener.onResult(dataResult));
        });
    }

    /**
     * Each tag change queues work on the single thread. The listener hears only about changes that
     * alter the configured tag area and produce a non-null result.
     */
    public void observeAbUserTagChange(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        AbUserTagManager.get().observeAbUserTagChange(abUserTagData -> AbThreadUtil.runOnSingleThread(() -> {
            try {
                if (!mUserTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                    return;
                }

                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("标签发生变化触发参数更新时用户标签: " + abUserTagData);
                }

                AbFinalData data = mUserTagAreaChangeProcessor.calculateAbResult(abUserTagData);
                if (data == null) {
                    return;
                }

                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("session内标签发生变化，更新参数集结果：" + AbCenterUtil.getGson().toJson(data));
                }

                AbThreadUtil.runOnUiThread(() -> listener.onResult(data));
            } catch (Throwable ignored) {
            }
        }));
    }

    /**
     * Sends the stored config version code and the current tags; a new AbConfigLoader is created
     * on each call.
     */
    public void requestRemoteConfig(AbParamsResultListener listener) {
        if (listener == null) {
            return;
        }
        AbConfigLoader loader = new AbConfigLoader(mAbInitParams);
        loader.request(
                mRemoteConfigMergeProcessor.getLocalConfigVersionCode(),
                AbUserTagManager.get().generaAbUserTagData(),
                abFullConfig -> {
                    // Tags are read again when the response arrives, since they may have changed
                    // while the request was in flight.
                    AbUserTagData last = AbUserTagManager.get().generaAbUserTagData();
                    AbThreadUtil.runOnSingleThread(() -> {
                        try {
                            AbFinalData result = mRemoteConfigMergeProcessor.calculateAbResult(abFullConfig, last);
                            if (result == null) {
                                return;
                            }
                            AbThreadUtil.runOnUiThread(() -> listener.onResult(result));
                        } catch (Throwable ignored) {
                        }
                    });
                }
        );
    }
}
