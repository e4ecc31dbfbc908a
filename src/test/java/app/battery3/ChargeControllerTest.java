/*
 * Feeds millivolt readings to a ChargeController driven by a MutableClock, so behaviour that
 * depends on time is reached by advancing the clock rather than waiting. The first two tests only
 * call updateLevel and read getPercent. The tests that call setCharging(true) also call reset
 * after readings before checking the percent.
 */
package app.battery3;

import static org.junit.Assert.assertEquals;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A voltmeter's state of charge: straight from the curve, or in smart mode delayed upwards and
 * pinned by high voltages.
 */
public class ChargeControllerTest {

    private final MutableClock clock = new MutableClock();

    @Test
    public void percentFollowsTheCurveOfTheBatteryType() {
        ChargeController controller = new ChargeController(clock, 0, 1);

        // With the constructor's configuration, 12300 mV reads 50%, 12650 mV reads 90% and 11700
        // mV reads 0%.
        controller.updateLevel(12300);
        assertEquals(50, controller.getPercent());

        controller.updateLevel(12650);
        assertEquals(90, controller.getPercent());

        controller.updateLevel(11700);
        assertEquals(0, controller.getPercent());

        // After updateConfig(3, 1), the same 50% needs 13150 mV.
        controller.updateConfig(3, 1);
        controller.updateLevel(13150);
        assertEquals(50, controller.getPercent());
    }

    @Test
    public void settingsChangedBeforeTheFirstSampleTakeEffect() {
        ChargeController controller = new ChargeController(clock, 0, 1);

        controller.updateConfig(3, 1);
        controller.updateLevel(13150);
        assertEquals(50, controller.getPercent());
    }

    @Test
    public void smartModeRaisesThePercentOneStepAfterFifteenMinutes() {
        ChargeController controller = new ChargeController(clock, 0, 1);
        controller.setCharging(true);

        controller.updateLevel(12300);
        controller.reset();
        assertEquals(50, controller.getPercent());

        clock.advance(TimeUnit.MINUTES.toMillis(1));
        // One minute after the first reading the percent holds at 50, although 12650 mV gave 90 in
        // the first test.
        controller.updateLevel(12650);
        assertEquals(50, controller.getPercent());

        // Fifteen minutes and one millisecond later it rises to 75, one step, not straight to 90.
        clock.advance(TimeUnit.MINUTES.toMillis(15) + 1);
        controller.updateLevel(12650);
        assertEquals(75, controller.getPercent());
    }

    @Test
    public void voltageAboveTheLockHeldForTheCheckWindowPinsNinetyPercent() {
        ChargeController controller = new ChargeController(clock, 0, 1);
        controller.setCharging(true);
        controller.updateLevel(12300);
        controller.reset();

        // Six samples at 14100 mV, 30 s apart, reach 180 s and leave the percent at 50.
        for (int second = 30; second <= 180; second += 30) {
            clock.advance(TimeUnit.SECONDS.toMillis(30));
            controller.updateLevel(14100);
            controller.reset();
        }
        assertEquals(50, controller.getPercent());

        // The seventh sample, at 210 s, pins 90%.
        clock.advance(TimeUnit.SECONDS.toMillis(30));
        controller.updateLevel(14100);
        controller.reset();
        assertEquals(90, controller.getPercent());
    }

    /**
     * Clock whose time moves only through advance; withZone returns the same instance.
     */
    private static final class MutableClock extends Clock {
        private long millis = 1_700_000_000_000L;

        void advance(long delta) {
            millis += delta;
        }

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return Instant.ofEpochMilli(millis);
        }
    }
}
