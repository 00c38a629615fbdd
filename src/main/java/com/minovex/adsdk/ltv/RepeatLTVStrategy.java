/*
 * Tracks repeat LTV thresholds from the config and reports when the given LTV satisfies a
 * threshold's condition, writing the LTV at that report to a shared preference keyed by the
 * threshold.
 */
package com.minovex.adsdk.ltv;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.data.LTVPreferences;
import com.minovex.adsdk.ltv.data.RepeatEntity;

import java.util.ArrayList;
import java.util.List;

public class RepeatLTVStrategy implements ILTVStrategy {

    private static final String TAG = "ADSDK.LTV.Repeat";
    private final List<RepeatEntity> mRepeatTasks = new ArrayList<>();


    @Override
    public void initTask(AdUac uac) {
        // Clearing first makes a second init replace the list instead of adding duplicates.
        mRepeatTasks.clear();

        for (Double repeatLtv : uac.mUacLtvRepeat) {
            Log.d(TAG,"initTask : " + repeatLtv);
            RepeatEntity entity = new RepeatEntity();
            entity.setRepeatLtv(repeatLtv);
            mRepeatTasks.add(entity);
        }
    }

    @Override
    public void checkTask(double ltv) {

        Application application = AppStatus.getInstance().getApplication();
        if (application == null) {
            return;
        }

        SharedProxy shareProxy = SharedProxy.getSharedProxy(application, LTVPreferences.SP_REPEAT_TASK_NAME);
        SharedPreferences.Editor edit = shareProxy.getEditor();

        boolean isChange = false;

        for (RepeatEntity item : mRepeatTasks) {
            if (item.checkCondition(ltv)) {
                isChange = true;
                // The report carries the threshold and the LTV gained since that entity's last
                // report; the key is the threshold as text, for example 10.0 becomes "10.0".
                Stats.statsUACRepeatReport(item.getRepeatLtv(), ltv - item.getLastReportLtv());
                edit.putString(String.valueOf(item.getRepeatLtv()), String.valueOf(ltv));
            }
        }

        // Nothing is written when no threshold passed.
        if (isChange) {
            edit.apply();
        }
    }
}
