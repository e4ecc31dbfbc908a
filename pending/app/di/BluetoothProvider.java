package app.di;

import android.content.Context;

import app.observers.Observable;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;

public abstract class BluetoothProvider implements rd.a_2 {
    public static DeviceConnectionCallbacks provideBluetooth(DeviceState state, Observable observable, StateMachine machine, Context context) {
        // state must be non-null, because createBluetoothSource binds state::isActive immediately.
        return nc.c_2.c(ServiceFactoryModule.createBluetoothSource(state, observable, machine, context));
    }
}
