package com.minovex.push.local.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minovex.push.thread.PushWork;

/**
 * Receives a local push's alarm (declared in the manifest) and hands it to AlarmManager on the
 * PushWork thread.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(AlarmManager.EXTRA_PUSH_ID, 0);
        PendingResult pendingResult = goAsync();
        PushWork.run(() -> {
            try {
                AlarmManager.getInstance().onAlarm(id);
            } finally {
                pendingResult.finish();
            }
        });
    }
}
