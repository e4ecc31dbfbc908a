package wrapper;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

/**
 * Proxy for an ObjectWrapper that lives in another process: calls go through its binder.
 */
final class Battery extends zza implements ObjectWrapper {

    Battery(IBinder remote) {
        super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
