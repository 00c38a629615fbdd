/*
 * Contract for getting a push token and for stopping push delivery.
 */
package sdk.push;

import com.minovex.push.data.RequestData;

public interface PushRegistrar {

    //获取厂商push token
    void register(RequestData requestData);

    //注销在厂商平台接收push推送
    void unregister();
}
