package di;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.content.ContextCompat;

import javax.inject.Provider;

/**
 * Binds the system notification manager. It is null where the system has none; its users check.
 */
public abstract class ProvideNotificationManagerFactory implements Provider<NotificationManager> {
    public static NotificationManager provide(Context context) {
        return ContextCompat.getSystemService(context, NotificationManager.class);
    }
}
