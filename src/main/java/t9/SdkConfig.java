package t9;

/**
 * Process-wide settings of the game glue. The app start sets the debug flag from the manifest's
 * androidLibDebug meta-data; the push side reads it.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private volatile boolean debug;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
