package pushcore;

import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;

/**
 * The push core's settings: the request data the push start built, and the disabled flag (kept by
 * DataManager, read by DataManager.isEnablePush).
 */
public class PushSettings {
    private static final PushSettings INSTANCE = new PushSettings();

    private volatile RequestData requestData;

    public static PushSettings getInstance() {
        return INSTANCE;
    }

    public RequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(RequestData requestData) {
        this.requestData = requestData;
    }

    public void setPushDisabled(boolean disabled) {
        DataManager.getInstance().setPushDisabled(disabled);
    }
}
