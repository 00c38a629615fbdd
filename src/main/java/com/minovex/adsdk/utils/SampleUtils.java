/*
 * Gives each device a sampling number from 0 to 9999, cached in memory and stored as
 * "date_number". The number is reused for the date returned by DateUtils.getUTCDate and redrawn
 * once that date changes.
 */
package com.minovex.adsdk.utils;

import android.app.Application;
import android.text.TextUtils;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;

import java.util.Random;

public class SampleUtils {

    private static final String KEY_EVENT_SAMPLE = "adsdk_sample_random_number";

    private static Integer sSampleRandom;

    /**
     * 生成/获取对于当前设备的随机数字，用作 event 抽样
     */
    public static int getRandomNumberForSample() {
        // Once set, the cached value is returned for the rest of the process, so a date change is
        // only seen by the first call in a later process.
        if (sSampleRandom != null) {
            return sSampleRandom;
        }

        Application application = AppStatus.getInstance().getApplication();
        String sample = SharedProxy.getAdSdkSharedProxy(application).
                getString(KEY_EVENT_SAMPLE, "");

        int randomNumber = new Random().nextInt(10000);
        String date = DateUtils.getUTCDate();
        if (TextUtils.isEmpty(sample)) {
            // 写入当前日期对应的随机数字
            sSampleRandom = randomNumber;
            SharedProxy.getAdSdkSharedProxy(application).
                    setString(KEY_EVENT_SAMPLE, date + "_" + randomNumber);
        } else {
            String[] datas = sample.split("_");

            String dateStored = datas[0];
            int randomNumberStored = Integer.parseInt(datas[1]);
            // For a stored "D_1234" with today's date D, the result is 1234; any other stored date
            // is replaced by the number drawn above.
            if (TextUtils.equals(dateStored, date)) {
                return sSampleRandom = randomNumberStored;
            }

            // 跨天后，更新随机数字
            sSampleRandom = randomNumber;
            SharedProxy.getAdSdkSharedProxy(application).
                    setString(KEY_EVENT_SAMPLE, date + "_" + randomNumber);

        }

        return sSampleRandom;
    }
}
