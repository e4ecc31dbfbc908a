/*
 * Classifies battery voltage readings into a BatteryState. addSample stamps each reading with the
 * clock's time and appends it to the raw series. It then appends a 30-second moving average to a
 * second series, trims both series to 70 seconds before their newest entry, and runs evaluate.
 * evaluate checks, in order: an absolute over-charge ceiling, a margin above the curve's top
 * threshold for charging, a sustained deep low for over-discharging, and a falling average for
 * discharging; otherwise it settles on stand-by. Each change of state is logged.
 */
package app.battery3;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import app.voltmeter3.BatteryState;

import timber.log.Timber;

final class ChargeStateDetector {

    // Samples older than this, relative to the newest one, are dropped
    private static final long WINDOW_MS = TimeUnit.SECONDS.toMillis(70);

    /**
     * Raw samples newer than this, counted back from the latest one, are averaged into each new
     * average entry.
     */
    private static final long AVERAGE_WINDOW_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Look-back span for the discharge trend and the minimum raw history before that trend is
     * checked.
     */
    private static final long TREND_WINDOW_MS = TimeUnit.SECONDS.toMillis(60);

    /**
     * Minimum raw history, and the look-back span, for confirming over-discharge.
     */
    private static final long SHORT_WINDOW_MS = TimeUnit.SECONDS.toMillis(15);

    private final Deque<Sample> samples;

    /**
     * Moving averages, one per addSample, each stamped with the newest raw sample's time.
     */
    private final Deque<Sample> averages;

    private final Clock clock;

    /**
     * Starts in StandBy and changes only through switchState.
     */
    private BatteryState state = BatteryState.StandBy;

    private ChargeCurve curve;

    /**
     * Returns true only on an actual change, which is what gates each log line.
     */
    private boolean switchState(BatteryState batteryState) {
        if (this.state != batteryState) {
            this.state = batteryState;
            return true;
        }
        return false;
    }

    private static void trim(Deque<Sample> deque) {
        // With fewer than two entries nothing is dropped, so a lone sample survives however old it
        // is.
        if (deque.size() < 2) {
            return;
        }
        long newest = deque.getLast().time;
        while (true) {
            Sample first = deque.peekFirst();
            // An entry exactly 70 s older than the newest is kept: with newest at 100000 ms, an
            // entry at 30000 ms stays and one at 29999 ms is dropped.
            if (first == null || first.time + WINDOW_MS >= newest) {
                return;
            }
            deque.removeFirst();
        }
    }

    private Duration historyDuration() {
        // Runs on the trimmed series, so the span is at most 70 s.
        if (this.samples.size() > 1) {
            return Duration.between(Instant.ofEpochMilli(this.samples.getFirst().time), Instant.ofEpochMilli(this.samples.getLast().time));
        }
        return Duration.ZERO;
    }

    private void evaluate() {
        // Both series must be non-empty; addSample guarantees this, and setCurve checks it first.
        Sample last = this.samples.getLast();
        int voltage = last.voltage;
        Sample last2 = this.averages.getLast();
        int average = last2.voltage;
        int levelFor = this.curve.levelFor(voltage);
        // 14600 mV is an absolute ceiling checked before the curve, so it wins over the charging
        // test.
        if (voltage > 14600) {
            if (switchState(BatteryState.OverCharging)) {
                Timber.tag("voltmeter_charging").v("Switching to 'over-charging': %dmV > %dmv", Integer.valueOf(voltage), Integer.valueOf(14600));
            }
        } else if (voltage > this.curve.maxLevel() + 400) {
            if (switchState(BatteryState.Charging)) {
                Timber.tag("voltmeter_charging").v("Switching to 'charging': Δ%dmV > 100%%", Integer.valueOf(voltage - this.curve.maxLevel()));
            }
        } else {
            Duration history = historyDuration();
            // Outside OverDischarging, a reading under 11800 mV is only a candidate; once inside,
            // the state holds until a reading reaches 11800 mV.
            if (this.state != BatteryState.OverDischarging) {
                if (voltage < 11800) {
                    if (history.toMillis() >= SHORT_WINDOW_MS) {
                        long from = last.time - SHORT_WINDOW_MS;
                        // Highest reading in the last 15 s; every one of them must be below 10000
                        // mV to switch, so a single reading at or above 10000 mV blocks it.
                        int peak = this.samples.stream().filter(sample -> sample.time >= from).mapToInt(sample -> sample.voltage).max().orElse(Integer.MAX_VALUE);
                        if (peak < 10000) {
                            if (switchState(BatteryState.OverDischarging)) {
                                Timber.tag("voltmeter_charging").v("Switching to 'over-discharging': %dmV", Integer.valueOf(peak));
                            }
                            // Once the over-discharge test passes, the trend and stand-by checks
                            // are skipped.
                            return;
                        }
                    } else {
                        // With under 15 s of history the low reading is only logged, and
                        // evaluation falls through to the trend checks.
                        Timber.tag("voltmeter_charging").v("Possible 'over-discharging', but small history: %dms", Long.valueOf(history.toMillis()));
                    }
                }
            } else if (voltage >= 11800) {
                // At or above 11800 mV the trend and stand-by checks below pick the new state.
                Timber.tag("voltmeter_charging").v("Escaping 'over-discharging': %dmV", Integer.valueOf(voltage));
            } else {
                // Still below 11800 mV while over-discharging, so the state is held.
                return;
            }
            if (history.toMillis() >= TREND_WINDOW_MS) {
                long from2 = last2.time - TREND_WINDOW_MS;
                // Drop of the averaged voltage over the trend window
                int drop = this.averages.stream().filter(sample -> sample.time >= from2).mapToInt(sample -> sample.voltage).findFirst().orElse(average) - average;
                // If the oldest in-window average is 12300 and the latest is 12285, the drop is
                // 15, which is at least 10; a raw reading mapping to 50 % on type 0 is below 90,
                // so the state becomes Discharging.
                if (drop >= 10 && levelFor < 90) {
                    if (switchState(BatteryState.Discharging)) {
                        Timber.tag("voltmeter_charging").v("Switching to 'discharging': Δ%dmV at %d%%", Integer.valueOf(-drop), Integer.valueOf(levelFor));
                    }
                    return;
                }
                // A discharging state that no longer passes the test is logged here, then falls to
                // StandBy below.
                if (this.state == BatteryState.Discharging) {
                    Timber.tag("voltmeter_charging").v("Still 'discharging': Δ%dmV at %d%%", Integer.valueOf(-drop), Integer.valueOf(levelFor));
                }
            }
            // Reached whenever no branch above returned, including with less than 60 s of history.
            if (switchState(BatteryState.StandBy)) {
                Timber.tag("voltmeter_charging").v("Switching to 'stand by': %dmV", Integer.valueOf(voltage));
            }
        }
    }

    ChargeStateDetector(Clock clock, ChargeCurve chargeCurve) {
        this.clock = clock;
        this.curve = chargeCurve;
        this.samples = new LinkedList<>();
        this.averages = new LinkedList<>();
    }

    // Appends the average of the recent raw samples to the averaged series
    private void updateAverage() {
        if (this.samples.isEmpty()) {
            return;
        }
        if (this.samples.size() == 1) {
            // The first sample becomes its own average.
            this.averages.add(this.samples.getLast());
            return;
        }
        long newest = this.samples.getLast().time;
        // With raw samples at 0, 20 and 40 s reading 12000, 12100 and 12200 mV, the one at 0 s is
        // not newer than 40 − 30 = 10 s, so the average is 12150, stamped at 40 s.
        int averageVoltage = (int) Math.round(this.samples.stream().filter(sample -> sample.time > newest - AVERAGE_WINDOW_MS).mapToInt(sample -> sample.voltage).average().orElse(0.0d));
        this.averages.add(Sample.of(newest, averageVoltage));
    }

    private static final class Sample {

        public final long time;

        public final int voltage;

        private Sample(long time, int voltage) {
            this.time = time;
            this.voltage = voltage;
        }

        public static Sample of(long time, int voltage) {
            return new Sample(time, voltage);
        }
    }

    public void addSample(int voltage) {
        this.samples.addLast(Sample.of(this.clock.millis(), voltage));
        // Averaging runs before trimming, but its 30 s filter is narrower than the 70 s window, so
        // the order does not change the value.
        updateAverage();
        trim(this.samples);
        trim(this.averages);
        // Evaluation sees the trimmed series.
        evaluate();
    }

    public BatteryState getState() {
        return this.state;
    }

    /**
     * Re-evaluates at once; before any addSample there is nothing to evaluate, so the state stays.
     */
    public void setCurve(ChargeCurve chargeCurve) {
        this.curve = chargeCurve;
        if (this.samples.isEmpty()) {
            return;
        }
        evaluate();
    }
}
