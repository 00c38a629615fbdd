package ka;

import android.app.Activity;
import android.view.View;

import com.minovex.push.R;

/**
 * What the permission screen shows: the guide layout and the ids of its confirm and cancel views.
 * This plain config shows the app's guide (a message with confirm and cancel buttons); a game can
 * hand in a subclass with its own layout.
 */
public class PermissionConfig {

    public int getLayoutId() {
        return R.layout.push_permission_guide;
    }

    public int getConfirmViewId() {
        return R.id.push_permission_confirm;
    }

    public int getCancelViewId() {
        return R.id.push_permission_cancel;
    }

    /**
     * Called once the guide view is in the screen; the plain guide's texts come from its layout,
     * so there is nothing more to set up here.
     */
    public void init(Activity activity, View view) {
    }
}
