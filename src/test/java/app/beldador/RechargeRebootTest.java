/*
 * Drives the recharge-reboot presenter with proxy collaborators that answer by method name, a
 * controllable Rx clock and a same-thread executor. It records every value the controller is asked
 * to write and every step the view renders. A lowest cell of 250 against an under-voltage of 3000
 * must leave the BMS untouched and send the wizard back to its first explanation.
 */
package app.beldador;

import static testsupport.Fakes.proxy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.TimeUnit;

import app.battery2.BatteryDevice;
import app.battery4.StatsSource;
import app.bluetooth.DeviceComponentFactory;
import app.connection.SessionRegistry;
import app.device.mapping.BatteryFormatter;
import app.device4.ProfileStore;
import app.thermal.ExtendedDeviceCallback;
import bms.ble.BatteryController;
import com.gallarex.btbattery.services.AlarmNotifier;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recharge-reboot wizard's rule for a lowest cell too low to go under: nothing is written and
 * the wizard goes back to its start (the job itself, on the running app: RechargeRebootJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRebootTest {

    /**
     * Stands in for Rx's computation scheduler, so delayed work there runs only when the test
     * advances it.
     */
    private final TestScheduler time = new TestScheduler();
    /**
     * Every argument the presenter passes to the controller's readCell, in call order.
     */
    private final List<Integer> underVoltagesWritten = new ArrayList<>();
    private final List<String> savedOriginal = new ArrayList<>();
    /**
     * Each step the screen renders, in order; the last one is where the wizard stands.
     */
    private final List<BeldaDorStep> steps = new ArrayList<>();

    @Before
    public void controlTime() {
        // Every request for the computation scheduler now returns the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
    }

    @After
    public void releaseTime() {
        // Restores Rx's default schedulers so later tests get real time.
        RxJavaPlugins.reset();
    }

    @Test
    public void tooLowTargetWritesNothingAndGoesBackToTheStart() {
        // readConfig answers 250 as the lowest cell and readHistory answers 3000 as the current
        // under-voltage.
        BeldaDorPresenter wizard = wizard(250, 3000);
        Screen screen = new Screen();
        wizard.attachView(screen);

        wizard.onBackPressed();
        wizard.onBackPressed();
        // Two seconds of test time let any delayed step of the job run before the checks.
        time.advanceTimeBy(2, TimeUnit.SECONDS);

        assertEquals(List.of(), underVoltagesWritten);
        assertEquals(BeldaDorStep.Explanation0, steps.get(steps.size() - 1));
        wizard.detachView(screen);
        // Closing the wizard afterwards writes nothing either.
        assertEquals(List.of(), underVoltagesWritten);
    }

    private BeldaDorPresenter wizard(int lowestCell, int underVoltage) {
        // Controller proxy: readStatus never completes, readCell records its first argument and
        // succeeds, and any other method answers null.
        BatteryController bms = proxy(BatteryController.class, (name, args) -> {
            switch (name) {
                case "readConfig":
                    return Single.just(lowestCell);
                case "readHistory":
                    return Single.just(underVoltage);
                case "readStatus":
                    return Completable.never();
                case "readCell":
                    underVoltagesWritten.add((Integer) args[0]);
                    return Completable.complete();
                default:
                    return null;
            }
        });
        // The session registry's getConfig hands out this factory, whose createBondMonitor hands
        // out the controller above.
        DeviceComponentFactory factory = proxy(DeviceComponentFactory.class,
                (name, args) -> name.equals("createBondMonitor") ? bms : null);
        // A reading whose getOptionalCode is 40 for any device; the profile store's openStream
        // returns it.
        StatsSource stats = proxy(StatsSource.class,
                (name, args) -> name.equals("getOptionalCode") ? OptionalInt.of(40) : null);
        // Runnable::run as the executor runs the presenter's posted work on the calling thread, so
        // results land before the test's next statement.
        return new BeldaDorPresenter(
                proxy(ProfileStore.class, (name, args) -> name.equals("openStream") ? stats : null),
                proxy(SessionRegistry.class, (name, args) -> name.equals("getConfig") ? factory : null),
                proxy(AlarmNotifier.class, null),
                proxy(ExtendedDeviceCallback.class, (name, args) -> {
                    if (name.equals("setPosition")) {
                        savedOriginal.add("saved " + args[1]);
                    } else if (name.equals("removeDevice")) {
                        savedOriginal.add("removed");
                    }
                    return null;
                }),
                new BatteryFormatter(RuntimeEnvironment.getApplication()),
                battery(),
                Runnable::run);
    }

    private static BatteryDevice battery() {
        // A host with no identifier that reports itself as a SmartLi BMS.
        PhysicalDevice host = new PhysicalDevice() {
            @Override
            public DeviceIdentifier identifier() {
                return null;
            }

            @Override
            public PhysicalDeviceType type() {
                return PhysicalDeviceType.SmartLiBms;
            }

            @Override
            public String deviceAddress() {
                return "00:11:22:33:44:88";
            }

            @Override
            public String getName() {
                return "SmartLi-2";
            }
        };
        return BatteryDevice.builder().identifier("battery-2").host(host).build();
    }

    /**
     * Only render is recorded; messages, errors and progress calls are dropped.
     */
    private final class Screen implements BeldaDorView {
        @Override
        public void render(BeldaDorViewState state) {
            steps.add(state.getStep());
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void showError(Throwable throwable) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    }
}
