/*
 * Checks that stored controller settings follow what devices and the server report. The switcher
 * test runs the whole app with a SwitcherStandIn and reads times back through firstTime. The
 * load-timer test uses a real database and a SyncCoordinator fed a TimeRangeEvent. The server
 * tests write attribute maps into a PeldevikAttributes through an AttributeWriter. That record is
 * then read either by SettingsMessageHandler in settingsOf, or by a RealtimeDataGateway whose
 * ControllerStore fake keeps the last stored settings in stored.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.connection.SessionRegistry;
import app.device.attributes.PeldevikAttributes;
import app.events.TimeRangeEvent;
import app.peldevik.SessionConfig;
import app.protocol2.DataEntry;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.network.AttributeWriter;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataGateway;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDeviceType;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;
import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * Keeping the stored settings in step with the devices: a Peldevik's load timer as its session
 * reports it replaces the stored one, and in the running app a switcher's timed action set on the
 * device replaces the stored one once the switcher reports it. A Peldevik's settings from the server
 * are read under their attribute ids, in full records and in changes merged onto the last one, and
 * its voltages stay unscaled when they fit no system voltage and keep their system voltage's
 * scale when they fit one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SyncCoordinatorTest {

    private final SwitcherStandIn switcher = new SwitcherStandIn("C0:00:00:00:06:21", "SmartSwitcher");
    /** The settings a gateway from gatewayStoringSettings stored last. */
    private final PeldevikControllerSettings[] stored = new PeldevikControllerSettings[1];

    @After
    public void forgetDevices() {
        // Clears the devices KnownDevices added, so the switcher from one test does not carry into
        // the next.
        KnownDevices.forgetAll();
    }

    @Test
    public void aTimedActionSetOnTheSwitcherIsStoredWhenTheSwitcherReportsIt() {
        MainApplication app = KnownDevices.app();
        String id = KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher).get(0).getLogicalId();
        Looping.until(() -> firstTime(app, id) == LocalTime.of(6, 30).toSecondOfDay() * 1000L);
        switcher.actionTimes[0][0] = LocalTime.of(5, 15);

        // The switcher reports its actions again once the app has its link back.
        switcher.dropLink();
        // 5:15 is 18,900 s, so the stored value must become 18,900,000 ms.
        Looping.until(() -> firstTime(app, id) == LocalTime.of(5, 15).toSecondOfDay() * 1000L);
    }

    private static long firstTime(MainApplication app, String id) {
        SwitcherController stored = (SwitcherController) app.getReadingStore().findSwitcherFor(id).orElseThrow();
        return ((List<Switcher>) stored.getSwitcherList()).stream().filter(s -> s.getSwitcherIndex() == 1)
                .findFirst().orElseThrow().getActionTime1();
    }

    @Test
    public void aReportedLoadTimerIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        ControllerStore controllers = holder.createMultiplexedRepository();
        // The controller starts with empty settings, so the values asserted below can only come
        // from the event.
        PeldevikController controller = controllers.withSettings(PeldevikController.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("00:11:22:33:44:55")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build());
        // The SessionRegistry fake answers getSession with this controller and every other call
        // with null.
        SyncCoordinator coordinator = new SyncCoordinator(controllers, holder.createReadingRepository(),
                holder.createTrendRepository(),
                Fakes.proxy(SessionRegistry.class, (name, args) -> name.equals("getSession") ? controller : null));

        // The event carries 1, 18:00 and 6:30, which the assertions expect as load-port control
        // type, timer-on time and timer-off time.
        coordinator.send(new TimeRangeEvent(DataEntry.LogEntry.create(1, controller.getPhysicalDevice(), controller),
                1000L, 1, LocalTime.of(18, 0), LocalTime.of(6, 30)));

        PeldevikControllerSettings stored = controllers.tryGet(controller.getLogicalId()).get();
        assertEquals(1, stored.getLoadPortControlType());
        assertEquals(LocalTime.of(18, 0), stored.getTimerOnTime());
        assertEquals(LocalTime.of(6, 30), stored.getTimerOffTime());
    }

    @Test
    public void aControllerRecordFromTheServerGivesItsSettings() {
        // These attribute ids are expected to pass through unchanged as rated voltage, battery
        // type, capacity and load mode.
        SessionConfig settings = settingsOf(Map.of("battery_rated_voltage_code", 1, "battery_type", 2,
                "battery_capacity", 100000, "load_controlling_modes", 3));

        assertEquals(List.of(1, 2, 100000, 3), List.of(settings.getBatteryVoltage(), settings.getBatteryType(),
                settings.getBatteryCapacity(), settings.getLoadMode()));
    }

    @Test
    public void aControllerWhoseVoltagesFitNoSystemVoltageKeepsThemUnscaled() {
        // Rated voltage code 0 (auto) with an under-voltage warning at 9.6 V.
        SessionConfig settings = settingsOf(Map.of("battery_rated_voltage_code", 0,
                "under_voltage_warning", 9600, "equalization_voltage", 14400));

        // 9600 fits no system voltage, so the multiplier is expected to be 1 and the warning
        // voltage to stay 9600 as given.
        assertEquals(1, settings.getBatteryVoltageMultiplier());
        assertEquals(9600, settings.getControllerProfile().getUnderVoltageWarningIndicatorOnVoltage());
    }

    @Test
    public void aControllerChangeFromTheServerGivesItsSettings() {
        PeldevikController controller = controller();
        PeldevikAttributes record = new PeldevikAttributes();
        record.accept(new AttributeWriter(Map.of("battery_rated_voltage_code", 1, "battery_type", 2,
                "battery_capacity", 100000, "load_controlling_modes", 3)));

        // The new record is merged onto an empty previous one. load_controlling_modes 3 is
        // expected to come out as control type 1, and battery_type 2 as the gel profile.
        gatewayStoringSettings(controller).mergePeldevik(controller.getPhysicalDevice(), record, new PeldevikAttributes());

        assertEquals(1, stored[0].getLoadPortControlType());
        assertEquals("profile-id-gel", stored[0].getControllerProfileId());
    }

    @Test
    public void aTwentyFourVoltControllerRecordFromTheServerKeepsItsVoltages() {
        PeldevikController controller = controller();
        PeldevikAttributes record = new PeldevikAttributes();
        record.accept(new AttributeWriter(Map.of("battery_rated_voltage_code", 2, "battery_type", 1,
                "low_voltage_disconnect", 22200)));

        gatewayStoringSettings(controller).updatePeldevik(controller.getPhysicalDevice(), record);

        // The stored cut-off is scaled by the system multiplier, so the product must restore
        // 22200; with a multiplier of 2, for example, 11100 would have to be stored.
        assertEquals(22200, stored[0].getCutOffVoltage() * stored[0].getSystemVoltageMultiplier());
    }

    private static PeldevikController controller() {
        return PeldevikController.builder().identifier("c1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("00:11:22:33:44:55")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build();
    }

    /** A gateway whose controller store finds the controller and keeps the last settings in stored. */
    private RealtimeDataGateway gatewayStoringSettings(PeldevikController controller) {
        // storeSettings keeps its second argument in stored. findControllerByIdentifier returns
        // the controller and saveProfile returns a fixed id; every other call gets null.
        ControllerStore controllers = Fakes.proxy(ControllerStore.class, (name, args) -> {
            if (name.equals("storeSettings")) {
                stored[0] = (PeldevikControllerSettings) args[1];
            }
            return name.equals("findControllerByIdentifier") ? Optional.of(controller)
                    : name.equals("saveProfile") ? "saved-profile" : null;
        });
        // Every collaborator but the device repository and the controller store is null, so the
        // update and merge paths these tests take must not reach them.
        return new RealtimeDataGateway(Fakes.proxy(DeviceRepository.class, null), null, controllers, null, null, null,
                null, null, null, null);
    }

    /**
     * The record is filled first and only then visited by the handler, whose settings are built
     * from what the record holds at that point.
     */
    private static SessionConfig settingsOf(Map<String, Object> values) {
        PeldevikAttributes record = new PeldevikAttributes();
        record.accept(new AttributeWriter(values));
        SettingsMessageHandler handler = new SettingsMessageHandler();
        record.accept(handler);
        return handler.getDeviceSettings();
    }
}
