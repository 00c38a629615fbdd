/*
 * Turns local notification callbacks into analytics events: "push_receive" on receive and
 * "push_show" on show. Both build the same bundle: push_id is the notification id divided by ten,
 * txt_key comes from the "ContentId" user-data entry, and date is today's date as yyyyMMdd.
 */
package com.minovex.soniclib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.beatles.notifications.INotificationEvent;
import com.beatles.notifications.LocalNotification;
import com.minovex.soniclib.util.Analyze;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyAnalyze implements INotificationEvent {
    private static final String ContentIdKey = "ContentId";
    @Override
    public void onReceive(Context context, LocalNotification notification) {
       Bundle arg =  new Bundle();
       // Integer division drops the last digit: id 1234 gives "123", id 7 gives "0" and id -15
       // gives "-1".
       arg.putString("push_id",Integer.toString(notification.getId()/10));
       arg.putString("txt_key",notification.getUserData().getString(ContentIdKey));
        // A new formatter is made per call and uses the device's default time zone, producing
        // eight digits: year, month, day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        arg.putString("date", sdf.format(new Date()));
        Analyze.sendEvent("push_receive",arg);
        Log.d("[Notify]","Receive Id: " + notification.getId()/10);
    }

    @Override
    public void onShow(Context context, LocalNotification notification) {
        Bundle arg =  new Bundle();
        arg.putString("push_id",Integer.toString(notification.getId()/10));
        // Same fields as onReceive; only the event name and log text differ.
        arg.putString("txt_key",notification.getUserData().getString(ContentIdKey));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        arg.putString("date", sdf.format(new Date()));
        Analyze.sendEvent("push_show",arg);
        Log.d("[Notify]","Show Id: " + notification.getId()/10);
    }
}
