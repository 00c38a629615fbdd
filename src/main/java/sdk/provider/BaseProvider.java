/*
 * Base for providers that fill a shared UserTagData object. It keeps that object and an optional
 * completion callback, and gives subclasses one storage lookup. onEvent and onParams are no-ops,
 * so a subclass only has to implement onAction.
 */
package sdk.provider;

import android.content.Context;

import java.util.Map;

import usertag.UserTagData;
import event.EventRecord;
import storage.StorageFactory;

public abstract class BaseProvider implements EventHandler {

    private UserTagData userTagData;
    private Callback callback;

    /**
     * Subclasses read and write through the storage the factory returns for the given context.
     */
    protected static StorageFactory.Storage getStorage(Context context) {
        return StorageFactory.getInstance().getStorage(context);
    }

    UserTagData getUserTagData() {
        return userTagData;
    }

    /**
     * Does nothing for providers built with the one-argument constructor, because the callback is
     * then null.
     */
    void notifyCallback() {
        if (callback != null) {
            callback.onDone();
        }
    }

    public BaseProvider(UserTagData userTagData) {
        this(userTagData, null);
    }

    public BaseProvider(UserTagData userTagData, Callback callback) {
        this.userTagData = userTagData;
        this.callback = callback;
    }

    @Override
    public void onEvent(EventRecord record) {

    }

    @Override
    public void onParams(Map<String, String> params) {

    }

    public interface Callback {
        void onDone();
    }
}
