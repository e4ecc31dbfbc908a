/*
 * Builds a SwitcherDetailsPresenter for a controller with two outputs and logs into one shared
 * list what the fake per-output GATT handlers and the fake view receive. The assertions can then
 * check the exact order of command, progress, undo and message. The reply field decides what every
 * setEnabled call returns, so setting it to an error before a command drives the failure path. The
 * converter names output 1 "Pump" and output 2 "Lights", the names the confirmation prompts carry.
 */
package app.switcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.bluetooth.DeviceComponentFactory;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.devices5.DeviceLookup;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.profile.ProfileRepository;
import app.reflect.SignalStrength;
import app.battery.ConnectionState;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;
import device.store.DeviceStore;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.DataStore;

import testsupport.Fakes;

/**
 * The smart switcher screen's output commands: an on/off command goes to the chosen output with
 * progress shown meanwhile, a failure reaches the screen and the caller's undo, and outputs of a
 * switcher that wants confirmation are asked about first.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitcherDetailsPresenterTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Read each time a handler's setEnabled runs, not when the handler is made, so a change takes
     * effect for the next command.
     */
    private Completable reply = Completable.complete();

    private SwitcherDetailsPresenter presenter(boolean confirmationRequired) {
        List<Switcher> outputs = new ArrayList<>();
        // Indices start at 1 to match the output numbers the tests pass: index 2 reaches out-2.
        for (int index = 1; index <= 2; index++) {
            outputs.add(Switcher.builder().setIdentifier("out-" + index).setSwitcherIndex(index).build());
        }
        SwitcherController controller = SwitcherController.builder()
                .setIdentifier("sw1")
                .setHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(5)).deviceAddress("AA:BB:CC:DD:EE:05")
                        .name("Switcher").type(PhysicalDeviceType.SmartSwitcher).build())
                .setConfirmationRequiredForTriggering(confirmationRequired)
                .setSwitchers(outputs)
                .build();
        // Only createGattHandler is answered. Each handler it makes logs the output's logical id
        // and the requested state, such as "out-2 true", then returns the current reply.
        DeviceComponentFactory factory = Fakes.proxy(DeviceComponentFactory.class, (name, args) -> {
            if (!name.equals("createGattHandler")) {
                return null;
            }
            String output = ((Switcher) args[0]).getLogicalId();
            return Fakes.proxy(app.bluetooth.switcher.SwitcherController.class, (n, a) -> {
                if (n.equals("setEnabled")) {
                    events.add(output + " " + a[0]);
                    return reply;
                }
                return null;
            });
        });
        // getConfig hands back the factory above; every other registry call returns null.
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> name.equals("getConfig") ? factory : null);
        Converter entities = device -> SmartSwitcherDeviceEntity.builder().setUniqueId("sw1").setName("Switcher")
                .setSignalStrength(SignalStrength.HighSignal).setHubSignalStrength(SignalStrength.NoSignal)
                .setHubConnectivityStatus(ConnectionState.AwaitingBle)
                .setSwitcher1Name("Pump").setSwitcher2Name("Lights").build();
        Context context = RuntimeEnvironment.getApplication();
        SwitcherDetailsPresenter presenter = new SwitcherDetailsPresenter(sessions, Fakes.proxy(DeviceLookup.class, null),
                Fakes.proxy(DeviceStore.class, null), Fakes.proxy(DataStore.class, null), Fakes.proxy(ProfileRepository.class, null),
                Fakes.proxy(DeviceEventSource.class, null), entities, context, context.getResources(), controller);
        // Progress calls are logged by name alone, messages and confirmations with their first
        // argument.
        presenter.attachView(Fakes.proxy(SwitcherDetailsView.class, (name, args) -> {
            if (name.equals("showProgress") || name.equals("hideProgress")) {
                events.add(name);
            } else if (name.equals("showMessage") || name.equals("showConfirmation")) {
                events.add(name + " " + args[0]);
            }
            return null;
        }));
        // Drops whatever attachView logged so each test sees only its own calls.
        events.clear();
        return presenter;
    }

    @Test
    public void outputCommandShowsProgressAndAFailureReachesScreenAndCaller() {
        SwitcherDetailsPresenter presenter = presenter(false);
        // With no confirmation required the trigger may go ahead at once.
        assertTrue(presenter.confirmTrigger("On", 1, true));

        presenter.setSwitcherEnabled(true, 2, () -> events.add("undo"));
        // The output's command is logged before progress is shown, and progress is hidden once the
        // reply completes.
        assertEquals(Arrays.asList("out-2 true", "showProgress", "hideProgress"), events);

        events.clear();
        // The error's message is the text the screen is expected to show.
        reply = Completable.error(new IOException("no reply"));
        presenter.setSwitcherEnabled(false, 1, () -> events.add("undo"));
        // On failure the caller's undo runs before the message, and progress is still hidden last.
        assertEquals(Arrays.asList("out-1 false", "showProgress", "undo", "showMessage no reply", "hideProgress"), events);
    }

    @Test
    public void switcherWantingConfirmationAsksFirstNamingTheOutput() {
        SwitcherDetailsPresenter presenter = presenter(true);

        // Each prompt names the chosen output by its entity name, whatever the label or state:
        // index 1 gives Pump, index 2 Lights.
        assertFalse(presenter.confirmTrigger("On", 1, true));
        assertFalse(presenter.confirmTrigger("Off", 2, false));
        assertEquals(Arrays.asList("showConfirmation Pump", "showConfirmation Lights"), events);
    }
}
