package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric boots the manifest's Application and providers; this
 * starts the manifest's services and opens a plain activity for the game, then lets the app's
 * background work run for a few seconds. Run it with the README's start command; the app's log
 * goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Log.i("AppLauncher", "application started: " + app.getClass().getName());
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        // Robolectric does not install the manifest's providers: attach each to the Application
        // as Android does at process start.
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Class.forName(provider.name).asSubclass(ContentProvider.class)
                        .getDeclaredConstructor().newInstance().attachInfo(app, provider);
                Log.i("AppLauncher", "provider created: " + provider.name);
            }
        }
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
                Robolectric.buildService(type).create();
                Log.i("AppLauncher", "service created: " + service.name);
            }
        }
        Robolectric.buildActivity(Activity.class).setup();
        Log.i("AppLauncher", "game activity resumed");
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Log.i("AppLauncher", "done");
    }
}
