/*
 * Estimates a battery's state of charge from a stream of millivolt readings, and damps changes to
 * it with delays, locks and a counter. setStepLevel records each reading with the clock time and
 * may apply a SoC change that has come due. update, called separately, copies the newest reading
 * into a slower check history. It then runs a fixed sequence: expire and raise uncertainties,
 * acquire or release the 90 and 100 percent locks, adjust the counter that blocks changes while
 * positive, and schedule delayed upward or downward SoC steps through the profile. getPercent
 * reports the highest lock while any is held, otherwise currentSoc; reset, which each setter
 * calls, makes the next update derive SoC afresh from the latest reading.
 */
package app.battery3;

import arrays.IntArrays;
import logging.Logger2;
import util.Preconditions;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class SmartVoltmeterLevelResolver implements BatteryLevelState {

    /**
     * 30 / 2 seconds, that is 15 000 ms: both the history checkVoltageSpike needs first and the
     * span of readings it then inspects.
     */
    private static final long minimumHistoryMillis = TimeUnit.SECONDS.toMillis(30 / 2);
    /**
     * 190 000 ms. updateOverrides acts only once the check history reaches this far back, and
     * update trims the check history against the same bound.
     */
    private static final long recentWindowMillis = TimeUnit.MINUTES.toMillis(3) + TimeUnit.SECONDS.toMillis(10);
    /**
     * 900 000 ms. An upward step waits this long in updateSoc, and the wait restarts only when a
     * different target is chosen.
     */
    private static final long upwardDelayMillis = TimeUnit.MINUTES.toMillis(15);

    /**
     * Holds at most one lock per OverrideCheck, because LockLevel equality compares type only.
     * While any lock is present, getPercent reports the highest one and updateSoc changes nothing.
     */
    private final Set<LockLevel> overrides;

    /**
     * Entries awaiting confirmation, one per kind, since Uncertainty equality compares kind only.
     * A HighVoltage entry moves to uncertainties after timerMillis, and a LostConnection entry
     * after twice that.
     */
    private final Set<Uncertainty> possibleUncertainties;
    /**
     * Confirmed entries; isStable is true while any is present. Entries with an expiry are dropped
     * by removeExpiredUncertainties, while open ones first need a check to give them an end.
     */
    private final Set<Uncertainty> uncertainties;
    /**
     * Fed by update only, never twice with the same reading, and trimmed so that one entry stays
     * at or before the 190 s bound.
     */
    private final Deque<VoltageSample> checkSamples;
    /**
     * Every reading from setStepLevel, trimmed so that it spans at most three timerMillis.
     */
    private final Deque<VoltageSample> voltageSamples;

    private final Clock clock;
    private int lastVoltage;
    /**
     * timerMillis is declared after this field, so it also starts at 15 min. Windows derive from
     * it: 1/30 for inclination, 1/4 and 1/2 for downward steps, 2x for lost connection, 3x for
     * history and FirstRun.
     */
    private long baseDelayMillis = TimeUnit.MINUTES.toMillis(15);
    private long timerMillis = baseDelayMillis;
    /**
     * Holds the rise of the last rising check window when that rise is at least 30 mV, otherwise
     * 0; checkVoltageSpike requires 0.
     */
    private int slopeSpan;
    /**
     * Raised by rising check windows and lowered by 1 on each update, with a floor of 0. Any
     * positive value makes updateSoc return at once.
     */
    private float voltageCounter;
    private int currentSoc;
    private int targetSoc;
    /**
     * Long.MIN_VALUE, set by reset, means SoC is not yet initialized, and Long.MAX_VALUE means no
     * change is pending. Any other value is the time after which targetSoc becomes currentSoc.
     */
    private long pendingSocTime;
    private ChargeCurve profile;
    private Configuration config;

    /**
     * Only stores the arguments and creates the collections; the FirstRun entry and the SoC
     * sentinel are set by reset.
     */
    SmartVoltmeterLevelResolver(final Clock clock, final ChargeCurve profile, final Configuration config) {
        this.clock = clock;
        this.profile = profile;
        this.config = config;
        voltageSamples = new LinkedList<VoltageSample>();
        checkSamples = new LinkedList<VoltageSample>();
        uncertainties = new LinkedHashSet<Uncertainty>();
        possibleUncertainties = new LinkedHashSet<Uncertainty>();
        overrides = new LinkedHashSet<LockLevel>();
    }

    /**
     * One reading with the clock time it was recorded at.
     */
    private static final class VoltageSample {

        public final long timestampMillis;
        public final int voltage;

        private VoltageSample(final long timestampMillis, final int voltage) {
            this.timestampMillis = timestampMillis;
            this.voltage = voltage;
        }

        public static VoltageSample of(final long timestampMillis, final int voltage) {
            return new VoltageSample(timestampMillis, voltage);
        }
    }

    /**
     * FirstRun comes from reset, HighVoltage from checkHighVoltage, HighInclination and
     * HighDeclination from checkInclination, DownwardLevel from updateDownwardSoc, and
     * LostConnection from checkLostConnection.
     */
    private enum UncertaintyKind {

        FirstRun,
        HighVoltage,
        HighInclination,
        HighDeclination,
        DownwardLevel,
        LostConnection
    }

    /**
     * A span from startMillis to endMillis, where an end of Long.MAX_VALUE means open-ended.
     */
    static final class Uncertainty {

        public final UncertaintyKind kind;
        public final long startMillis;
        public final long endMillis;

        private Uncertainty(final UncertaintyKind kind, final long start, final long end) {
            this.kind = kind;
            startMillis = start;
            endMillis = end;
        }

        public static Uncertainty createOpen(final UncertaintyKind kind, final long start) {
            return create(kind, start, Long.MAX_VALUE);
        }

        public static Uncertainty create(final UncertaintyKind kind, final long start, final long end) {
            return new Uncertainty(kind, start, end);
        }

        public boolean hasExpiry() {
            return endMillis != Long.MAX_VALUE;
        }

        public final Duration getDuration() {
            return Duration.ofMillis(endMillis - startMillis);
        }

        /**
         * Because only kind is compared, remove followed by add swaps in a new entry of the same
         * kind with new times.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof Uncertainty) {
                final Uncertainty rhs = (Uncertainty) obj;
                return ((kind == null) ? (rhs.kind == null) : kind.equals(rhs.kind));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return 59 + ((kind == null) ? 43 : kind.hashCode());
        }
    }
    /**
     * Check2 is created with level 100 and Check1 with level 90 in updateOverrides.
     */
    private enum OverrideCheck {

        Check2,
        Check1;
    }

    /**
     * The voltage field carries the percent that getPercent reports while the lock is held, not a
     * reading.
     */
    private static final class LockLevel {

        public final OverrideCheck type;
        public final int voltage;

        private LockLevel(final OverrideCheck type, final int voltage) {
            this.type = type;
            this.voltage = voltage;
        }

        public static LockLevel of(final OverrideCheck type, final int voltage) {
            return new LockLevel(type, voltage);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof LockLevel) {
                final LockLevel rhs = (LockLevel) obj;
                return ((type == null) ? (rhs.type == null) : type.equals(rhs.type));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return 59 + ((type == null) ? 43 : type.hashCode());
        }
    }

    /**
     * Both lock thresholds are compared with raw millivolt readings in updateOverrides. The
     * multiplier scales how much a rising check window adds to the counter.
     */
    public static final class Configuration {

        /**
         * With DEFAULT, a reading above 14 000 mV takes the 90 lock and one above 14 300 mV takes
         * the 100 lock. A 50 mV rise adds 50 * 10 * 0.001 = 0.5 to the counter.
         */
        public static final Configuration DEFAULT = Configuration.builder().highVoltageLock90Percents(14000).highVoltageLock100Percents(14300).upwardsTriggerCounterVoltageIncreaseMultiplier(10).build();
        public static final Configuration ALTERNATE = Configuration.builder().highVoltageLock90Percents(14100).highVoltageLock100Percents(14300).upwardsTriggerCounterVoltageIncreaseMultiplier(5).build();
        private final int highVoltageLock100Percents;
        private final int highVoltageLock90Percents;
        private final int upwardsTriggerCounterVoltageIncreaseMultiplier;

        private Configuration(final int highVoltageLock100Percents, final int highVoltageLock90Percents, final int upwardsTriggerCounterVoltageIncreaseMultiplier) {
            this.highVoltageLock100Percents = highVoltageLock100Percents;
            this.highVoltageLock90Percents = highVoltageLock90Percents;
            this.upwardsTriggerCounterVoltageIncreaseMultiplier = upwardsTriggerCounterVoltageIncreaseMultiplier;
        }

        public static ConfigurationBuilder builder() {
            return new ConfigurationBuilder();
        }

        public int highVoltageLock100Percents() {
            return highVoltageLock100Percents;
        }

        public int highVoltageLock90Percents() {
            return highVoltageLock90Percents;
        }

        public int upwardsTriggerCounterVoltageIncreaseMultiplier() {
            return upwardsTriggerCounterVoltageIncreaseMultiplier;
        }


        /**
         * A field left unset builds as 0.
         */
        public static class ConfigurationBuilder {

            private int highVoltageLock100Percents;
            private int highVoltageLock90Percents;
            private int upwardsTriggerCounterVoltageIncreaseMultiplier;

            ConfigurationBuilder() {
            }

            public Configuration build() {
                return new Configuration(this.highVoltageLock100Percents, this.highVoltageLock90Percents, this.upwardsTriggerCounterVoltageIncreaseMultiplier);
            }

            public ConfigurationBuilder highVoltageLock100Percents(final int highVoltageLock100Percents) {
                this.highVoltageLock100Percents = highVoltageLock100Percents;
                return this;
            }

            public ConfigurationBuilder highVoltageLock90Percents(final int highVoltageLock90Percents) {
                this.highVoltageLock90Percents = highVoltageLock90Percents;
                return this;
            }

            public ConfigurationBuilder upwardsTriggerCounterVoltageIncreaseMultiplier(final int upwardsTriggerCounterVoltageIncreaseMultiplier) {
                this.upwardsTriggerCounterVoltageIncreaseMultiplier = upwardsTriggerCounterVoltageIncreaseMultiplier;
                return this;
            }

            @Override
            public String toString() {
                return "SmartVoltmeterLevelResolver.Configuration.ConfigurationBuilder(highVoltageLock100Percents=" + this.highVoltageLock100Percents + ", highVoltageLock90Percents=" + this.highVoltageLock90Percents + ", upwardsTriggerCounterVoltageIncreaseMultiplier=" + this.upwardsTriggerCounterVoltageIncreaseMultiplier + ")";
            }
        }
    }

    /**
     * Confirms a HighVoltage entry once readings stay above the profile's maxLevel plus 100 for
     * timerMillis. The entry stays open while readings remain high. When readings fall back, a
     * possible entry is dropped and a confirmed one is given an end timerMillis later.
     */
    private void checkHighVoltage(final int storageVoltage, final long timestampMillis) {
        if (storageVoltage > profile.maxLevel() + 100) {
            Optional<Uncertainty> existing = findUncertainty(uncertainties, UncertaintyKind.HighVoltage);

            if (!existing.isPresent()) {
                existing = findUncertainty(possibleUncertainties, UncertaintyKind.HighVoltage);

                if (existing.isPresent()) {
                    Uncertainty uncert = existing.get();

                    // With a timer of 15 min, an entry added at t = 0 is confirmed on the first
                    // high reading at t >= 900 000.
                    if (uncert.startMillis + timerMillis <= timestampMillis) {
                        possibleUncertainties.remove(uncert);
                        uncertainties.add(uncert);

                        Logger2.tag("voltmeter_acc").log("Possible uncertainty becomes confirmed: '%s'", uncert.kind);
                    }
                } else {
                    final Uncertainty uncert = Uncertainty.createOpen(UncertaintyKind.HighVoltage, timestampMillis);

                    possibleUncertainties.add(uncert);

                    Logger2.tag("voltmeter_acc").log("Added possible uncertainty: '%s'", uncert.kind);
                }
            } else {
                final Uncertainty uncert = existing.get();

                // A renewed high reading makes the entry open-ended again but keeps its original
                // start.
                if (uncert.hasExpiry()) {
                    uncertainties.remove(uncert);
                    uncertainties.add(Uncertainty.createOpen(UncertaintyKind.HighVoltage, uncert.startMillis));

                    Logger2.tag("voltmeter_acc").log("Clearing expiration of: '%s'", uncert.kind);
                }
            }
        } else {
            findUncertainty(possibleUncertainties, UncertaintyKind.HighVoltage).ifPresent(uncert -> {
                possibleUncertainties.remove(uncert);

                Logger2.tag("voltmeter_acc").log("Removing possible uncertainty: '%s'", uncert.kind);
            });

            findUncertainty(uncertainties, UncertaintyKind.HighVoltage).ifPresent(uncert -> {
                // An end is set only once, at the first normal reading, so later normal readings
                // do not push it further out.
                if (!uncert.hasExpiry()) {
                    uncertainties.remove(uncert);
                    uncertainties.add(Uncertainty.create(UncertaintyKind.HighVoltage, uncert.startMillis, timestampMillis + timerMillis));

                    Logger2.tag("voltmeter_acc").log("Setting expiration of: '%s'", uncert.kind);
                }
            });
        }
    }

    /**
     * Resets the counter when the last 15 s rose to at least 100% but both began and ended below
     * it, so such a short spike does not keep blocking SoC changes.
     */
    private void checkVoltageSpike(final long timestampMillis) {
        Preconditions.checkState(slopeSpan == 0);

        if (getHistorySpan().toMillis() < minimumHistoryMillis) {
            return;
        }

        // Readings at or after this bound form the inspected window; at least three are needed.
        long windowStart = timestampMillis - minimumHistoryMillis;
        int[] arr = voltageSamples
                .stream()
                .filter(e -> e.timestampMillis >= windowStart)
                .mapToInt(e -> e.voltage)
                .toArray();

        if (arr.length < 3) {
            return;
        }

        int max = IntArrays.max(arr);

        if (profile.levelFor(max) < 100) {
            return;
        }

        int first = arr[0];
        int last = arr[arr.length - 1];

        // Spike went above 100% but started and ended below 100%
        if (profile.levelFor(first) < 100 && profile.levelFor(last) < 100) {
            Logger2.tag("voltmeter_acc").log("Reset counter to zero due spike out above 100%%: voltages=%s", Arrays.toString(arr));

            voltageCounter = 0;
        }
    }

    /**
     * Tracks gaps where update finds no new reading. A gap that lasts twice timerMillis confirms
     * LostConnection. When data returns, a still-possible entry is dropped, and a confirmed one
     * expires ten base delays later.
     */
    private void checkLostConnection(final long timestampMillis, final Duration historyMissingDuration) {
        if (!historyMissingDuration.isZero()) {
            final Optional<Uncertainty> existing = findUncertainty(possibleUncertainties, UncertaintyKind.LostConnection);

            if (existing.isPresent()) {
                final Uncertainty uncert = existing.get();

                // With a timer of 15 min, confirmation needs 1 800 000 ms since the entry started.
                if (uncert.startMillis + (long)(timerMillis * 2F) <= timestampMillis) {
                    possibleUncertainties.remove(uncert);
                    uncertainties.add(uncert);

                    Logger2.tag("voltmeter_acc").log("Possible uncertainty becomes confirmed: '%s'", uncert.kind);
                }
            } else {
                // No new possible entry is added while a confirmed one exists.
                if (!findUncertainty(uncertainties, UncertaintyKind.LostConnection).isPresent()) {
                    final Uncertainty uncert = Uncertainty.createOpen(UncertaintyKind.LostConnection, timestampMillis);

                    possibleUncertainties.add(uncert);

                    Logger2.tag("voltmeter_acc").log("Added possible uncertainty: '%s'", uncert.kind);
                }
            }
        } else {
            findUncertainty(possibleUncertainties, UncertaintyKind.LostConnection).ifPresent(possibleUncert -> {
                possibleUncertainties.remove(possibleUncert);

                Logger2.tag("voltmeter_acc").log("Removing possible uncertainty: '%s'", possibleUncert.kind);
            });

            findUncertainty(uncertainties, UncertaintyKind.LostConnection).ifPresent(uncert -> {
                if (!uncert.hasExpiry()) {
                    // With a base delay of 15 min, this gives 9 000 000 ms, that is 150 min.
                    final long durationMillis = (long)(baseDelayMillis * 10F);

                    uncertainties.remove(uncert);
                    uncertainties.add(Uncertainty.create(UncertaintyKind.LostConnection, uncert.startMillis, timestampMillis + durationMillis));

                    Logger2.tag("voltmeter_acc").log("Setting expiration of '%s' to %s", uncert.kind, Duration.ofMillis(durationMillis));
                }
            });
        }
    }

    /**
     * Acts only on the check history, and only once it covers the full 190 s window. Each acquire
     * returns at once and cancels any pending SoC change. A lock that is kept also returns, so the
     * rising-trend step below runs only when no lock changes hands.
     */
    private void updateOverrides(final long timestampMillis) {
        final long earliestTimestamp = timestampMillis - recentWindowMillis;

        if (!checkSamples.isEmpty()) {
            final long firstTimestamp = checkSamples.getFirst().timestampMillis;

            if (firstTimestamp > earliestTimestamp) { // Have we filled recentWindowMillis?
                return;
            }

            final int latestMillivolts = checkSamples.getLast().voltage;
            final int lock100Voltage = config.highVoltageLock100Percents();

            // Check2 is handled first; while it is held, the Check1 steps below are reached only
            // after it is released.
            if (latestMillivolts > lock100Voltage && !hasOverride(OverrideCheck.Check2)) {
                addOverride(LockLevel.of(OverrideCheck.Check2, 100));

                Logger2.tag("voltmeter_acc").log("Acquire 'Override Check2' at %dmV", latestMillivolts);

                discardSocChange();

                return;
            }

            if (latestMillivolts <= lock100Voltage && hasOverride(OverrideCheck.Check2)) {
                // Check2 is released below 90% and kept at 90% or more.
                if (profile.levelFor(latestMillivolts) < 90) {
                    removeOverrides(OverrideCheck.Check2);

                    Logger2.tag("voltmeter_acc").log("Release 'Override Check2' at %dmV", latestMillivolts);
                } else {
                    Logger2.tag("voltmeter_acc").log("Keeping 'Override Check2' at %dmV", latestMillivolts);

                    return;
                }
            }

            final int lock90Voltage = config.highVoltageLock90Percents();

            if (latestMillivolts > lock90Voltage && !hasOverride(OverrideCheck.Check1)) {
                addOverride(LockLevel.of(OverrideCheck.Check1, 90));

                Logger2.tag("voltmeter_acc").log("Acquire 'Override Check' at %dmV", latestMillivolts);

                discardSocChange();

                return;
            }

            if (latestMillivolts <= lock90Voltage && hasOverride(OverrideCheck.Check1)) {
                // Check1 is kept above 90% and released at 90% or below.
                if (profile.levelFor(latestMillivolts) > 90) {
                    Logger2.tag("voltmeter_acc").log("Keeping 'Override Check' at %dmV", latestMillivolts);

                    return;
                }

                removeOverrides(OverrideCheck.Check1);

                Logger2.tag("voltmeter_acc").log("Release 'Override Check' at %dmV", latestMillivolts);
            }

            // Only readings at or after the bound count, so the one older entry kept by
            // trimCheckSamples drops out unless it falls exactly on the bound.
            final int[] storageVoltages = checkSamples
                    .stream()
                    .filter(e -> e.timestampMillis >= earliestTimestamp)
                    .mapToInt(e -> e.voltage)
                    .toArray();

            if (isRising(storageVoltages)) {
                final int firstVoltage = storageVoltages[0];
                final int lastVoltage = storageVoltages[storageVoltages.length - 1];
                final int diff = lastVoltage - firstVoltage;

                // Example: 12 400, 12 420, 12 450 is non-decreasing with a rise of 50, so
                // slopeSpan is 50 and, with multiplier 10, the counter grows by 0.5.
                if (diff >= 30) {
                    slopeSpan = diff;

                    final float increase = slopeSpan * config.upwardsTriggerCounterVoltageIncreaseMultiplier() * 0.001F;

                    voltageCounter += increase;

                    Logger2.tag("voltmeter_acc").log("Increase counter by %.2f, became %.2f", increase, voltageCounter);

                    return;
                }
            }

            // Cleared before the spike check, which requires it to be 0.
            slopeSpan = 0;

            checkVoltageSpike(timestampMillis);
        }
    }

    /**
     * Marks a short-lived HighInclination or HighDeclination entry when the latest window of raw
     * readings moves monotonically by more than 10 mV. A new entry replaces the one of the same
     * kind.
     */
    private void checkInclination(final long timestampMillis) {
        // About one thirtieth of the timer: 900 000 * 0.033333335 truncates to 30 000 ms.
        final long checkWindowMillis = (long) (timerMillis * 0.033333335F);

        if (getHistorySpan().toMillis() < checkWindowMillis) {
            return;
        }

        final long windowStart = timestampMillis - checkWindowMillis;
        final int[] arr = voltageSamples
                .stream()
                .filter(e -> e.timestampMillis >= windowStart)
                .mapToInt(e -> e.voltage)
                .toArray();

        // isRisingOrStable needs at least three readings, which makes the array accesses below
        // safe.
        if (!isRisingOrStable(arr)) {
            return;
        }

        final int first = arr[0];
        final int last = arr[arr.length - 1];
        final int diff = last - first;
        Uncertainty uncert = null;

        // Example: 12 500, 12 505, 12 515 gives a diff of 15, so HighInclination ends 30 s after
        // now with the default timer.
        if (diff > 10) {
            final long endMillis = (long) (timerMillis * 0.033333335F) + timestampMillis;

            uncert = Uncertainty.create(UncertaintyKind.HighInclination, timestampMillis, endMillis);
        } else if (diff < -10) {
            final long endMillis = (long) (timerMillis * 0.033333335F) + timestampMillis;

            uncert = Uncertainty.create(UncertaintyKind.HighDeclination, timestampMillis, endMillis);
        }

        if (diff != 0) {
            Logger2.tag("voltmeter_acc").log("Inclination: same slope, diff %dmV", diff);
        }

        if (uncert != null) {
            uncertainties.remove(uncert);
            uncertainties.add(uncert);

            Logger2.tag("voltmeter_acc").log("Added or replaced uncertainty: '%s' for %s", uncert.kind, uncert.getDuration());
        }
    }

    /**
     * Example: a counter of 0.5 goes to -0.5 and is then clamped to 0.
     */
    private void decreaseCounter() {
        if (voltageCounter > 0) {
            voltageCounter -= 1F;

            if (voltageCounter < 0F) {
                voltageCounter = 0;
            }

            Logger2.tag("voltmeter_acc").log("Decrease counter by %.2f, became %.2f", 1F, voltageCounter);
        }
    }

    /**
     * Cancels a pending change by pointing targetSoc back at currentSoc.
     */
    private void discardSocChange() {
        if (pendingSocTime == Long.MAX_VALUE) {
            return;
        }

        Logger2.tag("voltmeter_acc").log("Discarding change SoC from %d%% to %d%%", currentSoc, targetSoc);

        targetSoc = currentSoc;
        pendingSocTime = Long.MAX_VALUE;
    }

    private void removeExpiredUncertainties(final long timestampMillis) {
        // Removal goes through the iterator so the set can change while it is being walked.
        Iterator<Uncertainty> it = uncertainties.iterator();

        while (it.hasNext()) {
            Uncertainty uncert = it.next();

            if (uncert.hasExpiry() && uncert.endMillis <= timestampMillis) {
                it.remove();

                Logger2.tag("voltmeter_acc").log("Removed uncertainty: '%s'", uncert.kind);
            }
        }
    }

    /**
     * Drops the oldest samples until the oldest lies within spanMillis of the newest. The newest
     * always stays, and fewer than two samples are left as they are.
     */
    private static void trimSamples(Deque<VoltageSample> samples, final long spanMillis) {
        if (samples.size() < 2) {
            return;
        }

        final long last = samples.getLast().timestampMillis;

        while (true) {
            VoltageSample sample = samples.peekFirst();

            if (sample == null || sample.timestampMillis + spanMillis >= last) {
                return;
            }

            samples.removeFirst();
        }
    }

    /**
     * Drops check samples older than the newest one at or before earliestTimestamp, which is all
     * that updateOverrides reads.
     */
    private void trimCheckSamples(final long earliestTimestamp) {
        // Example: with a bound of 100 and samples at 40, 90 and 120, the sample at 40 goes
        // because 90 <= 100, then 90 stays because 120 > 100.
        while (checkSamples.size() > 1) {
            final Iterator<VoltageSample> it = checkSamples.iterator();

            it.next();

            if (it.next().timestampMillis > earliestTimestamp) {
                return;
            }

            checkSamples.removeFirst();
        }
    }

    /**
     * Returns the first entry of the given kind; since the sets hold one per kind, that is the
     * only one.
     */
    private static Optional<Uncertainty> findUncertainty(Collection uncertainties, final UncertaintyKind kind) {
        for (Object value : uncertainties) {
            final Uncertainty uncert = (Uncertainty) value;

            if (uncert.kind == kind) {
                return Optional.of(uncert);
            }
        }

        return Optional.empty();
    }

    /**
     * Callers check isLocked first, since an empty set throws.
     */
    private int getMaxLockLevel() {
        return overrides
                .stream()
                .mapToInt(e -> e.voltage)
                .max()
                .orElseThrow(() -> new IllegalStateException("No lock levels exist"));
    }

    /**
     * The time from the oldest to the newest sample in voltageSamples; zero with fewer than two
     * samples.
     */
    private Duration getHistorySpan() {
        if (voltageSamples.size() > 1) {
            final long start = voltageSamples.getFirst().timestampMillis;
            final long end = voltageSamples.getLast().timestampMillis;

            return Duration.between(Instant.ofEpochMilli(start), Instant.ofEpochMilli(end));
        }

        return Duration.ZERO;
    }

    private boolean isLocked() {
        return !overrides.isEmpty();
    }

    private boolean hasOverride(final OverrideCheck type) {
        return overrides
                .stream()
                .anyMatch(e -> e.type == type);
    }

    // Tests every three consecutive values; fewer than three values never match
    private static boolean allTriplesMatch(final int[] arr, final TriplePredicate predicate) {
        if (arr.length < 3) {
            return false;
        }

        int a = arr[0];
        int b = arr[1];

       // For length n, this checks triples starting at indexes 0 to n - 3, with a and b sliding
       // forward by one each time.
       for (int i = 1, max = arr.length - 1; i < max; i += 1) {
            int c = arr[i + 1];

           if (!predicate.test(a, b, c)) {
                return false;
            }

            a = b;
            b = c;
        }

        return true;
    }

    /**
     * isStable allows no step upward, so this accepts sequences that are either non-decreasing or
     * non-increasing.
     */
    private static boolean isRisingOrStable(final int[] arr) {
        return isRising(arr) || isStable(arr);
    }

    private static boolean isStable(final int[] arr) {
        return isStableWithin(arr, 0);
    }

    /**
     * Only bounds each upward step by allowDiff; drops of any size pass.
     */
    private static boolean isStableWithin(final int[] arr, final int allowDiff) {
        return allTriplesMatch(arr, ((a, b, c) -> {
            final int diffAB = b - a;
            final int diffBC = c - b;

            return diffAB <= allowDiff && diffBC <= allowDiff;
        }));
    }

    private static boolean isRising(final int[] arr) {
        return allTriplesMatch(arr, ((a, b, c) -> isNonDecreasing(a, b, c)));
    }

    private boolean isInitialized() {
        return pendingSocTime != Long.MIN_VALUE;
    }

    private static boolean isNonDecreasing(final int a, final int b, final int c) {
        return (b - a >= 0) && (c - b >= 0);
    }

    private static boolean isLockOfType(final OverrideCheck type, final LockLevel lock) {
        return lock.type == type;
    }

    /**
     * Logs only. It reports the lock level while locked; otherwise it reports the longer of the
     * counter delay (timerMillis times the counter) and the time left until the pending change.
     */
    private void logSocDelay(final long timestampMillis) {
        if (isLocked()) {
            Logger2.tag("voltmeter_acc").log("SoC locked at %d%%", getMaxLockLevel());

            return;
        }

        // Nothing is logged when the counter is zero and no future change is pending.
        if (voltageCounter <= 0.0F && (pendingSocTime == Long.MAX_VALUE || pendingSocTime <= timestampMillis)) {
            return;
        }

        final Duration counterDelay = Duration.ofMillis((long) (timerMillis * voltageCounter));
        final Duration actualDelay = (pendingSocTime != Long.MAX_VALUE) ? Duration.ofMillis(pendingSocTime - timestampMillis) : Duration.ZERO;
        final Duration delay = (actualDelay.compareTo(counterDelay) > 0) ? actualDelay : counterDelay;

        Logger2.tag("voltmeter_acc").log("Delay SoC for %s", delay.toString());
    }

    private void removeOverrides(final OverrideCheck type) {
        overrides.removeIf(e -> isLockOfType(type, e));
    }

    /**
     * Applies a due change, then schedules upward steps only; downward steps come from
     * updateDownwardSoc. A positive counter or any lock skips both.
     */
    private void updateSoc(final int latestMillivolts, final long currentTimeMillis, final Duration historyMissingDuration) {
        if (voltageCounter > 0) {
            return;
        }

        if (isLocked()) {
            return;
        }

        // The comparison is strict, so a change due exactly now waits for a later clock value.
        // Long.MAX_VALUE never becomes due.
        if (pendingSocTime < currentTimeMillis) {
            Logger2.tag("voltmeter_acc").log("Changing SoC from %d%% to %d%%", currentSoc, targetSoc);

            currentSoc = targetSoc;
            pendingSocTime = Long.MAX_VALUE;
        }

        // During a gap, a due change may still apply, but no new step is chosen.
        if (!historyMissingDuration.isZero()) {
            return;
        }

        // The step passed is 2 while a LostConnection entry is still only possible, and 1
        // otherwise.
        final int nextSoc = profile.stepTowards(currentSoc, latestMillivolts, hasLostConnection() ? 2 : 1);

        // Example: currentSoc 50 and nextSoc 51 at t = 0 give a change due after 900 000. A repeat
        // of 51 later does not restart that wait.
        if (nextSoc > currentSoc && nextSoc != targetSoc) {
            targetSoc = nextSoc;
            pendingSocTime = currentTimeMillis + upwardDelayMillis;

            Logger2.tag("voltmeter_acc").log("Delaying upward changing SoC from %d%% to %d%% for %s", currentSoc, targetSoc, Duration.ofMillis(upwardDelayMillis));
        }
    }

    /**
     * Sets currentSoc straight from the profile's level for the reading, with no delay or pending
     * change.
     */
    private void initializeSoc(final int storageVoltage) {
        Preconditions.checkState(!isInitialized());

        currentSoc = profile.levelFor(storageVoltage);
        targetSoc = currentSoc;
        pendingSocTime = Long.MAX_VALUE;

        Logger2.tag("voltmeter_acc").log("Initialized SoC at %d%%", currentSoc);
    }

    /**
     * Removing first replaces any stored lock of the same type, since equality compares type only.
     */
    private void addOverride(final LockLevel lock) {
        overrides.remove(lock);
        overrides.add(lock);
    }

    private boolean hasLostConnection() {
        return findUncertainty(possibleUncertainties, UncertaintyKind.LostConnection).isPresent();
    }

    /**
     * Schedules a downward step once the raw history reaches a quarter timer back and the latest
     * reading is below 100%. A DownwardLevel entry is also added for half the timer.
     */
    private void updateDownwardSoc(final long timestampMillis) {
        // With the default timer, this is now minus 225 000 ms.
        final long earliestTimestamp = timestampMillis - (long) (timerMillis * 0.25F);

        if (voltageSamples.isEmpty()) {
            return;
        }

        final long firstTimestamp = voltageSamples.getFirst().timestampMillis;

        if (firstTimestamp > earliestTimestamp) {
            return;
        }

        final int currentVoltage = voltageSamples.getLast().voltage;

        if (profile.levelFor(currentVoltage) >= 100) {
            return;
        }

        final int nextSoc = profile.stepTowards(currentSoc, currentVoltage, hasLostConnection() ? 2 : 1);

        if (nextSoc >= currentSoc) {
            return;
        }

        // Skips a step that is already scheduled, so its delay is not restarted.
        if (nextSoc == targetSoc) {
            return;
        }

        final int[] arr = voltageSamples
                .stream()
                .filter(e -> e.timestampMillis >= earliestTimestamp)
                .mapToInt(e -> e.voltage)
                .toArray();

        // A steady, small drop applies at once; anything else is delayed
        final boolean stableWithinRange = isStableWithin(arr, 10) && arr[0] - arr[arr.length - 1] < 50;
        // Example: 12 400, 12 395, 12 380 has no upward step over 10 and a drop of 20, so there is
        // no delay. Otherwise the delay is 450 000 ms by default. With fewer than three readings
        // isStableWithin fails, so arr is never indexed while empty.
        final long delayMillis = stableWithinRange ? 0 : (long)(timerMillis * 0.5F);

        targetSoc = nextSoc;
        // Even with no delay, updateSoc applies the change only on a later call, because it uses a
        // strict less-than.
        pendingSocTime = timestampMillis + delayMillis;

        Logger2.tag("voltmeter_acc").log("Delaying downward SoC from %d%% to %d%% for %s", currentSoc, targetSoc, Duration.ofMillis(delayMillis));

        final Uncertainty uncert = Uncertainty.create(UncertaintyKind.DownwardLevel, timestampMillis, ((long)(timerMillis * 0.5F)) + timestampMillis);

        uncertainties.remove(uncert);
        uncertainties.add(uncert);

        Logger2.tag("voltmeter_acc").log("Added or replaced uncertainty: '%s' for %s", uncert.kind, uncert.getDuration());
    }

    @Override
    public void accept(final ChargeStateVisitor visitor) {
        // Double dispatch: the visitor receives this resolver through visitNotifier.
        visitor.visitNotifier(this);
    }

    // BatteryLevelState

    @Override
    public int getStepLevel() {
        // The last raw reading, not a percent.
        return lastVoltage;
    }

    @Override
    public int getPercent() {
        // Any lock overrides the tracked SoC; with both locks held this reports 100.
        if (isLocked()) {
            return getMaxLockLevel();
        }

        return currentSoc;
    }

    @Override
    public boolean isStable() {
        // True while any confirmed uncertainty remains, including FirstRun for three timers after
        // reset.
        return !uncertainties.isEmpty();
    }

    @Override
    public void setStepLevel(final int latestMillivolts) {
        // Only stores the reading and may apply a due upward change. The check history, locks and
        // counter are updated by update.
        final long currentTimeMillis = clock.millis();

        voltageSamples.addLast(VoltageSample.of(currentTimeMillis, latestMillivolts));
        lastVoltage = latestMillivolts;

        // With the default timer, this keeps up to 45 min of readings.
        trimSamples(voltageSamples, timerMillis * 3);

        checkInclination(currentTimeMillis);

        if (isInitialized()) {
            // Passing zero here means that, with no counter and no lock, a new upward step may be
            // chosen on every reading.
            updateSoc(latestMillivolts, currentTimeMillis, Duration.ZERO);
        }
    }

    /**
     * Does nothing until setStepLevel has stored at least one reading. The order of the steps
     * below matters.
     */
    public void update() {
        if (voltageSamples.isEmpty()) {
            return;
        }

        final long currentTimeMillis = clock.millis();
        final VoltageSample recentSample = voltageSamples.getLast();
        final int latestMillivolts = recentSample.voltage;

        if (!isInitialized()) {
            initializeSoc(latestMillivolts);
        }

        // Runs once per update, so a counter of 2.5 blocks updateSoc for three calls unless it is
        // raised again.
        decreaseCounter();

        final Duration historyMissingDuration;
        final VoltageSample lastStorageCheck = checkSamples.peekLast();

        // Equal timestamps mean no new reading has arrived since the last update; the gap is
        // measured from that reading to now.
        if (lastStorageCheck != null && lastStorageCheck.timestampMillis == recentSample.timestampMillis) {
            historyMissingDuration = Duration.ofMillis(currentTimeMillis - lastStorageCheck.timestampMillis);

            Logger2.tag("voltmeter_acc").log("Check: missing data for %s", historyMissingDuration);
        } else {
            historyMissingDuration = Duration.ZERO;

            checkSamples.add(recentSample);
            trimCheckSamples(currentTimeMillis - recentWindowMillis);
            Logger2.tag("voltmeter_acc").log("Check: %d mV", checkSamples.getLast().voltage);
        }

        // Expired entries go first, so the checks below see only live ones.
        removeExpiredUncertainties(currentTimeMillis);

        if (historyMissingDuration.isZero()) {
            checkHighVoltage(latestMillivolts, currentTimeMillis);
        }

        checkInclination(currentTimeMillis);
        // Locks and the counter are settled before both SoC steps, so a lock taken now blocks
        // changes in this same call.
        updateOverrides(currentTimeMillis);
        updateDownwardSoc(currentTimeMillis);
        updateSoc(latestMillivolts, currentTimeMillis, historyMissingDuration);
        // Runs after updateSoc, so the first update after a gap still uses step 2; the possible
        // entry is dropped only afterward.
        checkLostConnection(currentTimeMillis, historyMissingDuration);
        logSocDelay(currentTimeMillis);
    }

    /**
     * Leaves both sample histories and lastVoltage as they are. Setting pendingSocTime to
     * Long.MIN_VALUE makes the next update take SoC again from the latest reading.
     */
    public void reset() {
        uncertainties.clear();
        // FirstRun lasts three timers, 45 min by default, which keeps isStable true during that
        // time.
        uncertainties.add(Uncertainty.create(UncertaintyKind.FirstRun, clock.millis(), clock.millis() + (timerMillis * 3L)));
        possibleUncertainties.clear();
        voltageCounter = 0;
        slopeSpan = 0;
        currentSoc = 0;
        targetSoc = 0;
        pendingSocTime = Long.MIN_VALUE;
        overrides.clear();
    }

    /**
     * Resets, so SoC is derived again under the new thresholds.
     */
    public void setConfiguration(final Configuration config) {
        this.config = config;
        reset();
    }

    /**
     * Both values must be positive. The new timer reshapes every window and delay listed at
     * baseDelayMillis, and the reset then restarts FirstRun with it.
     */
    public void setDelays(final long delayBaseMillis, final long delayTimerMillis) {
        Preconditions.checkArgument(delayBaseMillis > 0);
        Preconditions.checkArgument(delayTimerMillis > 0);

        baseDelayMillis = delayBaseMillis;
        timerMillis = delayTimerMillis;

        Logger2.tag("voltmeter_acc").log("Delay base=%dms timer=%dms", delayBaseMillis, delayTimerMillis);

        reset();
    }

    /**
     * Resets, so SoC is read again from the new curve.
     */
    public void setProfile(final ChargeCurve profile) {
        this.profile = profile;
        reset();
    }

    /**
     * The steps that ChargeStateConsumer, StateChangeConsumer, TimedChargeConsumer and
     * TimedStateConsumer hand each found uncertainty to: the same as the lambdas in
     * checkHighVoltage and checkLostConnection.
     */
    static void removeUncertaintyEntry(final SmartVoltmeterLevelResolver resolver, final Uncertainty uncert) {
        resolver.possibleUncertainties.remove(uncert);

        Logger2.tag("voltmeter_acc").log("Removing possible uncertainty: '%s'", uncert.kind);
    }

    /**
     * Same effect as removeUncertaintyEntry.
     */
    static void dropUncertaintyEntry(final SmartVoltmeterLevelResolver resolver, final Uncertainty uncert) {
        removeUncertaintyEntry(resolver, uncert);
    }

    /**
     * Matches the expiry step in checkHighVoltage, but uses the entry's own kind. An entry that
     * already has an end is left as it is.
     */
    static void refreshUncertainty(final SmartVoltmeterLevelResolver resolver, final long timestampMillis, final Uncertainty uncert) {
        if (!uncert.hasExpiry()) {
            resolver.uncertainties.remove(uncert);
            resolver.uncertainties.add(Uncertainty.create(uncert.kind, uncert.startMillis, timestampMillis + resolver.timerMillis));

            Logger2.tag("voltmeter_acc").log("Setting expiration of: '%s'", uncert.kind);
        }
    }

    /**
     * Matches the expiry step in checkLostConnection, giving the entry an end ten base delays
     * away, while keeping the entry's own kind.
     */
    static void setLostConnection(final SmartVoltmeterLevelResolver resolver, final long timestampMillis, final Uncertainty uncert) {
        if (!uncert.hasExpiry()) {
            final long durationMillis = (long)(resolver.baseDelayMillis * 10F);

            resolver.uncertainties.remove(uncert);
            resolver.uncertainties.add(Uncertainty.create(uncert.kind, uncert.startMillis, timestampMillis + durationMillis));

            Logger2.tag("voltmeter_acc").log("Setting expiration of '%s' to %s", uncert.kind, Duration.ofMillis(durationMillis));
        }
    }

    /**
     * The test that allTriplesMatch applies to each run of three consecutive readings.
     */
    private interface TriplePredicate {

        boolean test(int a, int b, int c);
    }
}
