/*
 * Exercises the device list in two ways. Three tests start the full app with MainScreen and add
 * devices through KnownDevices. They then work the RecyclerView cards, the bottom action bar, the
 * dialogs and the drawer, waiting with Looping.until after each step. The @After hook forgets
 * every added device between tests. The last test builds DevicesPresenter directly on a stored
 * battery group, with a view proxy that records each rendered state and converters that turn cards
 * into plain strings, so the list's order can be compared as text.
 */
package app.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.wizard.ResourceFormatter;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.ProfileBatteryStore;
import app.braromex.PeldevikGroup;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.reflect.DeviceState;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncListener;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Fakes;
import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The device list (home): a battery group shows as one card and a battery outside any group as
 * its own card, the voltmeters after them; a battery can then be added to the group. In the
 * running app, a controller group's card selected beside a controller in no group offers that
 * controller for the group, and a switch tapped on a smart switcher's card switches that output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DevicesPresenterTest {

    /**
     * Stores a ValbeVex battery at the given address and returns the object updateDevice gives
     * back, whose logical id the test uses.
     */
    private static BatteryDevice storedBattery(ProfileBatteryStore batteries, String address) {
        return batteries.updateDevice(BatteryDevice.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("SmartBat").type(PhysicalDeviceType.ValbeVex).build())
                .build());
    }

    /**
     * Runs after each test; forgetAll clears the devices that KnownDevices.add registered, so they
     * do not carry over into the next test's list.
     */
    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    @Test
    public void aControllerGroupBesideALoneControllerOffersItForTheGroup() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        // Two Peldevik controllers in no group, at addresses ending 16:01 and 16:02, so the list
        // waits for two cards.
        for (int i = 1; i <= 2; i++) {
            KnownDevices.add(new PeldevikStandIn("C0:00:00:00:16:0" + i, "Peldevik", false), PhysicalDeviceType.Peldevik);
        }
        Looping.until(() -> list.getChildCount() == 2);
        // A long click on the first card and a plain click on the second select both. Each
        // always-true wait lets queued work run before the next step.
        card(list, 0).performLongClick();
        Looping.until(() -> true);
        card(list, 1).performClick();
        Looping.until(() -> true);
        BottomNavigationView actions = screen.activity.get().findViewById(R.id.bottomNav);
        // With both cards selected, the batch action leads to the group chooser.
        actions.setSelectedItemId(R.id.action_batch);
        // The group chooser's None goes on to a new group.
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.chooseGroupForPeldevikDialogFragment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // After None is chosen, the create dialog asks for the new group's name.
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.createPeldevikGroupDialogFragment);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editText)).setText("Roof");
        // android.R.id.button1 is the dialog's positive button; pressing it makes the group Roof
        // from the two selected controllers.
        create.findViewById(android.R.id.button1).performClick();
        // A third controller in no group. The list is back to two cards: the group's card and this
        // controller's.
        KnownDevices.add(new PeldevikStandIn("C0:00:00:00:16:03", "Peldevik", false), PhysicalDeviceType.Peldevik);
        Looping.until(() -> list.getChildCount() == 2);

        // The group card sits at position 0 and is long-clicked with the lone controller beside
        // it, which makes the add-controller action visible.
        card(list, 0).performLongClick();
        Looping.until(() -> true);
        assertTrue(actions.getMenu().findItem(R.id.action_peldevik_group).isVisible());
        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The add-controller action leads to a chooser of controllers for the group.
        actions.setSelectedItemId(R.id.action_peldevik_group);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.choosePeldevikForGroupDialogFragment);
        // The one offered is picked: its card leaves the page, which stays open, and the group counts it.
        ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first offered entry is clicked, and its view is passed along with position 0.
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        // The adapter's count is read here, not the child count, since the picked card has to
        // leave the list while the page stays.
        Looping.until(() -> list.getAdapter().getItemCount() == 1);
        // The group from the notification registry then counts all three controllers through
        // getMoonrays.
        assertEquals(3, ((PeldevikGroup) screen.app.getNotificationRegistry().listEntries().iterator().next()).getMoonrays().size());
    }

    @Test
    public void aSwitchTappedOnASwitchersCardTurnsItsOutputOn() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        // A smart switcher whose outputs array the test reads directly.
        SwitcherStandIn switcher = new SwitcherStandIn("C0:00:00:00:16:11", "SmartSwitcher");
        KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher);
        Looping.until(() -> list.getChildCount() == 1);

        // The tap on the first card's switch1 is checked at the switcher itself: the wait passes
        // once its output 0 is on.
        list.getChildAt(0).findViewById(R.id.switch1).performClick();
        Looping.until(() -> switcher.outputs[0]);

        // The card shows the output the switcher now reports.
        Looping.until(() -> ((CompoundButton) list.getChildAt(0).findViewById(R.id.switch1)).isChecked());
        // Output 1 stays off, so only the tapped switch's output changed.
        assertFalse(switcher.outputs[1]);
    }

    @Test
    public void aProfilePickedInTheDrawerShowsItsTitleAndCardSize() {
        MainScreen screen = MainScreen.start();
        // updateProfile saves a new profile named Boat and returns it with its id; that id is then
        // used as the drawer item's id.
        ProfileSummary boat = screen.app.getSyncManager().updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 1));
        Menu drawer = ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu();
        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The profile id is narrowed to int to serve as the menu item id.
        drawer.performIdentifierAction((int) boat.getProfileId().getIId(), 0);

        Looping.until(() -> "Boat".contentEquals(screen.activity.get().getTitle()));
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        // The midi cards lie two in a row (the home page's default cards lie one in a row).
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    /**
     * Clicks go to the card view inside the row at the given position, not to the row itself.
     */
    private static View card(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.cardView);
    }

    @Test
    public void aGroupAndALoneBatteryShowAsTwoCards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get() waits for the database setup before the battery store is created.
        holder.initializeAsync(null).get();
        ProfileBatteryStore batteries = holder.createBatteryRepository();
        // first and second go into the group. lone stays out and also hosts the voltmeter that the
        // profile store proxy returns.
        BatteryDevice first = storedBattery(batteries, "00:11:22:33:44:01");
        BatteryDevice second = storedBattery(batteries, "00:11:22:33:44:02");
        BatteryDevice lone = storedBattery(batteries, "00:11:22:33:44:03");
        FenviVio group = batteries.getDefaultGroup();
        group.setName("Boat");
        batteries.updateGroup(group);
        for (BatteryDevice member : Arrays.asList(first, second)) {
            batteries.renameGroup(member.getLogicalId(), group.getIdentifier());
        }
        // Groups render as "group " plus their name and batteries as "battery " plus their logical
        // id; the voltmeter lambda renders every voltmeter as "voltmeter".
        Converter groupCard = in -> "group " + ((FenviVio) in).getName();
        Converter batteryCard = in -> "battery " + ((BatteryDevice) in).getLogicalId();
        List<DevicesViewState> rendered = new ArrayList<>();
        // Keeps the state of each render call; the last one kept is the list checked below.
        DeviceEditView view = Fakes.proxy(DeviceEditView.class, (name, args) -> {
            if (name.equals("render")) {
                rendered.add((DevicesViewState) args[0]);
            }
            return null;
        });
        // Most collaborators are plain proxies or null. batteries goes in as two of the arguments,
        // and the voltmeter ProfileStore proxy answers getProfiles with one voltmeter on lone's
        // physical device.
        DevicesPresenter presenter = new DevicesPresenter(Fakes.proxy(DeviceState.class, null),
                Fakes.proxy(device.store.DeviceStore.class, null),
                null, Fakes.proxy(device.registry.DeviceRegistry.class, null), Fakes.proxy(SessionRegistry.class, null), null, in -> in, in -> in, null, null, null,
                context.getResources(), Fakes.proxy(DeviceSyncListener.class, null), null, null, Fakes.proxy(licensing.LicenseChecker.class, null), batteries, batteries, null,
                Fakes.proxy(app.braromex.ControllerStore.class, null), Fakes.proxy(app.devices5.DeviceLookup.class, null),
                Fakes.proxy(app.voltmeter3.ProfileStore.class,
                        (name, args) -> name.equals("getProfiles") ? Collections.singletonList(app.voltmeter3.VoltmeterDevice.builder().identifier("voltmeter-1").host(lone.getPhysicalDevice()).build()) : null),
                Fakes.proxy(ProfileRepository.class, null),
                Fakes.proxy(devices.model.DeviceStore.class, null), Fakes.proxy(app.device4.ProfileStore.class, null), Fakes.proxy(app.codec.DeviceLink.class, null),
                Fakes.proxy(device.events.DeviceEventSource.class, null), null, null, batteryCard, groupCard,
                in -> in, (in, history) -> "voltmeter", in -> in,
                Fakes.proxy(PermissionsWatcher.class, null));

        // attachView is the only presenter call, so the rendered state comes from it alone.
        presenter.attachView(view);

        DevicesViewState state = rendered.get(rendered.size() - 1);
        // The group card comes first, then the battery outside any group, then the voltmeter;
        // first and second get no cards of their own.
        assertEquals(Arrays.asList("group Boat", "battery " + lone.getLogicalId(), "voltmeter"), state.getDevices());
        // With a group and a battery outside it, the state allows adding a battery to the group.
        assertTrue(state.isAllowAddBatteryToGroup());
    }
}
