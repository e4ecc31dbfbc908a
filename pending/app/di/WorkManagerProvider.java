package app.di;

public abstract class WorkManagerProvider implements rd.a_2 {
    /**
     * The configuration is forwarded unchanged to NetworkModule.provideWorkManagerConfig.
     */
    public static androidx.work.a_2 WorkManager(l0.a_2 configuration) {
        return nc.c_2.c(NetworkModule.provideWorkManagerConfig(configuration));
    }
}
