package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity (the AppCompat AAR needs Android's build
 * tools). It is a plain platform Activity: the screens that extend it use only Activity members,
 * and their theme comes from the manifest.
 */
public class AppCompatActivity extends Activity {
}
