/*
 * Supplies the Counter from AppProviders.createCounter, which takes no inputs, and rejects a null
 * result.
 */
package app.di;

import discovery.Counter;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ClockModule implements Provider {
    public static Counter provideClock() {
        return Preconditions.checkNotNullFromProvides(AppProviders.createCounter());
    }
}
