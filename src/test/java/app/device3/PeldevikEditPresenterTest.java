/*
 * Runs the Peldevik group presenter on a Robolectric app with a real database. Two controllers are
 * stored first, and their logical ids become the presenter's chosen list. A proxied view records
 * what the presenter shows. After the view is attached and a name is submitted through
 * onDeviceSelected, the store must hold exactly one group with that name and exactly those
 * members, and the first list shown must have two items.
 */
package app.device3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikGroup;
import app.reflect.DeviceState;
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
 * Controller groups: the create-group screen makes a new group of the chosen Peldevik
 * controllers under the name given and shows the controllers now in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PeldevikEditPresenterTest {

    /**
     * Builds a controller on a Bluetooth Peldevik host at the given address and stores it with
     * default settings through withSettings. It returns what withSettings gives back, so callers
     * read the logical id from the stored controller rather than from the one they built.
     */
    private static PeldevikController storedController(ControllerStore controllers, String address) {
        return controllers.withSettings(PeldevikController.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build());
    }

    @Test
    public void aGroupIsMadeOfTheChosenControllers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get() blocks until database set-up finishes, so the repository made on the next line
        // works on a ready database.
        holder.initializeAsync(null).get();
        ControllerStore controllers = holder.createMultiplexedRepository();
        // The chosen ids are kept in address order; they are sorted again before being compared
        // with the group's members.
        List<String> chosen = Arrays.asList(storedController(controllers, "00:11:22:33:44:01").getLogicalId(),
                storedController(controllers, "00:11:22:33:44:02").getLogicalId());
        // Gets the second argument of every showBatteryItems call, in call order; only the first
        // call is checked at the end.
        List<Collection> shown = new ArrayList<>();
        // Every view method, showBatteryItems included, returns null to the presenter.
        BatteryScanView view = Fakes.proxy(BatteryScanView.class, (name, args) -> {
            if (name.equals("showBatteryItems")) {
                shown.add((Collection) args[1]);
            }
            return null;
        });
        // DeviceState is a proxy with no handler, so the presenter's calls on it only get the
        // proxy's default answers.
        PeldevikEditPresenter presenter = new PeldevikEditPresenter(controllers, Fakes.proxy(DeviceState.class, null), chosen);
        presenter.setRouter(Fakes.proxy(PermissionsView.class, null));

        presenter.attachView(view);
        // The test expects this call to create the group, and the group must carry exactly this
        // name.
        presenter.onDeviceSelected("Workshop");

        List<PeldevikGroup> groups = new ArrayList<>(controllers.listEntries());
        assertEquals(1, groups.size());
        assertEquals("Workshop", groups.get(0).getName());
        // Members are mapped to logical ids and sorted, so the check holds whatever order the
        // group returns them in.
        List<String> members = ((Collection<PeldevikController>) groups.get(0).getMoonrays()).stream()
                .map(PeldevikController::getLogicalId).sorted().collect(Collectors.toList());
        assertEquals(chosen.stream().sorted().collect(Collectors.toList()), members);
        // The earliest showBatteryItems call must carry a collection of two items, one per chosen
        // controller.
        assertEquals(2, shown.get(0).size());
    }
}
