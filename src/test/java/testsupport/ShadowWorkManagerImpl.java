package testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Each Robolectric test starts a new application in the same JVM, where WorkManager's instance
 * outlives it; a device starts a new process. The application's one WorkManager.initialize per
 * process therefore gets a fresh WorkManager here, as it would on a device.
 */
@Implements(value = WorkManagerImpl.class, isInAndroidSdk = false)
public class ShadowWorkManagerImpl {

    @Implementation
    protected static void initialize(Context context, Configuration configuration) {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        reflector(WorkManagerImplReflector.class).initialize(context, configuration);
    }

    @ForType(WorkManagerImpl.class)
    interface WorkManagerImplReflector {
        @Static
        @Direct
        void initialize(Context context, Configuration configuration);
    }
}
