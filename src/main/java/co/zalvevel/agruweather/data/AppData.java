/*
 * Holds app-wide constants, a version string and a flag telling whether a field was recently
 * added, shared through a lazily created static instance.
 */
package co.zalvevel.agruweather.data;

import android.app.Application;

public class AppData extends Application {

    public static final String MOBILE = "mobile";

    /**
     * 60 × 60 × 1000 milliseconds.
     */
    public static final long HOUR_IN_MILLISECONDS = 3600000;

    private static final String mAppVersion = "1.1";
    private static AppData instance = null;

    private boolean isRecentFieldAdded = false;

    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }

        return instance;
    }

    public boolean isRecentFieldAdded() {
        return isRecentFieldAdded;
    }

    public void setRecentFieldAdded(boolean value) {
        isRecentFieldAdded = value;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
