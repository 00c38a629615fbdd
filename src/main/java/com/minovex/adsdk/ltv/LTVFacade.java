/*
 * Connects saved LTV to the daily and repeat task strategies: it reads and writes the saved total
 * through ConfigUtils, and passes the saved total plus an unsaved session amount to both
 * strategies for checking.
 */
package com.minovex.adsdk.ltv;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.utils.ConfigUtils;

public class LTVFacade {

    private static final String TAG = "ADSDK.LTV.Facede";

    private final ILTVStrategy mDailyLTVStrategy = new DailyLTVStrategy();
    private final ILTVStrategy mRepeatLTVStrategy = new RepeatLTVStrategy();

    // APP running
    public void increaseLTV(double currentSession) {
        mDailyLTVStrategy.checkTask(getLtvFromSp() + currentSession);
        mRepeatLTVStrategy.checkTask(getLtvFromSp() + currentSession);
    }

    public void initTask(AdUac uac) {
        getLtvFromSp();

        mDailyLTVStrategy.initTask(uac);
        mRepeatLTVStrategy.initTask(uac);
    }


    public double getLtvFromSp() {
        double ltv = 0;
        try {
            ltv = Double.parseDouble(ConfigUtils.getTotalLTV(AppStatus.getInstance().getApplication()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ltv;
    }

    // 保存s.LTV 到 sp
    public void saveLtv(double currentSession) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG,"saveLtv memoryLtv :" + currentSession + " getLtvFromSp :" + getLtvFromSp());
        }
        ConfigUtils.setTotalLTV(AppStatus.getInstance().getApplication(), (getLtvFromSp() + currentSession));
    }

}
