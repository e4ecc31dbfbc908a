/*
 * Starts a PeldevikMonitor over a fake controller store whose id and status listeners it captures.
 * The notifier records each call as a line of text, and the device scope has no primary device and
 * a change stream that stays silent. Tests then fire id and status events by hand and compare the
 * recorded lines. Whether a controller still exists depends on the store's findNamedKey lookup in
 * the controllers map, so removing an entry makes the controller vanish for the monitor.
 */
package peldevik;

import static org.junit.Assert.assertEquals;

import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.braromex.FaultCode;
import app.braromex.PeldevikController;
import app.connection.SessionRegistry;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;

import testsupport.Fakes;

/**
 * The "updated profile" notice of charge controllers: posted once for a controller the store
 * reports, by controller type, withdrawn when the user opens the controller's settings, and not
 * posted again by a later status change until it was withdrawn. The scope stream sends nothing on
 * subscribe, as the settings' change stream does.
 */
public class PeldevikMonitorTest {

    /**
     * Backs the fake store: findNamedKey looks a controller up by id, and listAllKeys returns a
     * copy of the values.
     */
    private final Map<String, PeldevikController> controllers = new HashMap<>();
    private final List<String> notices = new ArrayList<>();
    private final PublishProcessor<Object> scopeChanges = PublishProcessor.create();
    private ControllerService.IdListener added;
    private ControllerService.StatusListener updated;
    private PeldevikMonitor monitor;

    /**
     * The controller's name is its id, and its address ends in 0 plus the id's length, so "c1"
     * gives AA:BB:CC:DD:EE:02 and "boost" gives AA:BB:CC:DD:EE:05.
     */
    private void controller(String id, PhysicalDeviceType type) {
        controllers.put(id, PeldevikController.builder()
                .identifier(id)
                .host(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(id.hashCode()))
                        .deviceAddress("AA:BB:CC:DD:EE:0" + id.length())
                        .name(id)
                        .type(type)
                        .build())
                .build());
    }

    @Before
    public void setUp() {
        controller("c1", PhysicalDeviceType.Peldevik);
        controller("boost", PhysicalDeviceType.PeldevikBoost);
        ControllerStore store = Fakes.proxy(ControllerStore.class, (name, args) -> {
            switch (name) {
                case "addIdListener":
                    // Kept so the test can report a controller id as the store would.
                    added = (ControllerService.IdListener) args[0];
                    return null;
                case "addStatusListener":
                    updated = (ControllerService.StatusListener) args[0];
                    return null;
                case "findNamedKey":
                    // Wrapped in Optional, so a controller removed from the map is reported as
                    // absent.
                    return Optional.ofNullable(controllers.get((String) args[0]));
                case "listAllKeys":
                    return new ArrayList<>(controllers.values());
                default:
                    return null;
            }
        });
        // The listener's names: onControllerRemoved and onSuggestionCleared post the notice (for
        // Peldevik and PeldevikBoost), onControllerAdded withdraws it.
        PeldevikListener notifier = new PeldevikListener() {
            @Override
            public void onControllerAdded(String id) {
                notices.add("withdraw " + id);
            }

            @Override
            public void onSuggestionRemoved(String id) {
                notices.add("suggestion removed " + id);
            }

            @Override
            public void onControllerRemoved(String id) {
                notices.add("post " + id);
            }

            @Override
            public void onSuggestionUpdated(String id, FaultCode status) {
                notices.add("suggestion " + id);
            }

            @Override
            public void onSuggestionCleared(String id) {
                notices.add("post boost " + id);
            }
        };
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return Optional.empty();
            }
            // scopeChanges is a PublishProcessor, which emits nothing until the test pushes a
            // value, so the monitor gets no scope change when it subscribes.
            return name.equals("getSubject") ? scopeChanges : null;
        });
        monitor = new PeldevikMonitor(store, Fakes.proxy(DeviceStore.class, null), scope, notifier,
                Fakes.proxy(SessionRegistry.class, null));
        // listAllKeys already holds both controllers at this point, yet the first assertion shows
        // that starting posts nothing.
        monitor.start();
    }

    @Test
    public void reportedControllerGetsOneNoticeUntilItsSettingsAreOpened() {
        // Controllers the store has not reported are not noticed.
        assertEquals(Collections.emptyList(), notices);

        // The status change for c1 that follows its report adds no second notice.
        added.onId("c1");
        added.onId("boost");
        updated.onStatusChanged("c1");
        assertEquals(Arrays.asList("post c1", "post boost boost"), notices);

        notices.clear();
        // onControllerDeleted withdraws the notice, and a later status change does not post it
        // again.
        monitor.onControllerDeleted("c1");
        updated.onStatusChanged("c1");
        assertEquals(Collections.singletonList("withdraw c1"), notices);
    }

    @Test
    public void controllerGoneFromTheStoreLosesItsNotice() {
        added.onId("c1");
        notices.clear();

        // Without the map entry findNamedKey returns empty, so the next status change withdraws
        // the notice.
        controllers.remove("c1");
        updated.onStatusChanged("c1");

        assertEquals(Collections.singletonList("withdraw c1"), notices);
    }
}
