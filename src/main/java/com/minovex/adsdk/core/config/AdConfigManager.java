/*
 * A process-wide singleton that holds the InitParameter and routes loading of the ad config and
 * the UAC config through local and remote processors built by two factories. getAdConfigMulti
 * reads both local configs on an IO thread and returns them together. getRemoteAdConfig,
 * getRemoteAdUac and updateRemoteAdConfig start requests unless InitParameter forces local use.
 * observeColdStart watches activity creation and marks the app-enter-front task as ready in
 * RelyTaskManager when the first activity not registered through addDisableUpdateAdConfigActivity
 * is created. setInitParameter must be called before the loading methods, since each of them reads
 * mInitParameter directly.
 */
package com.minovex.adsdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.minovex.adsdk.InitParameter;
import com.minovex.push.userbehavior.RelyTaskManager;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.factory.AdConfigProcessorFactory;
import com.minovex.adsdk.core.config.factory.UacConfigProcessorFactory;
import com.minovex.adsdk.core.config.parse.AdConfigMulti;
import com.minovex.adsdk.core.config.remote.AbsRemoteConfigProcessor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdConfigManager {
    private final String TAG = "AdConfigManager";
    private final AdConfigProcessorFactory mAdConfigFactory = new AdConfigProcessorFactory();
    private final UacConfigProcessorFactory mUacConfigFactory = new UacConfigProcessorFactory();
    /**
     * Task keys shared with RelyTaskManager: updateRemoteAdConfig runs its request under the first
     * key, and observeColdStart marks the second as ready.
     */
    public static final String TASK_KEY_GET_REMOTE_AD_CONFIG = "task_key_get_remote_config";
    public static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";
    /**
     * It is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile AdConfigManager sAdConfigManager;
    /**
     * The cold-start listener sets this once, so later activity creations are ignored even before
     * the listener is removed.
     */
    private volatile boolean isFirstActivityOnCreate;
    private volatile boolean isInit;
    private InitParameter mInitParameter;
    /**
     * Holds the activities whose creation does not count as the cold start; it stays null until
     * the first add.
     */
    private List<Class<? extends Activity>> mDisableUpdateAdConfigActivityList;

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        // Double-checked locking: the unsynchronized check avoids taking the lock after creation,
        // and the second check stops two threads that both saw null from creating two instances.
        if (sAdConfigManager == null) {
            synchronized (AdConfigManager.class) {
                if (sAdConfigManager == null) {
                    sAdConfigManager = new AdConfigManager();
                }
            }
        }
        return sAdConfigManager;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public void setInitParameter(InitParameter initParameter) {
        this.mInitParameter = initParameter;
    }

    public InitParameter getInitParameter() {
        return mInitParameter;
    }

    public Application getApplication() {
        // Dereferences mInitParameter, so setInitParameter must have been called first.
        return mInitParameter.getContext();
    }

    /**
     * 监听冷启动
     */
    public void observeColdStart() {
        AppStatus.getInstance().addAppStatusListener(new SimpleActivityStatusListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                super.onActivityCreated(activity);
                //只在第一个不在禁用列表中的Activity创建时回调
                if (!isFirstActivityOnCreate && isValidUpdateAdConfigActivity(activity.getClass())) {
                    // The listener removes itself after the first qualifying activity, so each
                    // observeColdStart call marks the task at most once. Activities in the
                    // disabled list are skipped, and the listener keeps waiting.
                    RelyTaskManager.getInstance().markTaskCanDeal(TASK_KEY_APP_ENTER_FRONT);
                    isFirstActivityOnCreate = true;
                    AppStatus.getInstance().removeAppStatusListener(this);
                }
            }
        });
    }


    /**
     * 获取本地AdConfig
     */
    public void getAdConfigMulti(GetLocalAdConfigMultiListener listener) {
        Observable.create(new ObservableOnSubscribe<AdConfigMulti>() {
            @Override
            public void subscribe(ObservableEmitter<AdConfigMulti> emitter) throws Exception {

                // The ad config is read before the UAC config. An exception from either
                // getLocalConfig, such as a failed config check, ends the stream in the error
                // callback below, and no AdConfigMulti is emitted.
                String adConfig = mAdConfigFactory.createLocalProcessor(mInitParameter).getLocalConfig();
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "getLocalAdConfig success：" + adConfig);
                }

                String uac = mUacConfigFactory.createLocalProcessor(mInitParameter).getLocalConfig();
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "getLocalUac success：" + uac);
                }

                AdConfigMulti multi = new AdConfigMulti(adConfig, uac);
                emitter.onNext(multi);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(localConfig -> {
                    // Both callbacks run on an IO thread, which explains the InThread names of the
                    // listener methods. A null listener simply discards the result.
                    LogUtil.i(TAG, "getAdConfigMulti success");
                    if (listener != null) {
                        listener.onSuccessInThread(localConfig);
                    }

                }, throwable -> {
                    LogUtil.i(TAG, "getAdConfigMulti fail ：" + throwable.getMessage());
                    if (listener != null) {
                        listener.onFailInThread(throwable.getMessage());
                    }
                });
    }


    /**
     * 请求接口
     */
    public void getRemoteAdConfig(AbsRemoteConfigProcessor.GetRemoteConfigListener listener) {
        // When local use is forced the method returns without calling the listener, so the caller
        // gets no callback.
        if (mInitParameter.isForceLocal()) {
            LogUtil.i(TAG, "forceLocal not update adConfig");
            return;
        }
        AbsRemoteConfigProcessor processor = mAdConfigFactory.createRemoteProcessor(mInitParameter);
        processor.request(listener);
    }

    /**
     * 请求接口
     */
    public void getRemoteAdUac(AbsRemoteConfigProcessor.GetRemoteConfigListener listener) {
        // Same forceLocal rule as getRemoteAdConfig, applied to the UAC request.
        if (mInitParameter.isForceLocal()) {
            LogUtil.i(TAG, "forceLocal not update adUac");
            return;
        }
        AbsRemoteConfigProcessor processor = mUacConfigFactory.createRemoteProcessor(mInitParameter);
        processor.request(listener);
    }


    /**
     * 校验多变量一致性，变动时获取新的configId
     */
    public void updateRemoteAdConfig(String newMediaSource, String newCampaignId, String newAfStatus, AbsRemoteConfigProcessor.GetRemoteConfigListener listener) {
        if (mInitParameter.isForceLocal()) {
            LogUtil.i(TAG, "forceLocal not update adConfig by mediaSource: " + newMediaSource + " campaignId：" + newCampaignId);
        } else {
            String oldMediaSource = mInitParameter.getMediaSource();
            String oldCampaignId = mInitParameter.getCampaignId();
            String oldAfStatus = mInitParameter.getAfStatus();
            // TextUtils.equals treats two nulls as equal, so null to null is no change. If any one
            // of the three values differs, all three fields are overwritten.
            boolean isCampaignIdChange = !TextUtils.equals(oldCampaignId, newCampaignId);
            boolean isMediaSourceChange = !TextUtils.equals(oldMediaSource, newMediaSource);
            boolean isAfStatusChange = !TextUtils.equals(oldAfStatus, newAfStatus);
            if (isCampaignIdChange || isMediaSourceChange || isAfStatusChange) {
                // The new values are stored before the task is handed to RelyTaskManager. The
                // lambda builds its processor from mInitParameter when it runs, so the request
                // uses these values.
                mInitParameter.setMediaSource(newMediaSource);
                mInitParameter.setCampaignId(newCampaignId);
                mInitParameter.setAfStatus(newAfStatus);
                // The request goes through RelyTaskManager under TASK_KEY_GET_REMOTE_AD_CONFIG
                // rather than being sent directly.
                RelyTaskManager.getInstance().dealTask(TASK_KEY_GET_REMOTE_AD_CONFIG, () -> {
                    AbsRemoteConfigProcessor processor = mAdConfigFactory.createRemoteProcessor(mInitParameter);
                    processor.request(listener);
                });
            } else {
                LogUtil.i(TAG, "campaignId、mediaSource、afStatus not change, do not update adConfig");
            }

        }

    }


    /**
     * Receives the result of getAdConfigMulti; both methods are called on an RxJava IO thread, not
     * on the main thread.
     */
    public interface GetLocalAdConfigMultiListener {
        /**
         * 子线程回调
         */
        void onSuccessInThread(AdConfigMulti adConfigMulti);


        /**
         * 子线程回调
         */
        void onFailInThread(String errorMessage);
    }


    /**
     * 添加不需要更新广告配置的Activity界面
     */
    @SafeVarargs
    public final void addDisableUpdateAdConfigActivity(Class<? extends Activity>... disableUpdateAdConfigActivityList) {
        // Null or empty varargs are rejected with NullPointerException. Repeated calls append to
        // the list, and duplicates are kept.
        if (disableUpdateAdConfigActivityList == null || disableUpdateAdConfigActivityList.length == 0) {
            throw new NullPointerException("addDisableUpdateAdConfigActivity method parameter cannot be empty or null");
        }
        if (mDisableUpdateAdConfigActivityList == null) {
            mDisableUpdateAdConfigActivityList = new ArrayList<>();
        }
        List<Class<? extends Activity>> classList = Arrays.asList(disableUpdateAdConfigActivityList);
        mDisableUpdateAdConfigActivityList.addAll(new ArrayList<>(classList));
    }

    /**
     * A null class or an absent list counts as valid, so with no disabled activities the first
     * created activity triggers the cold-start mark.
     */
    private boolean isValidUpdateAdConfigActivity(Class<? extends Activity> cla) {
        //不在禁用列表中的Activity才有效
        if (cla != null && mDisableUpdateAdConfigActivityList != null) {
            return !mDisableUpdateAdConfigActivityList.contains(cla);
        }
        return true;
    }


    /**
     * A no-op adapter for AppStatusListener, so a subclass overrides only the callbacks it needs,
     * as observeColdStart does with onActivityCreated.
     */
    public static class SimpleActivityStatusListener implements AppStatus.AppStatusListener {
        @Override
        public void onActivityCreated(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onBackground() {

        }

        @Override
        public void onBackToForeground() {

        }
    }
}
