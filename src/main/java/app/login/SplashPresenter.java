/*
 * Resets app state when the splash finishes. It closes the Session, sets the Timer flag from a
 * boolean resource, stops both sync services, clears the device listener and then finishes the
 * screen. The constructor is package-private, so code outside app.login builds this presenter
 * through SplashPresenterFactory.
 */
package app.login;

import android.content.res.Resources;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.ids.ColorIds;
import app.reflect.MutableDeviceState;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import component.ComponentRegistry;
import presenter.ResourcePresenter;
import presenter.ViewContract;

public final class SplashPresenter extends ResourcePresenter implements SplashView {

    private final Session repository;
    private final Timer settingsRepository;
    private final MutableDeviceState deviceRepository;
    private final ComponentRegistry serviceManager;

    SplashPresenter(Session repository,
                    Timer settingsRepository,
                    MutableDeviceState deviceRepository,
                    ComponentRegistry serviceManager,
                    Resources resources) {
        super(resources);
        this.repository = repository;
        this.settingsRepository = settingsRepository;
        this.deviceRepository = deviceRepository;
        this.serviceManager = serviceManager;
    }


    @Override
    public void onSplashFinished() {

        this.repository.close();

        // The flag comes from the boolean resource, not from any earlier user choice.
        this.settingsRepository.setFlag(this.resources.getBoolean(ColorIds.colorSix));

        // Stop is requested for both services without checking whether they run, unlike
        // LoginPresenter, which checks find before starting them.
        this.serviceManager.stop(DeviceSyncService.class);
        this.serviceManager.stop(ServerSyncService.class);

        this.deviceRepository.setListener(null);

        ((ViewContract) this.router).finish();
    }
}
