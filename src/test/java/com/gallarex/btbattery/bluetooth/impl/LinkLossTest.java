/*
 * Connects a ValbeVexConnection to a SmartBat device with auto-reconnect on, drops the link, and
 * checks that the session reports the disconnect, becomes ready again by itself and still reads
 * voltages. A Recorder receives every session callback and writes into two shared lists: callback
 * names for the waits, and events for the final voltage check.
 */
package com.gallarex.btbattery.bluetooth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.stubs.ble.SmartBatStandIn;

import java.util.ArrayList;
import java.util.List;

import app.ble.event.VoltageEvent;
import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;
import app.protocol2.TimedEvent;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;
import valbevex.MeasurementType;
import valbevex.ValbeVexConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;

/**
 * A started session that loses its link reports it and connects again by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {

    /**
     * Callback names in the order they arrive, such as "connected", "disconnected" or "failure "
     * followed by the reason.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Every event handed to send or sendAll.
     */
    private final List<TimedEvent> events = new ArrayList<>();

    @Test
    public void lostLinkIsReportedAndTheSessionComesBack() {
        SmartBatStandIn battery = new SmartBatStandIn("C0:00:00:00:0A:01", "SmartBat-A1234");
        battery.switchOn();
        // The physical device carries the battery's own address and name, so the session connects
        // to that battery.
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(9))
                .deviceAddress(battery.address).name(battery.name).type(PhysicalDeviceType.ValbeVex).build();
        ValbeVexConnection session = new ValbeVexConnection(RuntimeEnvironment.getApplication(), battery.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()), () -> Boolean.TRUE);
        session.setListener(new Recorder());
        // Auto-reconnect is set before the first wait, so it is already in force when the link
        // drops.
        session.setAutoReconnect(true);
        Looping.until(session::isReady);

        battery.dropLink();
        Looping.until(() -> calls.contains("disconnected"));
        // The voltage is changed only after the disconnect, so a reading of 12950 must come from a
        // read made after the link dropped.
        battery.millivolts = 12950;
        Looping.until(session::isReady);
        // test() subscribes at once; isTerminated becomes true on completion or on error, so the
        // event check below is what shows the read worked.
        TestObserver<Void> read = session.readCellVoltages(List.of(MeasurementType.Voltage)).test();
        Looping.until(read::isTerminated);

        assertTrue(session.isStarted());
        assertEquals(12950, ((VoltageEvent) events.stream().filter(e -> e instanceof VoltageEvent)
                .findFirst().orElseThrow()).getMillivolts());
    }

    /**
     * Records the session's callbacks; the strings it adds are what the waits search for.
     */
    private final class Recorder implements SessionCallbacks {
        @Override
        public void onFailure(BluetoothSession session, ConnectionFailure reason) {
            calls.add("failure " + reason);
        }

        @Override
        public void onConnected(BluetoothSession session) {
            calls.add("connected");
        }

        @Override
        public void onDisconnected(BluetoothSession session) {
            calls.add("disconnected");
        }

        @Override
        public void send(TimedEvent event) {
            events.add(event);
        }

        /**
         * Events are added in argument order.
         */
        @Override
        public void sendAll(TimedEvent... all) {
            events.addAll(List.of(all));
        }
    }
}
