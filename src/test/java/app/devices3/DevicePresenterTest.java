/*
 * Drives DevicePresenter with a real database and a real DeviceManager, while the scanner, view,
 * session and sync service are proxies the tests can script. setUp wires a session fake that
 * captures the SessionCallbacks passed to setListener, a session factory that records each device
 * it is asked for, and a view fake that logs every method name and copies the device list from
 * each bindRouter call. Tests then play out a scan, a tap on a listed entry and the session's
 * outcome by calling the presenter and the captured callbacks directly. A test that changes
 * serverDevices, serverData, syncSetting or the saved address calls detachView and then open
 * again, so a new presenter is built with those values.
 */
package app.devices3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import app.battery.wizard.ResourceFormatter;
import app.bluetooth.BluetoothScanner;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.DeviceFeatureFactory;
import app.bluetooth.SessionCallbacks;
import app.bluetooth.hubs.HubScanner;
import app.connection.DeviceManager;
import app.connection.SessionRegistry;
import app.device.DeviceRegistryAdapter;
import app.device.attributes.Timer;
import app.observers.StateMachine;
import app.profile.ProfileRepository;
import app.reflect.MutableDeviceState;
import app.reflect.SignalStrength;
import app.voltmeter2.VoltmeterListener;

import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.IntListener;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;

import component.FeatureFlags;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import licensing.LicenseChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

import app.device.attributes.Session;
import app.usecase.FetchDevicesUseCase;
import app.usecase.FetchFullDeviceDataUseCase;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.stubs.server.ServerStub;
import java.util.function.Function;
import javax.inject.Provider;
import testsupport.ServerApi;


/**
 * Discovery: a device found by the scan and tapped is stored and gets a session; once the session
 * connects, the screen is told the device is added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicePresenterTest {

    /**
     * Holds the name of every method called on the view fake, in call order; one test clears it so
     * that only later calls count.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Holds the entries from the most recent bindRouter call; each call replaces the list rather
     * than adding to it.
     */
    private final List<DiscoveredDeviceEntity> listed = new ArrayList<>();
    /**
     * Gets one device per call to the session factory, so its size is the number of sessions
     * requested.
     */
    private final List<PhysicalDevice> sessions = new ArrayList<>();
    /**
     * Stays null until setListener is called on the session fake; tests call onConnected or
     * onFailure on it to decide how the connection ends.
     */
    private SessionCallbacks sessionCallbacks;
    private VoltmeterListener session;
    private DeviceRepository devices;
    private DeviceManager deviceManager;
    private DevicePresenter presenter;
    private DiscoveryPresenter view;
    private DatabaseHolder holder;
    /**
     * By default a Timer proxy with no handler; one test replaces it before re-opening the
     * presenter.
     */
    private Timer syncSetting = Fakes.proxy(Timer.class, null);
    private MutableDeviceState settings = Fakes.proxy(MutableDeviceState.class, null);
    /**
     * Both providers stay null unless a test sets them before calling open, which passes them
     * straight to the presenter.
     */
    private Provider<FetchDevicesUseCase> serverDevices;
    private Provider<FetchFullDeviceDataUseCase> serverData;
    /**
     * Holds the second argument of each onTransfer call made on the realtime sync fake.
     */
    private final List<Object> transferred = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        devices = holder.createDeviceRepository();
        session = Fakes.proxy(VoltmeterListener.class, (name, args) -> {
            if (name.equals("setListener")) {
                sessionCallbacks = (SessionCallbacks) args[0];
            }
            // getAddress answers the address the tests tap, and every other session method returns
            // null.
            return name.equals("getAddress") ? "AA:BB:CC:DD:EE:21" : null;
        });
        // Every call on the factory counts as a session request: its first argument is recorded as
        // the device and the one shared session fake is returned.
        DeviceFeatureFactory sessionFactory = Fakes.proxy(DeviceFeatureFactory.class, (name, args) -> {
            sessions.add((PhysicalDevice) args[0]);
            return session;
        });
        // The DeviceManager is real and sits on the device and controller repositories, so storing
        // and pinning can be checked against the database.
        deviceManager = new DeviceManager(sessionFactory,
                new DeviceRegistryAdapter(devices, holder.createControllerRepository()),
                Fakes.proxy(DeviceConnectionCallbacks.class, null));
        view = Fakes.proxy(DiscoveryPresenter.class, (name, args) -> {
            shown.add(name);
            if (name.equals("bindRouter")) {
                listed.clear();
                listed.addAll(((ViewState) args[0]).getDevices());
            }
            return null;
        });
        // The default presenter has no saved hub address.
        open(null);
    }

    /**
     * The screen opens its presenter; savedAddress is the found hub address it may be given.
     */
    private void open(String savedAddress) {
        Context context = RuntimeEnvironment.getApplication();
        DeviceSyncService realtime = Fakes.proxy(DeviceSyncService.class, (name, args) -> {
            if (name.equals("onTransfer")) {
                transferred.add(args[1]);
            }
            return null;
        });
        // Schedulers.trampoline runs scheduled work on the calling thread, so a presenter call's
        // effects on the fakes and the database are in place when it returns.
        presenter = new DevicePresenter(
                Fakes.proxy(BluetoothScanner.class, null), serverDevices, serverData,
                Fakes.proxy(StateMachine.class, null), deviceManager,
                realtime, Fakes.proxy(SessionRegistry.class, null),
                Fakes.proxy(HubScanner.class, null), settings,
                syncSetting, Fakes.proxy(IntListener.class, null),
                Fakes.proxy(LicenseChecker.class, null), Fakes.proxy(ProfileRepository.class, null),
                holder.createRealtimeRepository(), Fakes.proxy(FeatureFlags.class, null),
                Schedulers.trampoline(), context.getResources(), savedAddress);
        // Hands the view to the presenter with no saved state; from here on the view's calls land
        // in shown and listed.
        presenter.restoreState(view, null);
    }

    /**
     * Wraps a Voltmeter at the given address as a strong-signal scan result stamped with the
     * current elapsed realtime, whose supplier always answers true.
     */
    private static BluetoothScanner.ScanResult found(String address) {
        PhysicalDevice voltmeter = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(address).name("Battery Monitor").type(PhysicalDeviceType.Voltmeter).build();
        return BluetoothScanner.ScanResult.create(voltmeter, SignalStrength.StrongSignal,
                SystemClock.elapsedRealtime(), () -> true);
    }

    @Test
    public void aTappedDeviceIsStoredAndAddedOnceItsSessionConnects() {
        presenter.onScanResult(null, found("AA:BB:CC:DD:EE:21"));
        assertEquals(1, listed.size());

        // Here onDeviceRemoved on the listed entry acts as the tap. It must store the device and
        // request exactly one session.
        presenter.onDeviceRemoved(listed.get(0));

        assertEquals(1, sessions.size());
        List<PhysicalDevice> stored = new ArrayList<>(devices.getAll());
        assertEquals(1, stored.size());
        assertEquals("AA:BB:CC:DD:EE:21", stored.get(0).deviceAddress());
        // The entry stays connecting, and connectDevice is not shown, until the session reports
        // back.
        assertTrue(listed.get(0).isConnecting());
        assertFalse(shown.contains("connectDevice"));

        // Plays the session connecting through the callbacks captured from setListener.
        sessionCallbacks.onConnected(session);

        assertTrue(shown.contains("connectDevice"));
        // Once connected, the stored device must be pinned in the DeviceManager.
        assertTrue(deviceManager.isPinned(stored.get(0)));
    }

    @Test
    public void aFailedConnectionEndsConnectingAndTellsTheScreenWhy() {
        presenter.onScanResult(null, found("AA:BB:CC:DD:EE:21"));
        presenter.onDeviceRemoved(listed.get(0));

        // Plays a Bluetooth-disabled failure for the tapped device's session.
        sessionCallbacks.onFailure(session, ConnectionFailure.BluetoothDisabled);

        assertTrue(shown.contains("showBluetoothOff"));
        assertFalse(listed.get(0).isConnecting());
        // A failed device must not stay pinned; the check uses the device that was handed to the
        // session factory.
        assertFalse(deviceManager.isPinned(sessions.get(0)));

        // A failure of a device that is no longer connecting is not reported again.
        shown.clear();
        // shown was cleared just before this call, so only view calls caused by this second
        // failure are checked.
        presenter.onEntryEvent(sessions.get(0), ConnectionFailure.Unauthorized);
        assertFalse(shown.contains("disconnectDevice"));
    }

    @Test
    public void theFoundHubAddressIsConnectedWhenTheScanFindsIt() {
        // The current presenter is detached before a new one is opened with a saved hub address.
        presenter.detachView(view);
        open("AA:BB:CC:DD:EE:21");

        // A scan result at any other address must not start a session.
        presenter.onScanResult(null, found("AA:BB:CC:DD:EE:20"));
        assertTrue(sessions.isEmpty());
        // A scan result at the saved address starts a session without any tap.
        presenter.onScanResult(null, found("AA:BB:CC:DD:EE:21"));

        assertEquals(1, sessions.size());
        assertEquals("AA:BB:CC:DD:EE:21", sessions.get(0).deviceAddress());
    }

    @Test
    public void aDeviceOfTheSignedInAccountIsListedAndAddedWithItsServerData() throws Exception {
        ServerStub server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        // The stub server is stopped in finally, so a failing assertion does not leave it running.
        server.start();
        try {
            DeviceApi api = new ServerApi(server).login("user@example.com", "secret").api;
            // Passes every error through unchanged to both use cases.
            Function<Throwable, Throwable> errors = t -> t;
            // Registers a device on the server under the signed-in account; blockingGet waits
            // until the stub has answered.
            api.createDevice(DeviceInfoRequest.builder().address("AA:BB:CC:DD:EE:22").type(6)
                    .name("Battery Monitor").build()).blockingGet();
            // A Session whose isOpen answers true, so the fetch use case sees a signed-in account.
            Session signedIn = Fakes.proxy(Session.class, (name, args) -> name.equals("isOpen") ? true : null);
            serverDevices = () -> new FetchDevicesUseCase(api, signedIn, errors, Schedulers.trampoline());
            serverData = () -> new FetchFullDeviceDataUseCase(api, errors, Schedulers.trampoline());
            // syncSetting now answers true to isRunning2, and the re-opened presenter gets this
            // timer.
            syncSetting = Fakes.proxy(Timer.class, (name, args) -> name.equals("isRunning2") ? true : null);
            presenter.detachView(view);
            open(null);

            // The entry comes from the server alone, with no scan, and must be marked as present
            // on the server.
            assertEquals(1, listed.size());
            assertTrue(listed.get(0).isPresentOnNetworkServer());
            presenter.onDeviceRemoved(listed.get(0));

            // The tap must pass one item to onTransfer, show connectDevice and store the device
            // under its server address.
            assertEquals(1, transferred.size());
            assertTrue(shown.contains("connectDevice"));
            assertEquals("AA:BB:CC:DD:EE:22", ((PhysicalDevice) new ArrayList<>(devices.getAll()).get(0)).deviceAddress());
        } finally {
            server.stop();
        }
    }
}
