/*
 * Reads LTV task records from SharedProxy stores: one store for repeat-task report values and one
 * store per day for daily tasks, named by appending the day number to the prefix. Both readers
 * return a fallback instead of failing when the context is null.
 */
package com.minovex.adsdk.ltv.data;

import android.content.Context;

import com.minovex.adsdk.common.SharedProxy;

public class LTVPreferences {
    public static final String SP_REPEAT_TASK_NAME = "adsdk_ltv_repeat";
    public static final String SP_DAILY_TASK_NAME_PREFIX = "adsdk_ltv_daily_";

    /**
     * Parses the text stored under key ltv as a double; a missing key reads as "0", and a null
     * context or unparsable text gives 0.
     */
    public static double getReportLtv(Context context, String ltv) {
        if (context == null) {
            return 0;
        }
        double result = 0.00;
        try {
            result = Double.parseDouble(getRepeatSp(context).getString(ltv, "0"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;

    }

    private static SharedProxy getRepeatSp(Context context) {
        return SharedProxy.getSharedProxy(context, SP_REPEAT_TASK_NAME);
    }

    /**
     * Day 3 maps to the store "adsdk_ltv_daily_3".
     */
    public static SharedProxy getDailySp(Context context, int day) {
        return SharedProxy
                .getSharedProxy(context, SP_DAILY_TASK_NAME_PREFIX + day);
    }

    /**
     * True when the task's stored value is "0" or absent, because "0" is also the default; any
     * other stored value gives false, as does a null context.
     */
    public static boolean checkDailyTaskStatus(Context context, int day, String taskName) {
        if (context == null) {
            return false;
        }
        String task = "0";
        String compare = getDailySp(context, day).getString(taskName, task);
        return task.equals(compare);
    }
}
