package app.battery.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.ui.BeldaDorWizardActivity;
import com.gallarex.btbattery.ui.group_battery_details.BatteryDetailsFragment;

import java.time.Duration;
import java.util.List;

import device.HostedDevice;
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
 * A SmartLi BMS known to the running app: its session's readings reach the battery store and are
 * read again on each poll, with the remaining time to empty or to full; on its details page a BMS
 * that reports a cell under low temperature is offered the limits, which its banner writes to the
 * BMS, and one whose cell under-voltage protection is on is offered the recharge-reboot wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLiJobsTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    private final SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:11", "smartLi-12345");

    @Test
    public void readingsReachTheBatteryStoreAndEachPollReadsThemAgain() {
        MainApplication app = KnownDevices.app();
        String id = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0).getLogicalId();
        Looping.until(() -> app.getRetryPolicy().openStream(id).getVoltage() == 13280);

        bms.packMillivolts = 12900;
        bms.stateOfCharge = 64;
        KnownDevices.pollAlarm();
        Looping.until(() -> app.getRetryPolicy().openStream(id).getVoltage() == 12900);

        assertEquals(64, app.getRetryPolicy().openStream(id).getStateOfCharge().getAsInt());
        assertEquals(-2300, app.getRetryPolicy().openStream(id).getAmperage());
    }

    @Test
    public void remainingTimeIsToEmptyWhileDischargingAndToFullWhileCharging() {
        MainApplication app = KnownDevices.app();
        String id = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0).getLogicalId();
        Looping.until(() -> app.getRetryPolicy().openStream(id).getVoltage() == 13280);
        // 81 Ah left at 2.3 A: 2113 minutes to empty.
        assertEquals(2113, app.getRetryPolicy().openStream(id).getRemainingTime());

        bms.milliamps = 1900;
        KnownDevices.pollAlarm();
        Looping.until(() -> app.getRetryPolicy().openStream(id).getAmperage() == 1900);
        // 19 Ah missing of 100 Ah at 1.9 A: 600 minutes to full.
        assertEquals(600, app.getRetryPolicy().openStream(id).getRemainingTime());
    }

    @Test
    public void coldBatteryIsOfferedTheLimitsWhichItsBannerWritesToTheBms() {
        MainScreen screen = MainScreen.start();
        // Bit 5 of the protection word: a cell under low temperature.
        bms.protection = 1 << 5;
        HostedDevice battery = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0);
        Bundle args = new Bundle();
        args.putString("battery_id", battery.getLogicalId());
        BatteryDetailsFragment details = screen.open(R.id.batteryDetailsFragment, args);
        View banner = details.requireView().findViewById(R.id.listCardView);
        TextView title = details.requireView().findViewById(R.id.listTitleText);
        Looping.until(() -> banner.getVisibility() == View.VISIBLE
                && title.getText().toString().equals(screen.app.getString(R.string.low_battery_banner)));

        banner.performClick();
        // Once the BMS has taken the limits, the page tells which temperatures they keep.
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && screen.app.getString(R.string.temperature_title)
                .equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        // The four levels in kelvin, in tenths, as the BMS holds them.
        assertEquals(List.of(2431, 2481, 2381, 2431), List.of((int) bms.registers[0x1A], (int) bms.registers[0x1B],
                (int) bms.registers[0x1E], (int) bms.registers[0x1F]));
    }

    @Test
    public void cellUnderVoltageProtectionOffersTheRechargeRebootWizard() {
        MainScreen screen = MainScreen.start();
        bms.protection = 1 << 1;
        HostedDevice battery = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0);
        Bundle args = new Bundle();
        args.putString("battery_id", battery.getLogicalId());
        BatteryDetailsFragment details = screen.open(R.id.batteryDetailsFragment, args);
        View banner = details.requireView().findViewById(R.id.listCardView);
        Looping.until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(screen.app.getString(R.string.recharge_reboot_banner),
                ((TextView) details.requireView().findViewById(R.id.listTitleText)).getText().toString());

        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent wizard = shadowOf(screen.activity.get()).getNextStartedActivity();
        assertEquals(BeldaDorWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(battery.getLogicalId(), wizard.getStringExtra("battery_id"));
    }
}
