package di;

import android.app.Activity;
import android.content.res.Resources;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Binds the activity's resources, so activity-scoped objects read them in the activity's
 * configuration (its theme, locale and screen).
 */
public abstract class ProvideResourcesFactory implements Provider<Resources> {
    public static Resources provide(Activity activity) {
        return Preconditions.checkNotNullFromProvides(activity.getResources());
    }
}
