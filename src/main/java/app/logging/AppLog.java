package app.logging;

import timber.log.Timber;

/**
 * The app's shared log, reached through get(). Messages go to Timber under the tag "app".
 */
public final class AppLog {
    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    public static AppLog get() {
        return INSTANCE;
    }

    public void i(String message) {
        Timber.tag("app").i(message);
    }
}
