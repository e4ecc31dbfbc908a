/*
 * Builds a LicenseManager from a fake battery store and session registry, an alert that records
 * its calls, real preferences and a Retrofit licence API aimed at a local ServerStub, then takes
 * it through one outage and one retry. setUp must start the server and point the app at it before
 * building the API, because the base URL is read from a system property. tearDown stops the
 * manager and whichever server is current, then clears both URL properties. Checks run through a
 * Runnable::run executor, so each result can be asserted as soon as start or check returns.
 */
package licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.errors.ClientErrorException;
import api.errors.ErrorMapper;
import api.errors.NetworkException;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.connection.SessionRegistry;

import com.gallarex.btbattery.network.ContentTypeInterceptor;
import com.gallarex.btbattery.network.LicenseApi;
import com.gallarex.btbattery.services.PreferencesSettings;
import com.gallarex.btbattery.stubs.server.ServerStub;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import testsupport.Fakes;

/**
 * The per-battery licence check of SmartBat batteries against the licence server stand-in, which
 * refuses every device: no licence is ever stored, so the battery stays unlicensed; only a network
 * failure raises the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    private ServerStub server;
    /**
     * Each show and cancel call on the alert, in order, so tests can assert both the calls and
     * their sequence.
     */
    private final List<String> alert = new ArrayList<>();
    /**
     * Captured when the manager calls addListener on the fake registry, so the test can raise a
     * session-created event itself.
     */
    private SessionRegistry.RegistryListener sessionListener;
    private PreferencesSettings licences;
    private BatteryDevice smartBat;
    private LicenseManager manager;

    /**
     * The host address ends in the id and the device identifier comes from the id's hash, e.g.
     * "01" gives AA:BB:CC:DD:EE:01.
     */
    private static BatteryDevice battery(String id, String name, PhysicalDeviceType type) {
        PhysicalDevice host = BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.of(id.hashCode()))
                .deviceAddress("AA:BB:CC:DD:EE:" + id)
                .name(name)
                .type(type)
                .build();
        return BatteryDevice.builder().identifier(id).host(host).build();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which the test reads back later with port().
        server = new ServerStub(0);
        server.start();
        server.pointAppAtThis();
        LicenseApi api = new Retrofit.Builder()
                .baseUrl(System.getProperty("btbattery.license.url"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(new ContentTypeInterceptor()).build())
                .build()
                .create(LicenseApi.class);
        smartBat = battery("01", "SmartBat-A1234", PhysicalDeviceType.ValbeVex);
        // Only smartBat is asserted on; the list also holds a ValbeVex without the SmartBat name
        // and a SmartBat-named SmartLiBms.
        List<BatteryDevice> batteries = Arrays.asList(smartBat,
                battery("02", "Battery", PhysicalDeviceType.ValbeVex),
                battery("03", "SmartBat-A1235", PhysicalDeviceType.SmartLiBms));
        BatteryStore store = Fakes.proxy(BatteryStore.class, (name, args) -> name.equals("listDevices") ? batteries : null);
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("addListener")) {
                sessionListener = (SessionRegistry.RegistryListener) args[0];
            }
            return null;
        });
        LicenseAlert licenceAlert = new LicenseAlert() {
            @Override
            public void show() {
                alert.add("show");
            }

            @Override
            public void cancel() {
                alert.add("cancel");
            }
        };
        licences = new PreferencesSettings(RuntimeEnvironment.getApplication());
        // Runnable::run runs the manager's work on the calling thread, which the assertions right
        // after start and check depend on.
        manager = new LicenseManager(store, sessions, licenceAlert, licences, api, new ErrorMapper(), Runnable::run);
    }

    @After
    public void tearDown() {
        manager.stop();
        server.stop();
        System.clearProperty("btbattery.api.url");
        System.clearProperty("btbattery.license.url");
    }

    @Test
    public void unreachableLicenceServerRaisesTheAlertUntilARetryReachesIt() throws Exception {
        // Kept so the restarted server listens where the API's base URL already points.
        int port = server.port();
        server.stop();
        manager.start();

        assertTrue(manager.getLastError(smartBat).get() instanceof NetworkException);
        // Starting the manager first cancels the alert, then shows it once the check fails on the
        // network.
        assertEquals(Arrays.asList("cancel", "show"), alert);
        alert.clear();
        // A new session does not withdraw the alert while the network failure stands.
        sessionListener.onCreated(smartBat);
        assertEquals(Arrays.asList(), alert);

        // The retry reaches the licence server again, which refuses: no network failure is left.
        server = new ServerStub(port);
        server.start();
        manager.check(smartBat);
        assertTrue(manager.getLastError(smartBat).get() instanceof ClientErrorException);
        // With the failure now a client error, the alert is only cancelled and not shown again,
        // while the battery still needs a licence check.
        assertEquals(Arrays.asList("cancel"), alert);
        assertTrue(manager.needsLicenseCheck(smartBat.getPhysicalDevice()));
    }
}
