/*
 * Checks BatteryPollingService against Robolectric's shadow AlarmManager and main looper. A
 * session registry fake holds battery b1, and its signal monitor records each read as state or
 * voltage. The first test follows a reschedule through the armed 10-minute alarm, the poll it
 * triggers and the alarm armed after it. The other two count holds: the keep-alive foreground
 * service runs while any hold is taken, stops on the last release and starts again for a hold
 * taken right after. Each check idles the main looper first so that queued work has run.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.gallarex.btbattery.services.keeper.OngoingAliveKeeperForegroundService;

import app.battery2.BatteryDevice;
import app.bluetooth.DeviceComponentFactory;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.Completable;
import testsupport.Fakes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Background polling: a reschedule (boot, time change) arms the 10-minute poll alarm; the alarm's
 * poll reads each battery (a full state read on iteration 0) and arms the next alarm. Holds on
 * foreground intervals run the keep-alive service until the last one is released.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryPollingServiceTest {

    /**
     * Names recorded by the fake reader: observeState as state and any other call as voltage.
     */
    private final List<String> reads = new ArrayList<>();

    @Test
    public void rescheduleArmsThePollAlarmAndThePollReadsEachBattery() {
        Application context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        BatteryPollingService service = new BatteryPollingService(context, alarms, sessions(),
                Fakes.proxy(ListenerRegistry.class, null), () -> false, ProcessLifecycleOwner.get());
        service.start();

        // Subscribing to getResult triggers the reschedule, and idling the looper lets it arm the
        // alarm.
        service.getResult().subscribe();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        // idle() does not advance Robolectric's clock, so the trigger is exactly the current
        // elapsed realtime plus 600000 ms.
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(10), alarm.getTriggerAtMs());
        assertEquals("com.gallarex.multidevices.timer.ACTION_POLL",
                shadowOf(alarm.operation).getSavedIntent().getAction());

        // The clock is moved to the trigger time, and the poll is then run by subscribing to
        // getStatus and idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        service.getStatus().subscribe();
        shadowOf(Looper.getMainLooper()).idle();

        // A single state read shows this poll was iteration 0, which reads the full state rather
        // than the voltage.
        assertEquals(List.of("state"), reads);
        // One alarm remains, due 10 minutes after the advanced clock, so the poll replaced the
        // first alarm instead of adding one.
        assertEquals(1, shadowAlarms.getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(10),
                shadowAlarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void keepAliveServiceRunsUntilTheLastHoldIsReleased() {
        Application context = RuntimeEnvironment.getApplication();
        BatteryPollingService service = new BatteryPollingService(context,
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), sessions(),
                Fakes.proxy(ListenerRegistry.class, null), () -> false, ProcessLifecycleOwner.get());

        service.hold("hub server");
        service.hold("wizard");
        // Releasing one of two holds still leaves one, so the service has been started and nothing
        // has been stopped.
        service.release("hub server");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OngoingAliveKeeperForegroundService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(context).getNextStoppedService());

        // Releasing the last hold is what stops the keep-alive service.
        service.release("wizard");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OngoingAliveKeeperForegroundService.class.getName(),
                shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aHoldTakenAsTheLastOneIsReleasedStartsTheKeepAliveServiceAgain() {
        Application context = RuntimeEnvironment.getApplication();
        BatteryPollingService service = new BatteryPollingService(context,
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), sessions(),
                Fakes.proxy(ListenerRegistry.class, null), () -> false, ProcessLifecycleOwner.get());

        service.hold("hub server");
        shadowOf(Looper.getMainLooper()).idle();
        service.release("hub server");
        service.hold("wizard");
        shadowOf(Looper.getMainLooper()).idle();
        // Skips the start caused by the first hold, so the assertion sees the start caused by the
        // wizard hold taken after the release.
        shadowOf(context).getNextStartedService();
        assertEquals(OngoingAliveKeeperForegroundService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds a registry whose allSessions returns b1 and whose getConfig returns a factory handing
     * out the recording reader; each reader call completes at once.
     */
    private SessionRegistry sessions() {
        BatteryDevice battery = BatteryDevice.builder().identifier("b1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.ValbeVex).build())
                .build();
        // Every call, whatever its name, is recorded before it returns a completed Completable, so
        // reads never wait.
        valbevex.BatteryDevice reader = Fakes.proxy(valbevex.BatteryDevice.class, (name, args) -> {
            reads.add(name.equals("observeState") ? "state" : "voltage");
            return Completable.complete();
        });
        DeviceComponentFactory factory = Fakes.proxy(DeviceComponentFactory.class,
                (name, args) -> name.equals("createSignalMonitor") ? reader : null);
        return Fakes.proxy(SessionRegistry.class, (name, args) -> {
            switch (name) {
                case "allSessions":
                    return List.of(battery);
                case "getConfig":
                    return factory;
                default:
                    return null;
            }
        });
    }
}
