/*
 * Creates the Bluetooth DeviceConnectionCallbacks by delegating to
 * ServiceFactoryModule.createBluetoothSource, which builds a BleAddressScanner. The arguments are
 * passed on in the same order, and a null result throws a NullPointerException.
 */
package app.di;

import android.content.Context;

import app.observers.Observable;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class BluetoothProvider implements Provider {
    public static DeviceConnectionCallbacks provideBluetooth(DeviceState state, Observable observable, StateMachine machine, Context context) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createBluetoothSource(state, observable, machine, context));
    }
}
