/*
 * Sends events to Facebook's app events logger once the base class has been initialized, and then
 * passes each event on to the base class.
 */
package com.drarania.analyze.platform;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.BaseAnalyze;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.AnalyzeLog;

public class FacebookAnalyze extends BaseAnalyze {
    private final AppEventsLogger eventsLogger;

    public FacebookAnalyze(Context context){
        eventsLogger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void init() {
        FacebookSdk.setIsDebugEnabled(AnalyzeLog.showDebugLog());
        if(AnalyzeLog.showDebugLog()){
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        super.init();
    }

    @Override
    public void sendEvent(Event event) {
        // Events rejected by checkInit are dropped without reaching the logger or the base class.
        if(!checkInit(event)){
            return;
        }
        try {
            // A non-null value to sum is passed as a double (for example, 2 becomes 2.0);
            // otherwise only the name and bundle are logged.
            if (event.getValueToSum() != null) {
                eventsLogger.logEvent(event.getName(), event.getValueToSum().doubleValue(), event.getBundle());
            } else {
                eventsLogger.logEvent(event.getName(), event.getBundle());
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }
        if (AnalyzeLog.showDebugLog()){
            AnalyzeLog.log(LogLevel.INFO,getPlatformName(),event);
        }
        super.sendEvent(event);
    }

    @Override
    public String getPlatformName() {
        return AnalyzePlatform.FACEBOOK.getName();
    }
}
