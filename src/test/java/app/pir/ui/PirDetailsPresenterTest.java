/*
 * Builds a presenter for "pir-1" on fakes that keep the listeners added to the presence registry
 * and the adapter state machine in sets. A mapper's voltage fields follow lowVoltage, and a view
 * records each PirDetails shown. The test attaches, fires presence changes, then detaches,
 * checking what was shown and that no listener is left.
 */
package app.pir.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battery.ConnectionState;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.devices2.DeviceRegistry;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.observers.StateMachine;
import app.reflect.SignalStrength;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import devices.model.ZalrevelPirDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.Test;

import remote.DataStore;

import testsupport.Fakes;

/**
 * The PIR details page: it is filled on attach, follows the PIR's presence (voltage alarm) while
 * attached, ignores other PIRs, and leaves no listener behind when detached.
 */
public class PirDetailsPresenterTest {

    /**
     * Listeners added through addListener and dropped through removeListener; it must be empty
     * after detach.
     */
    private final Set<Object> presenceListeners = new HashSet<>();
    private final Set<Object> adapterListeners = new HashSet<>();
    private final List<PirDetails> shown = new ArrayList<>();
    /**
     * Read on each mapper call, so setting it changes the next page shown.
     */
    private boolean lowVoltage;

    @Test
    public void pageFollowsThePirsPresenceWhileAttached() {
        // Friendly name "Porch" and host name "PIR" differ, so the card name and the device name
        // can be told apart.
        ZalrevelPirDevice pir = ZalrevelPirDevice.builder()
                .withIdentifier("pir-1")
                .withFriendlyName("Porch")
                .withHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(3)).deviceAddress("AA:BB:CC:DD:EE:03")
                        .name("PIR").type(PhysicalDeviceType.ZalrevelPir).build())
                .build();
        // Answers findDevice only for "pir-1"; every other call gets null.
        devices.model.DeviceRegistry store = Fakes.proxy(devices.model.DeviceRegistry.class,
                (name, args) -> name.equals("findDevice") && "pir-1".equals(args[0]) ? Optional.of(pir) : null);
        DeviceRegistry presence = Fakes.proxy(DeviceRegistry.class, (name, args) -> {
            if (name.equals("addListener")) {
                presenceListeners.add(args[0]);
            } else if (name.equals("removeListener")) {
                presenceListeners.remove(args[0]);
            }
            return null;
        });
        StateMachine adapter = Fakes.proxy(StateMachine.class, (name, args) -> {
            if (name.equals("addStateListener")) {
                adapterListeners.add(args[0]);
            } else if (name.equals("removeStateListener")) {
                adapterListeners.remove(args[0]);
            }
            return null;
        });
        // As the app's mapper does: the entity carries the PIR's names and its presence state.
        Converter mapper = device -> ZalrevelPirDeviceEntity.builder()
                .setUniqueId(((ZalrevelPirDevice) device).getLogicalId())
                .setName(((ZalrevelPirDevice) device).getPhysicalDevice().getName())
                .setFriendlyName(((ZalrevelPirDevice) device).getFriendlyName())
                .setSignalStrength(SignalStrength.HighSignal)
                .setConnectivityStatus(ConnectionState.ConnectedToBle)
                .setFormattedVoltage(lowVoltage ? "2.1 V" : "3.0 V")
                .setVoltageAlarming(lowVoltage)
                .build();
        PirDetailsPresenter presenter = new PirDetailsPresenter("pir-1", store, presence,
                Fakes.proxy(SessionRegistry.class, null), Fakes.proxy(DataStore.class, null), adapter, mapper);
        PirDetailsView view = Fakes.proxy(PirDetailsView.class, (name, args) -> {
            if (name.equals("showDetails")) {
                shown.add((PirDetails) args[0]);
            }
            return null;
        });

        presenter.attachView(view);
        // Attaching shows the page once: the card name is the friendly name and the device name is
        // the host's name.
        assertEquals("Porch", shown.get(0).getCardName());
        assertEquals("PIR", shown.get(0).getDeviceName());
        assertFalse(shown.get(0).isAlarming());

        lowVoltage = true;
        // Iterates over a copy, so a listener that adds or removes itself during the callback
        // cannot break the loop.
        for (Object listener : new ArrayList<>(presenceListeners)) {
            ((DeviceRegistry.Listener) listener).onStateChanged("pir-2");
            ((DeviceRegistry.Listener) listener).onStateChanged("pir-1");
        }
        // The pir-2 change adds nothing and the pir-1 change adds one page, for two in all.
        assertEquals(2, shown.size());
        assertTrue(shown.get(1).isAlarming());
        assertEquals("2.1 V", shown.get(1).getBatteryVoltageFormatted());

        presenter.detachView(view);
        // Detaching must remove every listener added on attach, from both the registry and the
        // adapter.
        assertTrue(presenceListeners.isEmpty());
        assertTrue(adapterListeners.isEmpty());
    }
}
