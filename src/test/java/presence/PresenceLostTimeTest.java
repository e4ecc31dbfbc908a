/*
 * Runs a PresenceManager under Robolectric with one real PreferencesSettings passed for three
 * settings parameters, a registry listing one PIR, a state machine whose getState answers 1, and
 * an executor that runs tasks at once. After start, the lost-time preference is committed as the
 * thirty-minute value from string resources. The PIR's pending task is then read through
 * getScheduledTasks, and its remaining delay must exceed two minutes.
 */
package presence;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import app.connection.SessionRegistry;
import app.ids.StringResourceIds;
import app.observers.StateMachine;
import com.gallarex.btbattery.services.PreferencesSettings;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import devices.model.ZalrevelPirDevice;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * The PIR lost time chosen in the settings reaches the running presence manager, which moves a
 * pending lost-timeout to the new interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenceLostTimeTest {

    @Test
    public void aNewLostTimeReschedulesThePendingTimeout() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesSettings settings = new PreferencesSettings(context);
        ZalrevelPirDevice pir = ZalrevelPirDevice.builder().withIdentifier("pir-1")
                .withHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(5L))
                        .deviceAddress("AA:BB:CC:DD:EE:05").type(PhysicalDeviceType.ZalrevelPir).build())
                .build();
        // Runnable::run executes each handed task on the calling thread, so start finishes its
        // work before returning.
        PresenceManager manager = new PresenceManager(Fakes.proxy(SessionRegistry.class, null),
                Fakes.proxy(devices.model.DeviceRegistry.class, (name, args) ->
                        name.equals("listDevices") ? List.of(pir) : null),
                settings, settings, settings,
                Fakes.proxy(StateMachine.class, (name, args) -> name.equals("getState") ? 1 : null), Runnable::run);
        manager.start();

        // commit stores the value before returning, so the manager's reaction is in place before
        // the task is read.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_pir_connection_lost_time",
                context.getString(StringResourceIds.pirConnectionLostThirtyMinutesValue)).commit();

        // Taken before stop; the delay is then checked on the future itself.
        ScheduledFuture<?> timeout = (ScheduledFuture<?>) PresenceManager.getScheduledTasks(manager).get("pir-1");
        manager.stop();
        // More than 120 s left shows the pending timeout was moved to the longer interval.
        assertTrue(timeout.getDelay(TimeUnit.SECONDS) > 120);
    }
}
