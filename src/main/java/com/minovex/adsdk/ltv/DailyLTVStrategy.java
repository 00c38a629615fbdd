/*
 * Tracks day-specific LTV tasks from the config: each task name maps days since install to a
 * value, and only entries for the current living day are kept as tasks. Checking re-reads the day
 * and rebuilds the list when the day has moved on. For each task whose condition the given LTV
 * meets, it marks the task complete, records it under the task name in a preference file for that
 * day, and sends a report.
 */
package com.minovex.adsdk.ltv;

import android.app.Application;
import android.content.SharedPreferences;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.parse.AdUac;
import com.minovex.adsdk.ltv.data.DailyEntity;
import com.minovex.adsdk.ltv.data.LTVPreferences;
import com.minovex.adsdk.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DailyLTVStrategy implements ILTVStrategy {


    /**
     * Tasks for one living day only; the first entry's day shows which day the list was built for.
     */
    private final List<DailyEntity> mDailyTasks = new ArrayList<>();
    private JSONObject mDailyJSON;
    private int mMaxDay;

    @Override
    public void initTask(AdUac uac) {
        // Keeping the config lets checkTask rebuild the list when the day changes.
        mDailyJSON = uac.mUacLtvDays;
        innerInitTaskWithJSON(mDailyJSON);
        double ltv = getLtvFromSp();
        checkTask(ltv);
    }

    /**
     * Falls back to 0 if the saved total is missing or cannot be parsed.
     */
    private double getLtvFromSp() {
        double ltv = 0;
        try {
            ltv = Double.parseDouble(ConfigUtils.getTotalLTV(AppStatus.getInstance().getApplication()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return ltv;
    }

    @Override
    public void checkTask(double ltv) {
        if (mDailyTasks.isEmpty()) {
            return;
        }

        DailyEntity dailyEntity = mDailyTasks.get(0);

        int livingDays = DataRepository.get().getLivingDays();

        // mMaxDay never decreases. It is the highest day any task of the config names, so a day
        // past every task returns here before any rebuild.
        if (livingDays > mMaxDay) { // day > maxDay
            return;
        }

        boolean isChange = false;
        // A list built on an earlier day is rebuilt so only today's entries are checked.
        boolean isCurrent = Integer.parseInt(dailyEntity.getDay()) == livingDays;
        if (!isCurrent) {
            innerInitTaskWithJSON(mDailyJSON);
        }
        // Each living day gets its own preference file, named by the prefix plus that day.
        String spName = LTVPreferences.SP_DAILY_TASK_NAME_PREFIX + livingDays;
        Application application = AppStatus.getInstance().getApplication();
        if (application == null) {
            return;
        }

        SharedProxy proxy = SharedProxy.getSharedProxy(application, spName);
        SharedPreferences.Editor edit = proxy.getEditor();

        for (DailyEntity item : mDailyTasks) {
            if (item.checkCondition(ltv)) {
                item.setStatus(DailyEntity.STATUS_COMPLETE);
                isChange = true;
                edit.putString(item.getTaskName(), "1");
                Stats.statsUACDayReport(ltv, item.getTaskName(), item.getDay(), item.getDayValue() + "");
            }
        }
        // Writes are applied only when some task passed in this call.
        if (isChange) {
            edit.apply();
        }
    }


    /**
     * Example: {"evtA":{"1":0.5,"3":2.0}} on day 3 yields one task named evtA with day "3" and
     * value 2.0, and raises mMaxDay to at least 3; a non-numeric day key throws
     * NumberFormatException.
     */
    private void innerInitTaskWithJSON(JSONObject json) {
        mDailyTasks.clear();
        Iterator<String> keyIter = json.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            JSONObject obj = json.optJSONObject(key);
            if (obj == null) {
                continue;
            }
            Iterator<String> child = obj.keys();
            int livingDays = DataRepository.get().getLivingDays();
            while (child.hasNext()) {
                String day = child.next();
                boolean isEqual = livingDays == Integer.parseInt(day);
                mMaxDay = Math.max(mMaxDay, Integer.parseInt(day));
                if (isEqual) {
                    double value = obj.optDouble(day, 0);
                    DailyEntity entity = new DailyEntity();
                    entity.setDay(day);
                    entity.setDayValue(value);
                    entity.setTaskName(key); // key -> taskName
                    mDailyTasks.add(entity);
                }
            }
        }

    }

}
