/*
 * Holds a repeat-task step and checks whether LTV has grown by at least that step since the last
 * report, which LTVPreferences stores under the step's text.
 */
package com.minovex.adsdk.ltv.data;

import com.minovex.adsdk.common.AppStatus;

public class RepeatEntity {
    private double repeatLtv;

    public double getRepeatLtv() {
        return repeatLtv;
    }

    public void setRepeatLtv(double repeatLtv) {
        this.repeatLtv = repeatLtv;
    }

    public double getLastReportLtv() {
        return LTVPreferences.getReportLtv(AppStatus.getInstance().getApplication(), String.valueOf(repeatLtv));
    }

    /**
     * E.g. step 0.5, last report 1.0, current 1.6: 0.6 >= 0.5, so true.
     */
    public boolean checkCondition(double currentLtv) {
        return (currentLtv - getLastReportLtv()) >= repeatLtv;
    }
}
