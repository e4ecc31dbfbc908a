package app.device.frame;

import static org.junit.Assert.assertEquals;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;

import app.peldevik.PeldevikDevice;
import app.peldevik.SessionConfig;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;
import testsupport.SessionRecorder;

/**
 * A Peldevik controller's battery settings registers (0x9000..0x900E): what the app writes with
 * the new settings, a later session reads back alike, and the stand-in's start values (a 12 V lead
 * battery of 100 Ah) are read as such. The BlackPeldevik takes the 37-byte write whole (MTU 247);
 * the stand-in does not join a write split into 20-byte pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsRoundTripTest {

    @Test
    public void writtenSettingsAreReadBackAlike() {
        PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:11", "BlackPeldevik", true);
        controller.switchOn();
        PeldevikDevice first = session(controller);
        SessionConfig read = first.getConfiguration();
        assertEquals(100_000, read.getBatteryCapacity());
        assertEquals(13_800, (int) read.getControllerProfile().getFloatChargeVoltage());

        SessionConfig changed = read.toBuilder().setBatteryCapacity(200_000)
                .setControllerProfile(read.getControllerProfile().toBuilder().setFloatChargeVoltage(13_600).build())
                .build();
        TestObserver<Object> write = first.buildConfigCommand(changed).test();
        Looping.until(write::isTerminated);
        write.assertComplete();
        first.stop();
        Looping.until(() -> !controller.isLinked());

        SessionConfig again = session(controller).getConfiguration();
        assertEquals(BatteryAdvancedSettings.fromConfig(changed).toString(),
                BatteryAdvancedSettings.fromConfig(again).toString());
    }

    private PeldevikDevice session(PeldevikStandIn controller) {
        controller.registers.remove(0x906A);
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(6))
                .deviceAddress(controller.address).name(controller.name).type(PhysicalDeviceType.BlackPeldevik).build();
        PeldevikDevice session = new PeldevikDevice(RuntimeEnvironment.getApplication(), controller.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()), false);
        session.setCallback(new SessionRecorder(new ArrayList<>(), new ArrayList<>()));
        session.setAutoReconnect(true);
        // The last start-up step writes the load mode (0x906A).
        Looping.until(() -> controller.registers.containsKey(0x906A));
        return session;
    }
}
