package pushservice;

import android.content.Context;
import android.content.Intent;

import com.minovex.push.PushSdk;
import com.minovex.push.data.RequestData;
import com.minovex.push.notification.MinovexNotificationManager;
import com.minovex.push.request.RequestRemote;
import com.minovex.push.userbehavior.RelyTaskManager;

import executor.TaskExecutor;
import logging.Logger;
import sdk.push.FcmPushRegistrar;
import sdk.push.PushRegistrar;

/**
 * The push core: registers for a token and sends it to the push server, disables push, and shows
 * the messages the push service receives.
 */
public class PushManager {
    public static final String PUSH_TYPE_REMOTE = "remote";

    private static final PushManager INSTANCE = new PushManager();

    private final PushRegistrar pushRegistrar = new FcmPushRegistrar();
    private Context context;
    private RequestRemote requestRemote;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        requestRemote = new RequestRemote(PushSdk.isDebug());
        MinovexNotificationManager.getInstance().add(PUSH_TYPE_REMOTE, new RemoteDisplayPush());
    }

    public void register(RequestData requestData) {
        pushRegistrar.register(requestData);
    }

    public void unregister() {
        pushRegistrar.unregister();
        requestRemote.unregister();
    }

    public void onTokenReceived(RequestData requestData, String token) {
        requestData.setToken(token);
        afterInit(RelyTaskManager.TASK_NAME_TOKEN_REGISTER, () -> tokenRegister(requestData));
    }

    /**
     * Sends the data to the push server on the task executor (the request blocks).
     */
    public void tokenRegister(RequestData requestData) {
        TaskExecutor.execute(() -> requestRemote.request(requestData));
    }

    /**
     * Runs the task once the push SDK is initialized: PushSdk.init marks each task name when it
     * ends; after that a task is marked as soon as it is handed over.
     */
    public void afterInit(String taskName, Runnable task) {
        RelyTaskManager.getInstance().dealTask(taskName, task);
        if (PushSdk.isInitialized()) {
            RelyTaskManager.getInstance().markTaskCanDeal(taskName);
        }
    }

    /**
     * Shows the message (its data: "title", "text") as a notification.
     */
    public void handleMessage(Intent intent) {
        RemotePushData data = new RemotePushData(intent.getStringExtra("title"), intent.getStringExtra("text"));
        boolean shown = MinovexNotificationManager.getInstance().show(context, PUSH_TYPE_REMOTE, data);
        Logger.log("PushManager: handleMessage " + data + " shown:" + shown);
    }
}
