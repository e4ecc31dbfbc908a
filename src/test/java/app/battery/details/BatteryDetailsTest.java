/*
 * Drives a BatteryDetailsPresenter built entirely from interface proxies: each proxy handler
 * receives the called method's name and arguments, and the fields of the test instance hold the
 * fakes' state. The Screen view records which show-calls arrive and in what order, and it keeps
 * the last view state it was given. Each test attaches a Screen, prods the presenter and then
 * checks those records. The removed flag is read by the battery store fake on every lookup, so
 * flipping it mid-test changes what the presenter sees from then on.
 */
package app.battery.details;

import static testsupport.Fakes.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.battery.ConnectionState;
import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.bluetooth.DeviceComponentFactory;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.device4.ProfileStore;
import app.fenvivio.BatteryEntity;
import app.hub.HubDevice;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import app.reflect.SignalStrength;
import bms.ble.BatteryController;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import io.reactivex.Completable;
import remote.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The battery details presenter's rules: a refused limits command shows as a failure; only a SmartLi
 * BMS gets a command controller; a removed battery keeps its last state on unrelated events (the job
 * itself: SmartLiJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryDetailsTest {

    /**
     * Argument arrays of each writeLimits call on the controller fake, in call order.
     */
    private final List<Object[]> limitsWritten = new ArrayList<>();
    /**
     * Names of the Screen's loading, failure, success and finished calls, in the order they
     * arrive.
     */
    private final List<String> shown = new ArrayList<>();
    private BatteryViewState lastState;
    /**
     * While true, the store fake answers findDeviceInProfile with null instead of the battery.
     */
    private boolean removed;

    @Test
    public void failedLimitsCommandIsShownAsFailure() {
        BatteryDetailsPresenter presenter = presenter(battery(PhysicalDeviceType.SmartLiBms),
                Completable.error(new IllegalStateException("refused")));

        presenter.attachView(new Screen());
        presenter.sendCommand();

        // The error Completable from the controller fake yields a failure between loading and
        // finished, and no success.
        assertEquals(List.of("loading", "failure", "finished"), shown);
    }

    @Test
    public void otherBatteriesGetNoCommandController() {
        // A ValbeVex host, unlike the SmartLiBms one in the test above, must leave debug sending
        // disallowed.
        BatteryDetailsPresenter presenter = presenter(battery(PhysicalDeviceType.ValbeVex), Completable.complete());

        presenter.attachView(new Screen());

        assertFalse(lastState.isDebugSendAllowed());
    }

    @Test
    public void removedBatteryKeepsItsStateOnUnrelatedEvents() {
        BatteryDetailsPresenter presenter = presenter(battery(PhysicalDeviceType.ValbeVex), Completable.complete());
        presenter.attachView(new Screen());
        // Kept before the battery disappears, so the later equality check shows that neither event
        // produced a different state.
        BatteryViewState shownBefore = lastState;
        removed = true;

        // A hub whose device answers only deviceAddress, with an address that differs from the
        // battery host's one ending in 77, and with no member devices.
        presenter.onEntryAdded(HubDevice.builder().device(proxy(PhysicalDevice.class,
                (name, args) -> name.equals("deviceAddress") ? "00:11:22:33:44:88" : null)).devices(List.of()).build());
        presenter.onStateChanged(10);

        assertEquals(shownBefore, lastState);
    }

    private BatteryDetailsPresenter presenter(BatteryDevice battery, Completable limitsResult) {
        // Every method but writeLimits returns null; writeLimits records its arguments and returns
        // the Completable chosen by the test.
        BatteryController controller = proxy(BatteryController.class, (name, args) -> {
            if (name.equals("writeLimits")) {
                limitsWritten.add(args);
                return limitsResult;
            }
            return null;
        });
        // The controller is reached in two hops: the session registry's getConfig returns this
        // factory, and the factory's createBondMonitor returns the controller.
        DeviceComponentFactory factory = proxy(DeviceComponentFactory.class,
                (name, args) -> name.equals("createBondMonitor") ? controller : null);
        // Only the battery store, session registry, converter and device state fakes answer
        // anything specific. The device state fake returns true for isEnabled and false for every
        // other method name, and the converter turns each device into the fixed entity below.
        return new BatteryDetailsPresenter(
                proxy(BatteryStore.class, (name, args) ->
                        name.equals("findDeviceInProfile") && !removed ? Optional.of(battery) : null),
                proxy(DeviceStore.class, null),
                proxy(SessionRegistry.class, (name, args) -> name.equals("getConfig") ? factory : null),
                proxy(DataStore.class, null),
                proxy(ProfileStore.class, null),
                proxy(StateMachine.class, null),
                (Converter) device -> entity((BatteryDevice) device),
                proxy(DeviceState.class, (name, args) -> name.equals("isEnabled")),
                "battery-1",
                RuntimeEnvironment.getApplication().getResources());
    }

    private static BatteryEntity entity(BatteryDevice device) {
        // Fixed display data; only the unique id follows the device, which ties the entity to the
        // battery the store returns.
        return BatteryEntity.builder()
                .setUniqueId(device.getLogicalId())
                .setName("SmartLi-1")
                .setSignalStrength(SignalStrength.HighSignal)
                .setConnectivityStatus(ConnectionState.ConnectedToBle)
                .setHubSignalStrength(SignalStrength.NoSignal)
                .setHubConnectivityStatus(ConnectionState.AwaitingBle)
                .build();
    }

    private static BatteryDevice battery(PhysicalDeviceType type) {
        // Host that takes only its type from the test's parameter; its identifier is null and its
        // address ends in 77.
        PhysicalDevice host = new PhysicalDevice() {
            @Override
            public DeviceIdentifier identifier() {
                return null;
            }

            @Override
            public PhysicalDeviceType type() {
                return type;
            }

            @Override
            public String deviceAddress() {
                return "00:11:22:33:44:77";
            }

            @Override
            public String getName() {
                return "SmartLi-1";
            }
        };
        return BatteryDevice.builder().identifier("battery-1").host(host).build();
    }

    /**
     * View fake: only the calls the tests check are recorded, and the rest do nothing.
     */
    private final class Screen implements BatteryDetailsView {
        @Override
        public void showLoading() {
            shown.add("loading");
        }

        @Override
        public void showBatteryDetails(BatteryViewState state) {
            lastState = state;
        }

        @Override
        public void showFailure() {
            shown.add("failure");
        }

        @Override
        public void showSuccess() {
            shown.add("success");
        }

        @Override
        public void showFinished() {
            shown.add("finished");
        }

        @Override
        public void showBatteryInfo(String identifier, String friendlyName) {
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void showError(Throwable throwable) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    }
}
