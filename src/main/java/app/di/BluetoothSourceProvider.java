/*
 * Obtains a ScanCallbackRegistry from ServiceFactoryModule.createBluetoothImpl, which builds the
 * bluetooth.impl HubScanner. Context comes first here to match that factory, unlike in
 * BluetoothProvider, and a null result throws a NullPointerException.
 */
package app.di;

import android.content.Context;

import app.observers.Observable;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class BluetoothSourceProvider implements Provider {
    public static ScanCallbackRegistry provideBluetoothSource(Context context, DeviceState state, Observable observable, StateMachine machine) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createBluetoothImpl(context, state, observable, machine));
    }
}
