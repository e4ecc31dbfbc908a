package app.di;

import app.bluetooth.DeviceFeatureFactory;
import app.connection.DeviceManager;
import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;

public abstract class ScannerProvider implements rd.a_2 {
    public static DeviceManager provideScanner(DeviceFeatureFactory clientFactory, DeviceManager.DeviceStore trackerStore, DeviceConnectionCallbacks source) {
        // Forwards the factory, tracker store and connection callbacks in order to createScanner.
        return nc.c_2.c(ServiceFactoryModule.createScanner(clientFactory, trackerStore, source));
    }
}
