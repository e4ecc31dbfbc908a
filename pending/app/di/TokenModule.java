package app.di;

import app.observers.StateMachine;
import com.gallarex.btbattery.MainApplication;

public abstract class TokenModule implements rd.a_2 {
    /**
     * Supplies the StateMachine that both Bluetooth scanner factories take.
     */
    public static StateMachine provideToken(MainApplication application) {
        return nc.c_2.c(AppProviders.provideStateMachine(application));
    }
}
