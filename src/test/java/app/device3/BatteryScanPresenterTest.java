package app.device3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryDevice;
import app.battery2.CircuitType;
import app.battery2.FenviVio;
import app.battery2.ProfileBatteryStore;
import app.reflect.MutableDeviceState;
import com.gallarex.btbattery.dao.DatabaseHolder;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * Battery groups: the create-group screen makes a new group of the chosen batteries, saves it
 * under the name given, and shows the batteries now in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BatteryScanPresenterTest {

    private static BatteryDevice storedBattery(ProfileBatteryStore batteries, String address) {
        return batteries.updateDevice(BatteryDevice.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("SmartBat").type(PhysicalDeviceType.ValbeVex).build())
                .build());
    }

    @Test
    public void aGroupIsMadeOfTheChosenBatteries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        ProfileBatteryStore batteries = holder.createBatteryRepository();
        List<String> chosen = Arrays.asList(storedBattery(batteries, "00:11:22:33:44:01").getLogicalId(),
                storedBattery(batteries, "00:11:22:33:44:02").getLogicalId());
        List<Collection> shown = new ArrayList<>();
        FenviVioUpdateView view = Fakes.proxy(FenviVioUpdateView.class, (name, args) -> {
            if (name.equals("showBatteriesInGroup")) {
                shown.add((Collection) args[1]);
            }
            return null;
        });
        BatteryScanPresenter presenter = new BatteryScanPresenter(batteries, chosen, Fakes.proxy(MutableDeviceState.class, null));
        presenter.setRouter(Fakes.proxy(ReadyView.class, null));

        presenter.attachView(view);
        presenter.updatePeldevikGroup("Boat", CircuitType.Serial, true);

        List<FenviVio> groups = new ArrayList<>(batteries.listDeviceGroups());
        assertEquals(1, groups.size());
        FenviVio group = groups.get(0);
        assertEquals("Boat", group.getName());
        List<String> members = ((Collection<BatteryDevice>) batteries.listDevicesInGroup(group.getIdentifier())).stream()
                .map(BatteryDevice::getLogicalId).sorted().collect(Collectors.toList());
        assertEquals(chosen.stream().sorted().collect(Collectors.toList()), members);
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).size());
    }
}
