package tsst.app.wifiportabledvddrive;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
