package app.di;

import android.content.Context;

import app.observers.Observable;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;

public abstract class BluetoothSourceProvider implements rd.a_2 {
    /**
     * Context comes first here, matching createBluetoothImpl. state must be non-null for its
     * isActive binding.
     */
    public static ScanCallbackRegistry provideBluetoothSource(Context context, DeviceState state, Observable observable, StateMachine machine) {
        return nc.c_2.c(ServiceFactoryModule.createBluetoothImpl(context, state, observable, machine));
    }
}
