package app.di;

import app.bluetooth.DeviceFeatureFactory;
import com.gallarex.btbattery.MainApplication;

public abstract class ClientModule implements rd.a_2 {
    
    public static DeviceFeatureFactory provideClient(MainApplication application) {
        // Supplies the DeviceFeatureFactory that the scanner factory hands to DeviceManager.
        return nc.c_2.c(AppProviders.provideDeviceFeatureFactory(application));
    }
}
