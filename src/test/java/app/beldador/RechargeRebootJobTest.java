package app.beldador;

import static org.junit.Assert.assertEquals;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import app.battery2.BatteryDevice;
import app.device.mapping.BatteryFormatter;
import app.ui.base.MainThreadExecutor;
import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Fakes;
import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * The recharge-reboot presenter on a SmartLi BMS known to the running app, built from the app's
 * graph as the wizard builds it: past the explanations it lowers the BMS's under-voltage, and
 * closing the wizard restores it.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRebootJobTest {

    @After
    public void forgetDevices() {
        // Clears the devices this test registered, so the next test starts with none.
        KnownDevices.forgetAll();
    }

    @Test
    public void underVoltageIsLoweredOnTheBmsAndRestoredOnClose() {
        MainApplication app = KnownDevices.app();
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:31", "smartLi-30001");
        String id = KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0).getLogicalId();
        // orElseThrow fails the test at once if the state machine's profile lacks the battery.
        BatteryDevice battery = (BatteryDevice) app.getStateMachine().findDeviceInProfile(id).orElseThrow();
        BeldaDorPresenter wizard = new BeldaDorPresenter(app.getRetryPolicy(), app.getCommandDispatcher(),
                app.getStatusMonitor(), app.getNotificationHelper(), new BatteryFormatter(app), battery,
                MainThreadExecutor.mainThread());
        BeldaDorView screen = Fakes.proxy(BeldaDorView.class, null);
        wizard.attachView(screen);
        wizard.attachNavigator(Fakes.proxy(BeldaDorNavigator.class, null));

        // Two back presses move the wizard past its explanation steps to the job that writes the
        // BMS.
        wizard.onBackPressed();
        wizard.onBackPressed();
        // The register starts at 2800; waiting for any change first keeps the assertion below from
        // racing the write.
        Looping.until(() -> bms.registers[0x26] != 2800);
        assertEquals(2700, bms.registers[0x26]);
        // Detaching the view is what closes the wizard here; the register must come back to 2800.
        wizard.detachView(screen);
        Looping.until(() -> bms.registers[0x26] == 2800);
    }
}
