package app.fenvivio;

import static org.junit.Assert.assertEquals;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import java.util.List;

import app.battery2.CircuitType;
import app.battery2.FenviVio;
import app.device3.BatteryScanPresenter;
import app.device3.FenviVioUpdateView;
import app.device3.ReadyView;
import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Fakes;
import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * A battery group (FenviVio) of two SmartLi batteries known to the running app, made as the
 * create-group dialog makes it: its data is taken from its members' readings, by its circuit type.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryGroupJobTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    @Test
    public void serialGroupAddsUpItsMembersVoltages() {
        app.battery4.StatsSource data = group(CircuitType.Serial);

        // For a serial group the voltages add up: 13280 + 13000 = 26280. The state of charge must
        // read 81.
        assertEquals(13280 + 13000, data.getVoltage());
        assertEquals(81, data.getStateOfCharge().getAsInt());
    }

    @Test
    public void parallelGroupAddsUpItsMembersCurrentsAtTheirMeanVoltage() {
        app.battery4.StatsSource data = group(CircuitType.Parallel);

        // For a parallel group the voltage is the integer mean, (13280 + 13000) / 2 = 13140. The
        // current is written as -2300 taken twice, one per member, which gives -4600.
        assertEquals((13280 + 13000) / 2, data.getVoltage());
        assertEquals(-2300 * 2, data.getAmperage());
    }

    /** Two SmartLi batteries known to the app, made a group of the circuit type; the group's data. */
    private app.battery4.StatsSource group(CircuitType circuit) {
        MainApplication app = KnownDevices.app();
        SmartLiStandIn first = new SmartLiStandIn("C0:00:00:00:01:21", "smartLi-20001");
        SmartLiStandIn second = new SmartLiStandIn("C0:00:00:00:01:22", "smartLi-20002");
        // Only the second battery's pack voltage is set; the wait below expects the first to
        // report 13280.
        second.packMillivolts = 13000;
        String a = KnownDevices.add(first, PhysicalDeviceType.SmartLiBms).get(0).getLogicalId();
        String b = KnownDevices.add(second, PhysicalDeviceType.SmartLiBms).get(0).getLogicalId();
        // Blocks until both members' voltages have reached the app's streams, so the group is made
        // from live readings rather than empty ones.
        Looping.until(() -> app.getRetryPolicy().openStream(b).getVoltage() == 13000
                && app.getRetryPolicy().openStream(a).getVoltage() == 13280);

        // The group is made from the logical ids a and b, in that order.
        BatteryScanPresenter create = new BatteryScanPresenter(app.getStateMachine(), List.of(a, b), app.getAlarmScheduler());
        create.setRouter(Fakes.proxy(ReadyView.class, null));
        create.attachView(Fakes.proxy(FenviVioUpdateView.class, null));
        create.updatePeldevikGroup("Boat", circuit, false);
        // The first group the state machine lists is taken as the one just made.
        FenviVio group = (FenviVio) app.getStateMachine().listDeviceGroups().iterator().next();
        // The group's data is opened by its identifier, the same way a member's stream is.
        return app.getRetryPolicy().openChannel(group.getIdentifier());
    }
}
