package di;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Binds the process lifecycle: the owner whose state follows whether any of the app's activities
 * is started, which the data work scheduler and the application state provider observe.
 */
public abstract class ProvideMainHandlerFactory implements Provider<LifecycleOwner> {
    public static LifecycleOwner provide() {
        return Preconditions.checkNotNullFromProvides(ProcessLifecycleOwner.get());
    }
}
