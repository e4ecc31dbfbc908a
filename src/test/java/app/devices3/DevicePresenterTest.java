package app.devices3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import app.battery.wizard.ResourceFormatter;
import app.bluetooth.BluetoothScanner;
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

/**
 * Discovery: a device found by the scan and tapped is stored and gets a session; once the session
 * connects, the screen is told the device is added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicePresenterTest {

    private final List<String> shown = new ArrayList<>();
    private final List<DiscoveredDeviceEntity> listed = new ArrayList<>();
    private final List<PhysicalDevice> sessions = new ArrayList<>();
    private SessionCallbacks sessionCallbacks;
    private VoltmeterListener session;
    private DeviceRepository devices;
    private DeviceManager deviceManager;
    private DevicePresenter presenter;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        devices = holder.createDeviceRepository();
        session = Fakes.proxy(VoltmeterListener.class, (name, args) -> {
            if (name.equals("setListener")) {
                sessionCallbacks = (SessionCallbacks) args[0];
            }
            return name.equals("getAddress") ? "AA:BB:CC:DD:EE:21" : null;
        });
        DeviceFeatureFactory sessionFactory = Fakes.proxy(DeviceFeatureFactory.class, (name, args) -> {
            sessions.add((PhysicalDevice) args[0]);
            return session;
        });
        deviceManager = new DeviceManager(sessionFactory,
                new DeviceRegistryAdapter(devices, holder.createControllerRepository()),
                Fakes.proxy(DeviceConnectionCallbacks.class, null));
        presenter = new DevicePresenter(
                Fakes.proxy(BluetoothScanner.class, null), null, null,
                Fakes.proxy(StateMachine.class, null), deviceManager,
                Fakes.proxy(DeviceSyncService.class, null), Fakes.proxy(SessionRegistry.class, null),
                Fakes.proxy(HubScanner.class, null), Fakes.proxy(MutableDeviceState.class, null),
                Fakes.proxy(Timer.class, null), Fakes.proxy(IntListener.class, null),
                Fakes.proxy(LicenseChecker.class, null), Fakes.proxy(ProfileRepository.class, null),
                holder.createRealtimeRepository(), Fakes.proxy(FeatureFlags.class, null),
                Schedulers.trampoline(), context.getResources(), null);
        presenter.restoreState(Fakes.proxy(DiscoveryPresenter.class, (name, args) -> {
            shown.add(name);
            if (name.equals("bindRouter")) {
                listed.clear();
                listed.addAll(((ViewState) args[0]).getDevices());
            }
            return null;
        }), null);
    }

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

        presenter.onDeviceRemoved(listed.get(0));

        assertEquals(1, sessions.size());
        List<PhysicalDevice> stored = new ArrayList<>(devices.getAll());
        assertEquals(1, stored.size());
        assertEquals("AA:BB:CC:DD:EE:21", stored.get(0).deviceAddress());
        assertTrue(listed.get(0).isConnecting());
        assertTrue(!shown.contains("connectDevice"));

        sessionCallbacks.onConnected(session);

        assertTrue(shown.contains("connectDevice"));
        assertTrue(deviceManager.isPinned(stored.get(0)));
    }
}
