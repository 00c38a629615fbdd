/*
 * Moves LTV data from an older file into the preferences the current LTV code uses. It runs only
 * when the saved total is not positive, reads the file as a JSON string and stores its total. It
 * then copies completed daily tasks for the current install day, and last reported totals of
 * repeat thresholds, under the preference names DailyLTVStrategy and RepeatLTVStrategy also write.
 * Each step catches its own errors, so a failure stops that step but never escapes.
 */
package com.minovex.adsdk.ltv;

import android.app.Application;
import android.content.SharedPreferences;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.ltv.data.LTVPreferences;
import com.minovex.adsdk.utils.ConfigUtils;
import com.minovex.adsdk.utils.DateUtils;
import com.minovex.adsdk.utils.FileUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class LTVMigrationUtils {

    private static final String ADSDK_STATISTIC_LTV_FILE_NAME = "adsdk_statistic_ltv";

    private static final String TAG = "ADSDK.LTV.Migration";
    public static void migration() {

        try {
            Application application = AppStatus.getInstance().getApplication();
            if (application == null) {
                return;
            }

            // A stored total above 0 means the old file is ignored; an unparsable value throws and
            // is caught below.
            double ltv = Double.parseDouble(ConfigUtils.getTotalLTV(application));

            if (ltv > 0) {
                return;
            }

            Object readObject = FileUtils.read(ADSDK_STATISTIC_LTV_FILE_NAME);
            // Any result that is not a String, including null, is skipped.
            if (readObject instanceof String) {
                String string = (String) readObject;
                JSONObject json = new JSONObject(string);
                // A missing or non-numeric total becomes 0.
                double ltvFile = json.optDouble("ltv", 0);

                ConfigUtils.setTotalLTV(AppStatus.getInstance().getApplication(), ltvFile);

                migrationDailyTask(application, json);

                migrationRepeatTask(application, json);

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Values look like "1.2d_1": the part after the underscore is a status, and only status 1 on
     * the current install day is written as "1" under the task name; "1.2d_0" or a value that does
     * not split into two parts is skipped.
     */
    private static void migrationDailyTask(Application application, JSONObject json) {
        try {
            JSONObject daysJson = json.optJSONObject("ltv_days_report");

            if (daysJson == null || daysJson.length() == 0) {
                return;
            }

            int installDay = DateUtils.calculateInstallDay(DataRepository.get().getFirstOpenTime());
            SharedProxy shareProxy = SharedProxy.getSharedProxy(application, LTVPreferences.SP_DAILY_TASK_NAME_PREFIX + installDay);
            SharedPreferences.Editor edit = shareProxy.getEditor();

            Iterator<String> keyIter = daysJson.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next(); // big uac event name
                JSONObject obj = daysJson.optJSONObject(key);
                Iterator<String> child = obj.keys();
                while (child.hasNext()) {
                    String day = child.next(); //"2"
                    String value = obj.optString(day, ""); // 1.2d_0
                    if (installDay == Integer.parseInt(day)) {
                        String[] split = value.split("_");
                        if (split == null || split.length != 2) {
                            continue;
                        }
                        int status = Integer.parseInt(split[1]);
                        if (status == 1) {
                            edit.putString(key, String.valueOf(1));
                        }
                    }
                }

            }
            edit.apply();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void migrationRepeatTask(Application application, JSONObject json) {
        try {
            JSONObject repeatJson = json.optJSONObject("ltv_repeat");

            if (repeatJson == null || repeatJson.length() == 0) {
                return;
            }

            SharedProxy shareProxy = SharedProxy.getSharedProxy(application, LTVPreferences.SP_REPEAT_TASK_NAME);
            SharedPreferences.Editor edit = shareProxy.getEditor();

            Iterator<String> keyIter = repeatJson.keys();
            while (keyIter.hasNext()) {
                // A failure on one key skips only that key.
                try {
                    // Each key is a threshold and its value the total at the last report, for
                    // example "10.0" to 12.12, stored as the string "12.12"; a non-numeric value
                    // becomes "0.0".
                    String key = keyIter.next(); // {"10.0" : "12.12"}
                    double lastReportTotalLTV = repeatJson.optDouble(key, 0);
                    edit.putString(key, String.valueOf(lastReportTotalLTV));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            edit.apply();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
