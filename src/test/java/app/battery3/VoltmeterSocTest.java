package app.battery3;

import static testsupport.Fakes.proxy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.ble.event.VoltageEvent;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import power.PowerManager2;

import org.junit.Test;

/**
 * The voltmeter state-of-charge registry as the app builds it: voltage events of a voltmeter's
 * session give its level and charge percent, and each reading is kept for the history.
 */
public class VoltmeterSocTest {

    private final VoltmeterDevice voltmeter = VoltmeterDevice.builder()
            .identifier("voltmeter-1")
            .host(new Meter())
            .batteryType(0)
            .build();
    private final List<Object[]> stored = new ArrayList<>();
    private EventSink sessionEvents;

    @Test
    public void voltageOfTheSessionGivesLevelAndChargePercent() {
        CurveNotifier registry = new CurveNotifier(sessions(), profiles(), fake(Session.class), fake(Timer.class),
                fake(PowerManager2.class), Runnable::run);
        registry.start();

        sessionEvents.send(new VoltageEvent(DataEntry.LogEntry.fromRecord(1, voltmeter), 1_000L, 12300));

        BatteryStatus status = registry.getDevice("voltmeter-1");
        assertEquals(12300, status.getLevel());
        assertEquals(50, status.getPercentValue());
        assertEquals(1, stored.size());
        assertEquals(12300, stored.get(0)[2]);

        sessionEvents.send(new VoltageEvent(DataEntry.LogEntry.fromRecord(1, voltmeter), 2_000L, 12650));
        assertEquals(90, registry.getDevice("voltmeter-1").getPercentValue());
        registry.stop();
    }

    private SessionRegistry sessions() {
        return proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("notifyUpdated")) {
                sessionEvents = (EventSink) args[1];
            }
            return name.equals("getSession") ? voltmeter : null;
        });
    }

    private ProfileService profiles() {
        return proxy(ProfileService.class, (name, args) -> {
            switch (name) {
                case "findProfileByName":
                    return Optional.of(voltmeter);
                case "getProfiles":
                    return List.of(voltmeter);
                case "saveEnergyStats":
                    stored.add(args);
                    return null;
                default:
                    return null;
            }
        });
    }

    private static <T> T fake(Class<T> type) {
        return proxy(type, (name, args) -> name.startsWith("is") ? Boolean.FALSE : null);
    }

    private static final class Meter implements PhysicalDevice {
        @Override
        public DeviceIdentifier identifier() {
            return null;
        }

        @Override
        public PhysicalDeviceType type() {
            return PhysicalDeviceType.Voltmeter;
        }

        @Override
        public String deviceAddress() {
            return "00:11:22:33:44:66";
        }

        @Override
        public String getName() {
            return "Battery Monitor";
        }
    }
}
