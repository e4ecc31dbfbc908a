/*
 * Builds the DeviceManager through ServiceFactoryModule.createScanner from a DeviceFeatureFactory,
 * the manager's nested DeviceStore and the DeviceConnectionCallbacks type that BluetoothProvider
 * returns; a null result throws a NullPointerException.
 */
package app.di;

import app.bluetooth.DeviceFeatureFactory;
import app.connection.DeviceManager;
import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ScannerProvider implements Provider {
    public static DeviceManager provideScanner(DeviceFeatureFactory clientFactory, DeviceManager.DeviceStore trackerStore, DeviceConnectionCallbacks source) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createScanner(clientFactory, trackerStore, source));
    }
}
