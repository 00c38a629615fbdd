/*
 * Asks for both upload and commit-id merge only for events named "app_start" or "app_end"; a null
 * bundle or missing name gives false.
 */
package com.drarania.learningsanalyze.upload;

import android.os.Bundle;

public class SendWithEventType implements SendStrategy {
    @Override
    public boolean isNeedUpload(Bundle localEvent) {
        boolean result = false;
        if(localEvent != null){
            // The "" default makes a missing name compare false without a null check.
            String eventName = localEvent.getString("event_name", "");
            if (eventName.equals("app_start") || eventName.equals("app_end")){
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean isMergeCommitId(Bundle localEvent) {
        return isNeedUpload(localEvent);
    }
}
