/*
 * Gets and removes the Firebase Cloud Messaging token. register asks Firebase for a token, and on
 * completion hands it, together with the original request data, to PushManager. unregister deletes
 * the token on a TaskExecutor thread and records push as disabled.
 */
package sdk.push;

import pushcore.PushSettings;
import com.minovex.push.data.RequestData;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import executor.TaskExecutor;
import logging.Logger;
import pushservice.PushManager;

/**
 * fcm token
 */
public class FcmPushRegistrar implements PushRegistrar {

    private static void onTokenComplete(RequestData requestData, Task<String> task) {
        // A failed fetch is only logged, and PushManager is not called.
        if (!task.isSuccessful()) {
            Logger.log("getToken error:" + task.getException());
            return;
        }
        //Get new token
        String token = task.getResult();
        Logger.log("getToken onSuccess:" + token);
        PushManager.getInstance().onTokenReceived(requestData, token);
    }

    private static void disablePush() {
        try {
            // deleteToken returns a Task, so the disabled flag is set once deletion is requested,
            // not once it finishes; a synchronous throw here skips the flag.
            FirebaseMessaging.getInstance().deleteToken();
            //记录操作
            PushSettings.getInstance().setPushDisabled(true);
            Logger.log("disable push success");
        } catch (Exception e) {
            Logger.log("disable push failure");
            e.printStackTrace();
        }
    }

    //获取厂商push token
    @Override
    public void register(RequestData requestData) {
        // The token arrives asynchronously and is passed on with this same request data.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenComplete(requestData, task));
    }

    //注销在厂商平台接收push推送
    @Override
    public void unregister() {
        // Runs off the calling thread, so unregister returns at once.
        TaskExecutor.execute(()-> disablePush());
    }


}
