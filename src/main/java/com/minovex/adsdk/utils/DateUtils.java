package com.minovex.adsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole days since the first open: 0 on the first day.
     */
    public static int calculateInstallDay(long firstOpenTime) {
        return (int) ((System.currentTimeMillis() - firstOpenTime) / DAY_MILLIS);
    }

    /**
     * Today's date in UTC, e.g. "2026-12-17".
     */
    public static String getUTCDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
