/*
 * Builds the PowerStateService from a mutable device state, the Session, a Timer and device
 * callbacks through AppProviders.createPowerStateService. The arguments keep their order, and a
 * null result fails fast with a NullPointerException.
 */
package app.di;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import com.gallarex.btbattery.services.PowerStateService;
import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class PairingModule implements Provider {
    public static PowerStateService providePairing(app.reflect.MutableDeviceState deviceState, Session session, Timer timer, DeviceCallbacks callbacks) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createPowerStateService(deviceState, session, timer, callbacks));
    }
}
