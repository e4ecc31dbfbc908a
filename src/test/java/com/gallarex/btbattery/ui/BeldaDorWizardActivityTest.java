package com.gallarex.btbattery.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import device.HostedDevice;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Recharge reboot: started for a connected SmartLi BMS, the user goes past the explanation and
 * starts; the BMS's under-voltage limit is lowered, and leaving the wizard writes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class BeldaDorWizardActivityTest {

    @Test
    public void underVoltageLimitIsLoweredAndPutBackOnLeaving() {
        MainScreen screen = MainScreen.start();
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:31", "smartLi-12331");
        HostedDevice battery = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0);
        Looping.until(() -> screen.app.getRetryPolicy().openStream(battery.getLogicalId()).getVoltage() == 13280);

        Intent start = new Intent(screen.app, BeldaDorWizardActivity.class).putExtra("battery_id", battery.getLogicalId());
        ActivityController<BeldaDorWizardActivity> wizard = Robolectric.buildActivity(BeldaDorWizardActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Button confirm = wizard.get().findViewById(R.id.confirmButton);
        // Past the explanation, then start.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm.performClick();
        Looping.until(() -> bms.registers[0x26] != 2800);
        assertTrue(bms.registers[0x26] < 2800);

        // Leaving through the up button and confirming puts the original limit back.
        wizard.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Looping.until(() -> bms.registers[0x26] == 2800);
    }
}
