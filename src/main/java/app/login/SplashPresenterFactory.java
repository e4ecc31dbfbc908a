/*
 * Public static entry point for building a SplashPresenter, whose constructor is package-private;
 * it passes its five arguments through unchanged.
 */
package app.login;

import android.content.res.Resources;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.reflect.MutableDeviceState;
import component.ComponentRegistry;
import javax.inject.Provider;

public abstract class SplashPresenterFactory implements Provider {
    /**
     * Each call returns a new presenter; nothing is cached here.
     */
    public static SplashPresenter createSplashPresenter(Session repository,
                                                        Timer settingsRepository,
                                                        MutableDeviceState deviceRepository,
                                                        ComponentRegistry serviceManager,
                                                        Resources resources) {
        return new SplashPresenter(repository, settingsRepository, deviceRepository,
                serviceManager, resources);
    }
}
