/*
 * Callbacks a provider receives: event records, request actions and parameter maps.
 */
package sdk.provider;

import java.util.Map;

import usertag.RequestData;
import event.EventRecord;

public interface EventHandler {

    void onEvent(EventRecord record);

    void onAction(RequestData request);

    void onParams(Map<String, String> params);
}
