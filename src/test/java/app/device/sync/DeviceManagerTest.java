/*
 * Feeds one battery message into a DeviceManager and reads the controller's status back. The
 * SessionRegistry proxy keeps the EventSink that the manager passes to notifyUpdated, and it
 * answers getSession with the controller. The test can then push a ModelEvent in the way a session
 * would. Runnable::run makes the manager handle the event on the calling thread, so openSession
 * can be read right after send.
 */
package app.device.sync;

import static org.junit.Assert.assertEquals;

import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.ProfileWriter;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.events.ModelEvent;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.reflect.ElectricValues;
import component.ConnectionType;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import polling.PollTrigger;

import org.junit.Test;

import testsupport.Fakes;

/**
 * The controller status behind the device list's card: the device manager takes a Peldevik's
 * energy messages from its session and its status snapshot then shows the battery readings. The
 * battery message carries the current first and the voltage second.
 */
public class DeviceManagerTest {

    @Test
    public void aBatteryMessageShowsInTheControllersStatus() {
        BluetoothPhysicalDevice physical = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(3L))
                .deviceAddress("00:11:22:33:44:55").name("Peldevik").type(PhysicalDeviceType.Peldevik).build();
        PeldevikController controller = PeldevikController.builder().identifier("controller-1").host(physical).build();
        // A one-element array lets the proxy's lambda store the sink, since a local variable
        // captured by a lambda cannot be reassigned.
        EventSink[] sink = new EventSink[1];
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("notifyUpdated")) {
                // The sink is the second argument of notifyUpdated.
                sink[0] = (EventSink) args[1];
            }
            return name.equals("getSession") ? controller : null;
        });
        DeviceManager manager = new DeviceManager(sessions, Fakes.proxy(ControllerService.class, null),
                Fakes.proxy(ProfileWriter.class, null), Fakes.proxy(PollTrigger.class, null),
                Fakes.proxy(Session.class, null), Fakes.proxy(Timer.class, null), Runnable::run);
        // start has to come before send: sink[0] is filled only when the manager calls
        // notifyUpdated, and it stays null until then.
        manager.start();

        // ElectricValues is current 12, voltage 13200 and 158; 1000 is the timestamp, and the last
        // 0 is the part number, which is the battery part in the data collector test.
        sink[0].send(new ModelEvent(DataEntry.LogEntry.create(1, physical, controller), 1000L,
                ElectricValues.create(12, 13200, 158), 0));

        // The status is read as a ControllerInfoError. Its current level is the message's current
        // (12) and its max level the voltage (13200).
        ControllerInfoError status = (ControllerInfoError) manager.openSession("controller-1");
        assertEquals(12, status.getCurrentLevel());
        assertEquals(13200, status.getMaxLevel());
        assertEquals(ConnectionType.Bluetooth, status.getDataSourceType());
        assertEquals(1000L, status.getTimestamp());
    }
}
