/*
 * Checks that a Multiplexer stored before DevicesPresenterImpl exists is shown as a hub when a
 * view is attached. The database is real, while the session registry, listener registry and
 * feature flags are proxies with no handler. The GroupMapper is built from the same battery and
 * controller stores that the presenter gets, over the reading and trend repositories. The view
 * fake keeps every HubsViewState shown to it, and only the last one is checked.
 */
package app.devices4;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryStore;
import app.braromex.ControllerService;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.device.DeviceRegistryAdapter;
import app.device.mapping.DeviceInfoMapper;
import app.device.mapping.GroupMapper;
import com.gallarex.btbattery.dao.DatabaseHolder;
import component.FeatureFlags;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * The hub list: a multiplexer met for the first time is stored as a hub, and the hub list shows
 * it under its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicesPresenterImplTest {

    @Test
    public void aNewMultiplexerIsListedAsAHub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        // copy stores the multiplexer through the registry adapter before the presenter is made,
        // so it is already in the database when the presenter first loads.
        new DeviceRegistryAdapter(holder.createDeviceRepository(), holder.createControllerRepository())
                .copy(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("00:11:22:33:44:55")
                        .name("Hub 1").type(PhysicalDeviceType.Multiplexer).build());
        BatteryStore batteries = holder.createBatteryRepository();
        // The same controllers instance goes to both the presenter and the DeviceInfoMapper below.
        ControllerService controllers = holder.createMultiplexedRepository();
        List<HubsViewState> shown = new ArrayList<>();
        // Gets the state passed to each showHubsState call, in order; every other view method
        // returns null.
        HubsView view = Fakes.proxy(HubsView.class, (name, args) -> {
            if (name.equals("showHubsState")) {
                shown.add((HubsViewState) args[0]);
            }
            return null;
        });
        DevicesPresenterImpl presenter = new DevicesPresenterImpl(holder.createControllerRepository(), batteries,
                controllers, Fakes.proxy(SessionRegistry.class, null), Fakes.proxy(ListenerRegistry.class, null),
                Fakes.proxy(FeatureFlags.class, null), new GroupMapper(new DeviceInfoMapper(batteries, controllers,
                        holder.createReadingRepository(), holder.createTrendRepository())));

        // No other presenter call follows, so the test relies on attachView alone to show the hub
        // state.
        presenter.attachView(view);

        // Only the last state shown is read, so any earlier states shown while data loads do not
        // affect the check.
        List hubs = shown.get(shown.size() - 1).getHubs();
        assertEquals(1, hubs.size());
        // The hub must show the name given to the stored device, "Hub 1".
        assertEquals("Hub 1", ((HubEntity) hubs.get(0)).getName());
    }
}
