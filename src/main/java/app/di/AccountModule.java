/*
 * Supplies the Session that AppProviders.provideSession builds from the application, and throws a
 * NullPointerException if that call returns null.
 */
package app.di;

import app.device.attributes.Session;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class AccountModule implements Provider {
    public static Session provideAccount(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideSession(application));
    }
}
