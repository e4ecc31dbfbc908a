/*
 * Checks battery groups in two ways. Two tests start the whole app with MainScreen and store
 * batteries through updateDevice. They then open the group page with a group_id argument, press
 * its menu actions and wait with Looping.until until the store shows the change. The third test
 * builds BatteryScanPresenter directly on a fresh DatabaseHolder store. It uses a ReadyView proxy
 * as router and a FenviVioUpdateView proxy that records each showBatteriesInGroup call, then
 * checks the saved group and what was shown.
 */
package app.device3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryDevice;
import app.battery2.CircuitType;
import app.battery2.FenviVio;
import app.battery2.ProfileBatteryStore;
import app.reflect.MutableDeviceState;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.dao.DatabaseHolder;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Fakes;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Battery groups: the create-group screen makes a new group of the chosen batteries, saves it
 * under the name given, and shows the batteries now in it. In the running app, a battery chosen
 * from the group page's add-battery list joins the group, and the page's edit dialog renames the
 * group and sets its circuit type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BatteryScanPresenterTest {

    /**
     * Stores a ValbeVex battery at the given address and returns the object updateDevice gives
     * back. The tests use that object's logical id, not the empty identifier given to the builder.
     */
    private static BatteryDevice storedBattery(ProfileBatteryStore batteries, String address) {
        return batteries.updateDevice(BatteryDevice.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("SmartBat").type(PhysicalDeviceType.ValbeVex).build())
                .build());
    }

    @Test
    public void aBatteryChosenFromTheGroupPagesListJoinsTheGroup() {
        MainScreen screen = MainScreen.start();
        ProfileBatteryStore batteries = screen.app.getStateMachine();
        // member goes into the group below; lone stays out of it and is expected to join through
        // the add-battery list.
        BatteryDevice member = storedBattery(batteries, "00:11:22:33:45:01");
        BatteryDevice lone = storedBattery(batteries, "00:11:22:33:45:02");
        // The default group is named and saved. renameGroup is then called with the battery's
        // logical id and the group's identifier, which puts member in the group.
        FenviVio group = batteries.getDefaultGroup();
        group.setName("Boat");
        batteries.updateGroup(group);
        batteries.renameGroup(member.getLogicalId(), group.getIdentifier());
        Bundle args = new Bundle();
        args.putString("group_id", group.getIdentifier());
        // group_id tells the page which group to show.
        Fragment page = screen.open(R.id.groupDetailsFragment, args);

        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menu action leads through navigation to the chooser, so the test waits for that
        // destination before it takes the latest dialog.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_battery));
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.chooseBatteryForGroupDialogFragment);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the chooser's list is clicked; the wait below passes once lone is in
        // the group too.
        choice.getListView().performItemClick(null, 0, 0);

        // Both sides are sorted before they are compared, so the order in which the store lists
        // the batteries does not matter.
        Looping.until(() -> members(batteries).equals(List.of(member.getLogicalId(), lone.getLogicalId()).stream()
                .sorted().collect(Collectors.toList())));
    }

    @Test
    public void theGroupPagesEditDialogRenamesTheGroupAndSetsItsCircuit() {
        MainScreen screen = MainScreen.start();
        ProfileBatteryStore batteries = screen.app.getStateMachine();
        BatteryDevice member = storedBattery(batteries, "00:11:22:33:45:03");
        FenviVio group = batteries.getDefaultGroup();
        group.setName("Boat");
        // The circuit starts as Serial, so the Parallel that the dialog sets shows as a change.
        group.setCircuitType(CircuitType.Serial);
        batteries.updateGroup(group);
        batteries.renameGroup(member.getLogicalId(), group.getIdentifier());
        Bundle args = new Bundle();
        args.putString("group_id", group.getIdentifier());
        Fragment page = screen.open(R.id.groupDetailsFragment, args);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.updateGroupDialogFragment);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText)).setText("Cabin");
        ((RadioGroup) edit.findViewById(R.id.radioGroup)).check(R.id.firstOption);
        // The radio group's first option is checked before the positive button is pressed; the
        // store is expected to read it back as Parallel.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The new name is waited for first, and the circuit type is read only after that has
        // arrived.
        Looping.until(() -> "Cabin".equals(((FenviVio) batteries.listDeviceGroups().iterator().next()).getName()));
        assertEquals(CircuitType.Parallel, ((FenviVio) batteries.listDeviceGroups().iterator().next()).getCircuitType());
    }

    /**
     * Sorted logical ids of the batteries in the first group the store lists.
     */
    private static List<String> members(ProfileBatteryStore batteries) {
        FenviVio group = (FenviVio) batteries.listDeviceGroups().iterator().next();
        return ((Collection<BatteryDevice>) group.getBatteries()).stream().map(BatteryDevice::getLogicalId).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void aGroupIsMadeOfTheChosenBatteries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get() waits for the database setup to finish before the store is created from it.
        holder.initializeAsync(null).get();
        ProfileBatteryStore batteries = holder.createBatteryRepository();
        // Both stored batteries are chosen, so the new group should hold two.
        List<String> chosen = Arrays.asList(storedBattery(batteries, "00:11:22:33:44:01").getLogicalId(),
                storedBattery(batteries, "00:11:22:33:44:02").getLogicalId());
        List<Collection> shown = new ArrayList<>();
        // Keeps the second argument of each showBatteriesInGroup call, the collection of batteries
        // shown.
        FenviVioUpdateView view = Fakes.proxy(FenviVioUpdateView.class, (name, args) -> {
            if (name.equals("showBatteriesInGroup")) {
                shown.add((Collection) args[1]);
            }
            return null;
        });
        // The chosen ids are fixed at construction; updatePeldevikGroup later builds the group
        // from them.
        BatteryScanPresenter presenter = new BatteryScanPresenter(batteries, chosen, Fakes.proxy(MutableDeviceState.class, null));
        presenter.setRouter(Fakes.proxy(ReadyView.class, null));

        // The view is attached first, so the showBatteriesInGroup call during the update reaches
        // the recording proxy.
        presenter.attachView(view);
        presenter.updatePeldevikGroup("Boat", CircuitType.Serial, true);

        List<FenviVio> groups = new ArrayList<>(batteries.listDeviceGroups());
        // Exactly one group is listed afterwards, and it carries the given name.
        assertEquals(1, groups.size());
        FenviVio group = groups.get(0);
        assertEquals("Boat", group.getName());
        List<String> members = ((Collection<BatteryDevice>) batteries.listDevicesInGroup(group.getIdentifier())).stream()
                .map(BatteryDevice::getLogicalId).sorted().collect(Collectors.toList());
        assertEquals(chosen.stream().sorted().collect(Collectors.toList()), members);
        // A single showBatteriesInGroup call, with both chosen batteries.
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).size());
    }
}
