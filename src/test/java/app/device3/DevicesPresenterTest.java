package app.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.ProfileBatteryStore;
import app.connection.SessionRegistry;
import app.convert.Converter;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * The device list (home): a battery group shows as one card and a battery outside any group as
 * its own card, the voltmeters after them; a battery can then be added to the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicesPresenterTest {

    private static BatteryDevice storedBattery(ProfileBatteryStore batteries, String address) {
        return batteries.updateDevice(BatteryDevice.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("SmartBat").type(PhysicalDeviceType.ValbeVex).build())
                .build());
    }

    @Test
    public void aGroupAndALoneBatteryShowAsTwoCards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        ProfileBatteryStore batteries = holder.createBatteryRepository();
        BatteryDevice first = storedBattery(batteries, "00:11:22:33:44:01");
        BatteryDevice second = storedBattery(batteries, "00:11:22:33:44:02");
        BatteryDevice lone = storedBattery(batteries, "00:11:22:33:44:03");
        FenviVio group = batteries.getDefaultGroup();
        group.setName("Boat");
        batteries.updateGroup(group);
        for (BatteryDevice member : Arrays.asList(first, second)) {
            batteries.renameGroup(member.getLogicalId(), group.getIdentifier());
        }
        Converter groupCard = in -> "group " + ((FenviVio) in).getName();
        Converter batteryCard = in -> "battery " + ((BatteryDevice) in).getLogicalId();
        List<DevicesViewState> rendered = new ArrayList<>();
        DeviceEditView view = Fakes.proxy(DeviceEditView.class, (name, args) -> {
            if (name.equals("render")) {
                rendered.add((DevicesViewState) args[0]);
            }
            return null;
        });
        DevicesPresenter presenter = new DevicesPresenter(null, Fakes.proxy(device.store.DeviceStore.class, null),
                null, null, Fakes.proxy(SessionRegistry.class, null), null, in -> in, in -> in, null, null, null,
                context.getResources(), null, null, null, null, batteries, batteries, null,
                Fakes.proxy(app.braromex.ControllerStore.class, null), Fakes.proxy(app.devices5.DeviceLookup.class, null),
                Fakes.proxy(app.voltmeter3.ProfileStore.class,
                        (name, args) -> name.equals("getProfiles") ? Collections.singletonList(null) : null), null,
                Fakes.proxy(devices.model.DeviceStore.class, null), null, null, null, null, null, batteryCard, groupCard,
                in -> in, (in, history) -> "voltmeter", in -> in,
                Fakes.proxy(PermissionsWatcher.class, null));

        presenter.attachView(view);

        DevicesViewState state = rendered.get(rendered.size() - 1);
        assertEquals(Arrays.asList("group Boat", "battery " + lone.getLogicalId(), "voltmeter"), state.getDevices());
        assertTrue(state.isAllowAddBatteryToGroup());
    }
}
