/*
 * Builds a DetailMapper around proxies that answer only the calls the mapping needs, converts one
 * controller whose host type each test picks, and checks which card class comes out and its state.
 * The ControllerService proxy answers findValue with that type. The ControllerStore proxy answers
 * tryGet with default-built settings. The DataStore proxy answers findRecordId with an empty id.
 * These handlers give null for every other method name. The DeviceManager built here is handed to
 * the mapper and gets Runnable::run as its last argument, so any task it is given runs on the
 * calling thread.
 */
package app.device.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.ConnectionState;
import app.bluetooth.hubs.HubScanner;
import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.ProfileWriter;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.device.sync.DeviceManager;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDeviceType;
import polling.PollTrigger;
import remote.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Optional;
import java.util.OptionalLong;

import testsupport.Fakes;

/**
 * The controller card of the device list: DetailMapper opens the controller's status at the
 * device manager and builds the card from it. A Peldevik gets the card with the load port, a
 * Peldevik Boost the one with the fault list, both unconnected before any reading came in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DetailMapperTest {

    /**
     * Both tests share these fakes and differ only in the type, which reaches the mapper two ways:
     * through the host device's type and through the findValue answer.
     */
    private VisitableDevice cardFor(PhysicalDeviceType type) {
        Context context = RuntimeEnvironment.getApplication();
        ControllerService known = Fakes.proxy(ControllerService.class,
                (name, args) -> name.equals("findValue") ? Optional.of(type) : null);
        // Runnable::run runs each task it is handed at once, on the same thread, so the card needs
        // no looping before it is read.
        DeviceManager manager = new DeviceManager(Fakes.proxy(SessionRegistry.class, null), known,
                Fakes.proxy(ProfileWriter.class, null), Fakes.proxy(PollTrigger.class, null),
                Fakes.proxy(Session.class, null), Fakes.proxy(Timer.class, null), Runnable::run);
        ControllerStore controllers = Fakes.proxy(ControllerStore.class,
                (name, args) -> name.equals("tryGet") ? Optional.of(PeldevikControllerSettings.newBuilder().build()) : null);
        // An empty OptionalLong means no record id is found for the controller.
        DataStore hub = Fakes.proxy(DataStore.class,
                (name, args) -> name.equals("findRecordId") ? OptionalLong.empty() : null);
        DetailMapper mapper = new DetailMapper(controllers, Fakes.proxy(DeviceRepository.class, null), hub, manager,
                Fakes.proxy(HubScanner.class, null), Fakes.proxy(DeviceState.class, null),
                Fakes.proxy(Timer.class, null), Fakes.proxy(Session.class, null),
                Fakes.proxy(StateMachine.class, null), new BatteryFormatter(context), context.getResources());
        // The identifier set here is what the first test expects back as the card's label.
        PeldevikController controller = PeldevikController.builder()
                .identifier("controller-1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(7L))
                        .deviceAddress("00:11:22:33:44:55").name("Peldevik").type(type).build())
                .build();
        // convert returns a general type, so the result is cast to VisitableDevice; each test then
        // narrows it to the card class it expects.
        return (VisitableDevice) mapper.convert(controller);
    }

    @Test
    public void aPeldevikGetsTheLoadPortCard() {
        VisitableDevice card = cardFor(PhysicalDeviceType.Peldevik);

        // instanceof is asserted before the cast, so a wrong card class fails as an assertion and
        // not as a ClassCastException.
        assertTrue(card instanceof PeldevikEntity);
        PeldevikEntity entity = (PeldevikEntity) card;
        assertEquals("controller-1", entity.getLabel());
        assertTrue(entity.isLoadPortAllowed());
        // No energy message is sent in this test, so the card reports NoConnection.
        assertEquals(ConnectionState.NoConnection, entity.getDeviceEntity().getConnectivityStatus());
    }

    @Test
    public void aBoostGetsTheFaultListCard() {
        VisitableDevice card = cardFor(PhysicalDeviceType.PeldevikBoost);

        assertTrue(card instanceof PeldevikBoostEntity);
        // A fresh Boost card starts with an empty error list.
        assertTrue(((PeldevikBoostEntity) card).getErrors().isEmpty());
    }
}
