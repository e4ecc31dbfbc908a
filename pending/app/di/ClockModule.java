package app.di;

import discovery.Counter;

public abstract class ClockModule implements rd.a_2 {
    /**
     * Takes no inputs, so the counter depends only on AppProviders.createCounter.
     */
    public static Counter provideClock() {
        return nc.c_2.c(AppProviders.createCounter());
    }
}
