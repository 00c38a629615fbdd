/*
 * Holds one daily LTV task: its name, its day number as text, a value threshold and a completion
 * status. checkCondition decides whether the task can fire by combining the threshold, the
 * in-memory status and the per-day record kept by LTVPreferences.
 */
package com.minovex.adsdk.ltv.data;

import android.app.Application;

import com.minovex.adsdk.common.AppStatus;

public class DailyEntity {

    public static final int STATUS_UNCOMPLETE = 0;
    public static final int STATUS_COMPLETE = 1;

    private String taskName;
    private String day;
    private double dayValue;
    private int status;

    /**
     * True only when allValue reaches dayValue, status is not STATUS_COMPLETE and the stored day
     * record shows no completion; e.g. dayValue 2.0, allValue 2.5, status 0 and nothing stored
     * gives true. day must parse as an int or parseInt throws, and a null application makes the
     * stored check false.
     */
    public boolean checkCondition(double allValue) {
        Application application = AppStatus.getInstance().getApplication();
        return allValue >= getDayValue() && getStatus() != STATUS_COMPLETE && LTVPreferences.checkDailyTaskStatus(application, Integer.parseInt(getDay()),
                getTaskName());
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public double getDayValue() {
        return dayValue;
    }

    public void setDayValue(double dayValue) {
        this.dayValue = dayValue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
