package app.voltmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;
import com.gallarex.btbattery.ui.voltmeter_details.VoltmeterDetailsFragment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.voltmeter4.VoltmeterEnergyStats;
import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * A voltmeter known to the running app: each sample reaches the voltmeter store with its charge
 * percent and the hourly history, and its status notification shows the voltage (with the smart
 * charge estimate too, its icon following the charge); its details page (opened from its card,
 * which names its battery type and capacity) shows the voltage readably, its settings set the
 * charge curve's battery type and turn the status notification off, and its rename dialog names
 * the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class VoltmeterJobsTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    private final VoltmeterStandIn voltmeter = new VoltmeterStandIn("C0:00:00:00:04:11", "Battery Monitor");

    /**
     * The voltmeter samples until the app has taken one: a sample sent before the app subscribed
     * is lost, and none is in flight once the condition holds.
     */
    private void sampleUntil(BooleanSupplier taken) {
        Looping.until(() -> {
            if (taken.getAsBoolean()) {
                return true;
            }
            voltmeter.sample();
            return false;
        });
    }

    @Test
    public void samplesReachTheStoreTheHistoryAndTheStatusNotification() {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(voltmeter, PhysicalDeviceType.Voltmeter).get(0).getLogicalId();

        sampleUntil(() -> app.getDataCollector().getDevice(id).getLevel() == 12640);
        voltmeter.millivolts = 12300;
        voltmeter.sample();
        Looping.until(() -> titles(app).equals(List.of("Battery Monitor - 12.3 V")));

        // The charge percent follows the curve of the voltmeter's battery type.
        assertEquals(12300, app.getDataCollector().getDevice(id).getLevel());
        assertEquals(50, app.getDataCollector().getDevice(id).getPercentValue());
        // Both samples stand in the hour's row as their mean.
        assertEquals(List.of(12470L), hourly(app, id));
    }

    @Test
    public void renamedVoltmeterIsNotifiedUnderItsNewName() {
        MainScreen screen = MainScreen.start();
        shadowOf(screen.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(voltmeter, PhysicalDeviceType.Voltmeter).get(0).getLogicalId();
        sampleUntil(() -> titles(screen.app).equals(List.of("Battery Monitor - 12.6 V")));

        Bundle args = new Bundle();
        args.putString("voltmeter_id", id);
        screen.nav().navigate(R.id.updateVoltmeterDialogFragment, args);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("  House ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Looping.until(() -> titles(screen.app).equals(List.of("House - 12.6 V")));
    }

    @Test
    public void detailsOpenedFromTheCardShowTheVoltage() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        KnownDevices.add(voltmeter, PhysicalDeviceType.Voltmeter);
        voltmeter.millivolts = 12150;
        Looping.until(() -> list.getChildCount() == 1);
        // The card names the new voltmeter's battery type and capacity, the settings' defaults.
        View card = list.getChildAt(0);
        assertEquals("Lead acid, 100 Ah", ((TextView) card.findViewById(R.id.typeText)).getText() + ", "
                + ((TextView) card.findViewById(R.id.capacityText)).getText());
        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        Looping.until(() -> screen.shown() instanceof VoltmeterDetailsFragment);
        TextView voltage = screen.shown().requireView().findViewById(R.id.voltageText);

        sampleUntil(() -> voltage.getText().toString().equals("12.15 V"));
        // Drawn in a colour that can be read, not nearly transparent.
        assertTrue(Color.alpha(voltage.getCurrentTextColor()) >= 0xB0);
    }

    private static PreferenceFragmentCompat settings(MainScreen screen, String id) {
        Bundle args = new Bundle();
        args.putString("voltmeter_id", id);
        return screen.open(R.id.voltmeterSettingsFragment, args);
    }

    @Test
    public void settingsSetTheChargeCurveAndTurnTheStatusNotificationOff() {
        MainScreen screen = MainScreen.start();
        shadowOf(screen.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(voltmeter, PhysicalDeviceType.Voltmeter).get(0).getLogicalId();
        voltmeter.millivolts = 12300;
        sampleUntil(() -> titles(screen.app).equals(List.of("Battery Monitor - 12.3 V")));
        assertEquals(50, screen.app.getDataCollector().getDevice(id).getPercentValue());

        PreferenceFragmentCompat settings = settings(screen, id);
        ListPreference type = settings.findPreference("pref_voltmeter_settings_battery_type");
        // As the list dialog sets a choice.
        if (type.callChangeListener("Lithium")) {
            type.setValue("Lithium");
        }
        // The same 12.3 V is 10 % on the lithium curve.
        Looping.until(() -> screen.app.getDataCollector().getDevice(id).getPercentValue() == 10);
        assertEquals(3, screen.app.getReportGenerator().findProfileByName(id).get().getBatteryType());

        settings.findPreference("pref_voltmeter_settings_show_notification").performClick();
        Looping.until(() -> titles(screen.app).isEmpty());
        assertFalse(screen.app.getReportGenerator().findProfileByName(id).get().isNotificationEnabled());
    }

    @Test
    public void withSmartSocTheStatusNotificationKeepsTheVoltageAndItsIconFollowsTheCharge() {
        MainScreen screen = MainScreen.start();
        shadowOf(screen.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(voltmeter, PhysicalDeviceType.Voltmeter).get(0).getLogicalId();
        // Turned on before the first sample, whose arrival starts the estimate's checks.
        settings(screen, id).findPreference("pref_voltmeter_settings_enable_smart_soc_estimation").performClick();
        voltmeter.millivolts = 12300;

        // The estimate's first check takes 50 % from 12.3 V; it stays uncertain for its first run.
        sampleUntil(() -> screen.app.getDataCollector().getDevice(id).getPercentValue() == 50);
        Looping.until(() -> icons(screen.app).equals(List.of("icon_level2")));
        assertEquals(List.of("Battery Monitor - 12.3 V"), titles(screen.app));
    }

    private static List<String> icons(MainApplication app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> app.getResources().getResourceEntryName(n.getSmallIcon().getResId())).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<Long> hourly(MainApplication app, String id) {
        return ((List<VoltmeterEnergyStats>) app.getReportGenerator().findEnergyStatsRange(id, 0L)).stream()
                .map(VoltmeterEnergyStats::getVoltage).collect(Collectors.toList());
    }

    private static List<String> titles(MainApplication app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))).collect(Collectors.toList());
    }
}
