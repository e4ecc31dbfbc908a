package app.di;

import app.device.attributes.Session;
import com.gallarex.btbattery.MainApplication;

public abstract class AccountModule implements rd.a_2 {
    /**
     * Supplies the Session that the auth interceptor, hub scanner and pairing providers take.
     */
    public static Session provideAccount(MainApplication application) {
        return nc.c_2.c(AppProviders.provideSession(application));
    }
}
