package workmanager;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Brings up WorkManager with the application's own configuration (its worker factory) at process
 * start, instead of the default initializer.
 */
public final class WorkManagerSetup {
    private WorkManagerSetup() {
    }

    /**
     * May be called once per process; a second call throws IllegalStateException from WorkManager.
     */
    public static void initialize(Context context, Configuration configuration) {
        WorkManager.initialize(context.getApplicationContext(), configuration);
    }
}
