/*
 * Declares a binder interface whose Stub, built with the IObjectWrapper descriptor, converts an
 * IBinder. A null binder stays null, a local ObjectWrapper registered under that descriptor is
 * returned directly, and anything else is wrapped in a new Battery.
 */
package wrapper;

import android.os.IBinder;
import android.os.IInterface;
import com.google.android.gms.internal.common.zzb;

public interface ObjectWrapper extends IInterface {

    public static abstract class Stub extends zzb implements ObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
                return (ObjectWrapper)(localInterface instanceof ObjectWrapper?(ObjectWrapper)localInterface:new Battery(binder));
            }
        }
    }
}
