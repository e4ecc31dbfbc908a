/*
 * Runs the app with a SwitcherStandIn added as a SmartSwitcher, then checks the effects on the
 * switcher's fields and on the posted notifications. texts reads the notification texts, and
 * Looping.until waits for each asynchronous outcome. The preference-screen tests call
 * callChangeListener before storing a value, as a preference does when the user edits it, so the
 * screen's listener can accept or refuse the value. forgetDevices clears the known devices after
 * each test.
 */
package app.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;

import java.time.LocalTime;
import java.util.List;
import java.util.stream.Collectors;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.LegacyBatteryMapper;
import app.devices5.SwitcherController;
import app.switcher2.SwitcherDetailsPresenter;
import app.switcher2.SwitcherDetailsView;
import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Fakes;
import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * A smart switcher known to the running app: its status notification follows the outputs the poll
 * reads and its timed action has its notice, and the details presenter, built from the app's graph as the screen builds it, switches
 * an output and sets a timed action on the switcher; the password and the notification choice
 * made on its screen are kept, and turning the notification off withdraws the status notice; once
 * the screen's confirmation is turned on, an output is switched only after the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitcherJobsTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    /**
     * JUnit builds a new instance for each test, so each test starts with a newly made switcher.
     */
    private final SwitcherStandIn switcher = new SwitcherStandIn("C0:00:00:00:06:11", "SmartSwitcher");

    @Test
    public void statusNotificationFollowsThePolledOutputsAndTheTimedActionIsNoticed() {
        MainApplication app = KnownDevices.app();
        // Granted so the app may post notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Gives the first switch a timed action, which produces the second notice.
        switcher.actions[0][0] = 2;
        KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher);
        Looping.until(() -> texts(app).contains("Switch 1 off, switch 2 off"));

        switcher.outputs[1] = true;
        // pollAlarm runs the poll that reads the changed output.
        KnownDevices.pollAlarm();
        Looping.until(() -> texts(app).contains("Switch 1 off, switch 2 on"));
        // The timed action the switcher holds is noticed beside the status.
        assertTrue(texts(app).contains("Off at 6:30 AM on Unit 1"));
    }

    @Test
    public void removingTheSwitcherWithdrawsItsNotices() {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        switcher.actions[0][0] = 2;
        KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher);
        // Two notices: the status and the timed action.
        Looping.until(() -> texts(app).size() == 2);

        KnownDevices.forgetAll();

        // Both notices are gone by the time forgetAll returns, without any wait.
        assertEquals(List.of(), texts(app));
    }

    @Test
    public void detailsSwitchAnOutputAndSetATimedAction() {
        MainApplication app = KnownDevices.app();
        String id = KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher).get(0).getLogicalId();
        SwitcherController controller = (SwitcherController) app.getReadingStore().findSwitcherFor(id).orElseThrow();
        // The presenter is built from the app's stores and services, with its own
        // LegacyBatteryMapper and BatteryFormatter, for the stored controller.
        SwitcherDetailsPresenter presenter = new SwitcherDetailsPresenter(app.getCredentialStore(), app.getReadingStore(),
                app.getCacheManager(), app.getSensorRegistry(), app.getSyncManager(), app.getProfileRepository(),
                new LegacyBatteryMapper(app.getBatteryMonitor(), app.getSensorRegistry(), app.getProfileRepository(),
                        app.getDeviceMonitor(), app.getCrashReporter(), app.getEventBus(), app.getRealtimeSource(),
                        new BatteryFormatter(app), app.getResources()), app, app.getResources(), controller);
        // A view proxy takes the presenter's view calls.
        presenter.attachView(Fakes.proxy(SwitcherDetailsView.class, null));

        // Switch number 1 maps to outputs[0].
        presenter.setSwitcherEnabled(true, 1, () -> { });
        Looping.until(() -> switcher.outputs[0]);
        // Switch 2, action 1 maps to actionTimes[1][0], where 21:15 must arrive.
        presenter.setSwitcherTime(2, 1, 1, LocalTime.of(21, 15), () -> { });
        Looping.until(() -> switcher.actionTimes[1][0].equals(LocalTime.of(21, 15)));

        // The second switch's first action, in the switcher's code for the chosen mode.
        assertEquals(2, switcher.actions[1][0]);
    }

    @Test
    public void passwordAndNotificationChoiceMadeOnTheScreenAreKeptAndTheStatusNoticeGoes() {
        MainScreen screen = MainScreen.start();
        shadowOf(screen.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher).get(0).getLogicalId();
        Looping.until(() -> texts(screen.app).contains("Switch 1 off, switch 2 off"));

        Bundle args = new Bundle();
        args.putString("smart_switcher_id", id);
        PreferenceFragmentCompat details = screen.open(R.id.smartSwitcherDetailsFragment, args);
        EditTextPreference password = details.findPreference("pref_smart_switcher_details_device_password");
        // The text is set only if the screen's listener accepts it.
        if (password.callChangeListener("s3cret")) {
            password.setText("s3cret");
        }
        SwitchPreference notice = details.findPreference("pref_smart_switcher_details_show_notification");
        if (notice.callChangeListener(false)) {
            notice.setChecked(false);
        }
        // Turning the notice off withdraws the status notification; waiting until no notification
        // remains also gives the change time to be stored.
        Looping.until(() -> texts(screen.app).isEmpty());

        // Both choices are read back from the reading store, not from the screen.
        SwitcherController stored = (SwitcherController) screen.app.getReadingStore().findSwitcherFor(id).orElseThrow();
        assertEquals("s3cret", stored.getPassword());
        assertFalse(stored.isNotificationEnabled());
    }

    @Test
    public void outputIsSwitchedOnlyOnceConfirmedWhenTheScreenAsksFirst() {
        MainScreen screen = MainScreen.start();
        String id = KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher).get(0).getLogicalId();
        Bundle args = new Bundle();
        args.putString("smart_switcher_id", id);
        PreferenceFragmentCompat details = screen.open(R.id.smartSwitcherDetailsFragment, args);
        SwitchPreference confirm = details.findPreference("pref_smart_switcher_details_triggering_confirm");
        if (confirm.callChangeListener(true)) {
            confirm.setChecked(true);
        }

        SwitchPreference output = details.findPreference("pref_smart_switcher_switch1_on_off");
        // With confirmation on, the listener refuses the change and shows a dialog instead, so the
        // output stays off until the user confirms.
        assertFalse(output.callChangeListener(true));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(switcher.outputs[0]);
        // Confirming is what switches output 1 on.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The switch shows on once the switcher's answer is in, a link latency after the write.
        Looping.until(() -> switcher.outputs[0] && output.isChecked());
    }

    /**
     * Returns the text of every posted notification; String.valueOf turns a missing text into
     * "null".
     */
    private static List<String> texts(MainApplication app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))).collect(Collectors.toList());
    }
}
