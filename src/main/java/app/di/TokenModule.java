/*
 * Provides the StateMachine that AppProviders.provideStateMachine creates for the application, and
 * throws a NullPointerException if it is null.
 */
package app.di;

import app.observers.StateMachine;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class TokenModule implements Provider {
    public static StateMachine provideToken(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideStateMachine(application));
    }
}
