/*
 * Each typed write method feeds one shared path. That path opens a HistoricalData request on
 * demand, stores the value in the request's data only when it differs from the merged history of
 * earlier sealed snapshots, and restarts a debounced timer. Sealing merges the open data into that
 * history and clears the open state. It then passes the request to the output observer unless the
 * request has no keys or only excluded keys. The first request is full, and so is the one after a
 * dropped full request; later ones are partial and carry only changed values.
 */
package app.device2;

import app.device.attributes.Attributes;
import app.device.attributes.HistoricalData;
import app.device.attributes.Mergeable;
import app.hub.HubRemoteId;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Objects;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import timber.log.Timber;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Accumulates attributes into {@link HistoricalData} snapshots and controls when they are sealed:
 * <ul>
 * <li>{@link #forceSeal()} seals the current snapshot on demand; the auto-sealing timer calls it as well
 * <li>Writing an attribute that is already in the current snapshot seals that snapshot first,
 * unless the attribute is listed in {@link Options#getExcludedFullAttributes()}
 * <li>A value equal to the one in the stored snapshot is not written again
 * <li>A sealed snapshot whose attributes are all excluded is not sent
 * </ul>
 */
public final class AttributeDataAccumulator implements Disposable, ValueWriter {

    /**
     * Called with the timestamp of the write that opens a snapshot; partial is false for a full
     * request and true for one that holds only changes against the stored snapshot.
     */
    public interface SnapshotFactory {
        HistoricalData create(long timestamp, boolean partial);
    }

    public interface IdSupplier {

        /**
         * Gives the attribute id under which commit stores the hub remote id; a null result makes
         * commit record nothing.
         */
        Integer get();
    }

    public interface SnapshotSupplier {
        /**
         * Produces the stored snapshot, called on the first seal and on the first seal after
         * clearStoredSnapshot.
         */
        Mergeable get();
    }

    /**
     * Receives, through onNext, each sealed request that is not dropped.
     */
    private final Observer output;
    private final IdSupplier idSupplier;
    private final SnapshotFactory requestFactory;
    private final SnapshotSupplier snapshotFactory;
    private final Options options;
    /**
     * Ids written since the open snapshot was created, including writes skipped as unchanged;
     * emptied on every seal.
     */
    private final Set trackedIds;
    private final Disposable sealTimer;
    /**
     * Every write pushes its id here, and the debounced subscription fires only once writes pause
     * for the auto-sealing duration.
     */
    private final Subject autoSealNotifier;
    /**
     * Running merge of every sealed snapshot, dropped ones included; null before the first seal
     * and after clearStoredSnapshot, which makes the next request full.
     */
    private Mergeable sealedSnapshot;
    /**
     * Open request; it and currentSnapshot are set together by createSnapshot and cleared together
     * by resetSnapshot, so both are null between a seal and the next write.
     */
    private HistoricalData snapshotBuilder;
    private Mergeable currentSnapshot;
    /**
     * True after a full request was dropped because all its keys were excluded, which makes the
     * next request full again and seeded with the stored data; cleared by any emitted request and
     * left unchanged when an empty or excluded partial request is dropped.
     */
    private boolean ignoreSeal;

    /**
     * @param output          receives sealed snapshots
     * @param requestFactory  creates new snapshots
     * @param snapshotFactory creates the stored snapshot that sealed ones are merged into
     * @param idSupplier      supplies the attribute id for the hub remote id
     * @param options         configuration options
     * @param scheduler       scheduler for the auto-sealing timer
     */
    public AttributeDataAccumulator(Observer output,
                                    SnapshotFactory requestFactory, SnapshotSupplier snapshotFactory,
                                    IdSupplier idSupplier,
                                    Options options,
                                    Scheduler scheduler) {
        this.output = output;
        this.requestFactory = requestFactory;
        this.snapshotFactory = snapshotFactory;
        this.idSupplier = idSupplier;
        this.options = options;

        this.trackedIds = new HashSet<>();

        this.autoSealNotifier = PublishSubject.create();
        // Debounce passes on the last id only after no write for the whole duration; with 500 ms,
        // writes at 0, 200 and 400 ms give one seal at about 900 ms.
        Disposable timer = autoSealNotifier
                .debounce(options.getAutoSealingDuration().toMillis(), TimeUnit.MILLISECONDS,
                        scheduler)
                .doOnNext(value -> onSealTimer((Integer) value)).subscribe();
        // Lets dispose and isDisposed act on the debounce subscription; the subject itself stays
        // open, so writes after dispose still accumulate but are no longer sealed by the timer.
        this.sealTimer = Disposables.fromAction(timer::dispose);
    }

    /**
     * The emitted id is not used; a timer tick tries to seal whatever is open.
     */
    private void onSealTimer(Integer integer) {
        forceSeal();
    }

    /**
     * seals up current snapshot explicitly, if ones is already created.
     **/
    public void forceSeal() {
        Timber.tag("data_accumulator").d("Attempt to force sealing snapshot: %s", currentSnapshot);
        // Returns early when nothing is open, for example when forceSeal is called twice in a row
        // with no write between.
        if (currentSnapshot == null || snapshotBuilder == null) {
            /* nothing to seal */
            return;
        }
        sealSnapshot();
    }

    /**
     * clears state about last snapshot which was used in attribute modifications' checks.
     */
    public void clearStoredSnapshot() {
        // Throws IllegalStateException while a snapshot is open, so callers must seal first;
        // afterwards the next request is full and every value is written, since no stored value is
        // left to compare with.
        Preconditions.checkState(currentSnapshot == null && snapshotBuilder == null);
        Timber.tag("data_accumulator").d("Clearing stored snapshot: %s", sealedSnapshot);
        sealedSnapshot = null;
    }

    @Override
    public void writeLongValue(int id, long timestamp, long value) {
        // Each typed write passes its own getter, used to read the stored snapshot for the
        // equality check, and its own writer, used to store into the open snapshot.
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getLong(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putLong(attribute, attributeValue));
    }

    @Override
    public void writeState(int id, long timestamp, Temperature value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getReading(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).setReading(attribute, attributeValue));
    }

    @Override
    public void writeBoolean(int id, long timestamp, boolean value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getBoolean(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putBoolean(attribute, attributeValue));
    }

    @Override
    public void writeDuration(int id, long timestamp, Duration value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getDuration(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putDuration(attribute, attributeValue));
    }

    @Override
    public void writeString(int id, long timestamp, String value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getString(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putString(attribute, attributeValue));
    }

    @Override
    public void writeInt(int id, long timestamp, int value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getInt(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putInt(attribute, attributeValue));
    }

    @Override
    public void dispose() {
        // Stops only the auto-sealing timer; the open snapshot is neither sealed nor cleared.
        sealTimer.dispose();
    }

    @Override
    public void writeTime(int id, long timestamp, LocalTime value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getTime(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putTime(attribute, attributeValue));
    }

    @Override
    public void writeMode(int id, long timestamp, Temperature value) {
        // Goes through recordValueDirect, which keeps the same seal, skip and timer rules as
        // recordValue.
        recordValueDirect(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getReadingValue(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).setReadingValue(attribute, attributeValue));
    }

    @Override
    public void writeModes(int id, long timestamp, Temperature[] value) {
        // Arrays::equals compares contents, so a new array with the same elements as the stored
        // one is skipped.
        recordValue(id, timestamp, value, Arrays::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getReadings(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).setReadings(attribute, attributeValue));
    }

    @Override
    public boolean isDisposed() {
        return sealTimer.isDisposed();
    }

    @Override
    public void writeKind(int id, long timestamp, SignalStrength value) {
        recordValue(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getRecord(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).setRecord(attribute, attributeValue));
    }

    @Override
    public void writeIntArray(int id, long timestamp, int[] value) {
        // Compared by contents as with writeModes.
        recordValue(id, timestamp, value, Arrays::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getIntArray(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putIntArray(attribute, attributeValue));
    }

    @Override
    public void commit(long timestamp, HubRemoteId hubId) {
        // A null id records nothing and does not restart the timer.
        Integer id = idSupplier.get();
        if (id != null) {
            // A null hub id is recorded as a null text value; Objects.equals treats it as equal to
            // a stored null, so it is skipped in that case.
            String remoteId = (hubId != null) ? hubId.getId() : null;
            recordValueDirect(id, timestamp, remoteId, Objects::equals,
                    (snapshot, attribute) -> ((Attributes) snapshot).getText(attribute),
                    (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putText(attribute, attributeValue));
        }
    }

    @Override
    public void writeBoxedInt(int id, long timestamp, Integer value) {
        recordValueDirect(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getInteger(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).putInteger(attribute, attributeValue));
    }

    @Override
    public void writeElapsed(int id, long timestamp, Duration value) {
        recordValueDirect(id, timestamp, value, Objects::equals,
                (snapshot, attribute) -> ((Attributes) snapshot).getTimeout(attribute),
                (snapshot, attribute, attributeValue) -> ((Attributes) snapshot).setTimeout(attribute, attributeValue));
    }

    private <T> void recordValue(int id, long timestamp, T value,
                                 ValueEquality<T> equals, ValueGetter<T> getter, SnapshotValueWriter<T> writer) {
        // Seals first when this id is already in the open snapshot, so one id never gets two
        // values in one request; writes of ids 4, 5, 4 give one request with 4 and 5 and a new one
        // for the second 4. Ids in the excluded full set never force this and stay in the same
        // snapshot.
        if (isTrackedAttribute(id)) {
            sealSnapshot();
        }

        // Runs after the possible seal, so a seal above is followed by a fresh snapshot stamped
        // with this write's timestamp.
        Mergeable snapshot = currentOrCreateSnapshot(timestamp);

        // Tracked even when the value is skipped below, so an unchanged repeat of the same id
        // still seals on its next write.
        trackedIds.add(id);
        // Written only if there is no history yet, the history lacks this id, or the value
        // differs; with 10 stored, a new 10 is skipped and 11 is written. A snapshot whose writes
        // were all skipped has no keys and is not emitted.
        if (sealedSnapshot == null || !((Attributes) sealedSnapshot).hasAttribute(id) ||
                !equals.matches(value, getter.get(sealedSnapshot, id))) {
            writer.write(snapshot, id, value);
        }

        // Pushed after every write, skipped or not, restarting the debounce.
        autoSealNotifier.onNext(id);
    }

    /**
     * Same steps as recordValue; only the writer interface type differs.
     */
    private <T> void recordValueDirect(int id, long timestamp, T value,
                                       ValueEquality<T> equals, ValueGetter<T> getter, DirectValueWriter<T> writer) {
        if (isTrackedAttribute(id)) {
            sealSnapshot();
        }

        Mergeable snapshot = currentOrCreateSnapshot(timestamp);

        trackedIds.add(id);
        if (sealedSnapshot == null || !((Attributes) sealedSnapshot).hasAttribute(id) ||
                !equals.matches(value, getter.get(sealedSnapshot, id))) {
            writer.write(snapshot, id, value);
        }
        autoSealNotifier.onNext(id);
    }

    private Mergeable currentOrCreateSnapshot(long timestamp) {
        // Reuses the open snapshot, or opens one stamped with this write's timestamp.
        return (snapshotBuilder != null && currentSnapshot != null)
                ? currentSnapshot
                : createSnapshot(timestamp);
    }

    private boolean isTrackedAttribute(int id) {
        // trackedIds is empty whenever nothing is open, so a true result always means there is a
        // snapshot to seal.
        return !options.getExcludedFullAttributes().contains(id) && trackedIds.contains(id);
    }

    private Mergeable createSnapshot(long timestamp) {
        // Only called when nothing is open; otherwise these checks throw IllegalStateException.
        Preconditions.checkState(snapshotBuilder == null);
        Preconditions.checkState(currentSnapshot == null);
        if (sealedSnapshot == null) {
            /* No stored snapshot yet: accumulate full data */
            snapshotBuilder = requestFactory.create(timestamp, false);
        } else {
            // After a dropped full request, the next one is full again and is seeded with the
            // stored data before new writes are added.
            if (ignoreSeal) {
                snapshotBuilder = requestFactory.create(timestamp, false);
                snapshotBuilder.setData(sealedSnapshot);
            } else {
                // With a stored history and the last full request emitted, only changes are
                // accumulated.
                snapshotBuilder = requestFactory.create(timestamp, true);
            }
        }
        currentSnapshot = snapshotBuilder.getData();
        return currentSnapshot;
    }

    private void sealSnapshot() {
        // Reached only with an open snapshot: forceSeal checks first, and recordValue seals only
        // for a tracked id.
        Preconditions.checkState(snapshotBuilder != null);
        Preconditions.checkState(currentSnapshot != null);
        Mergeable sealedSnapshot = this.sealedSnapshot;
        // The stored history is created lazily on the first seal.
        if (sealedSnapshot == null) {
            sealedSnapshot = snapshotFactory.get();
            this.sealedSnapshot = sealedSnapshot;
        }
        // Merged before any drop check, so values of dropped requests still count as stored and
        // later equal values are skipped.
        sealedSnapshot.merge(currentSnapshot);
        HistoricalData request = snapshotBuilder;
        Mergeable snapshot = currentSnapshot;
        // Cleared before the checks, so every exit leaves nothing open and trackedIds empty.
        resetSnapshot();

        Timber.tag("data_accumulator").v("Sealing snapshot with attributes: [%s]", Joiner.on(",").join(((Attributes) snapshot).getKeys()));
        // No keys means every write was skipped as unchanged; nothing is sent and ignoreSeal keeps
        // its value.
        if (((Attributes) snapshot).getKeys().isEmpty()) {
            return;
        }
        // Partial and full requests are checked against separate exclusion sets, and only a
        // dropped full request sets ignoreSeal; full keys {7} with excluded full {7,8} are dropped
        // and the next request is full.
        if (request.isPartial()) {
            if (isIgnoredEmptySnapshot(options.getExcludedPartialAttributes(),
                    ((Attributes) snapshot).getKeys())) {
                return;
            }
        } else {
            if (isIgnoredEmptySnapshot(options.getExcludedFullAttributes(), ((Attributes) snapshot).getKeys())) {
                ignoreSeal = true;
                return;
            }
        }
        // Reset on every emitted request, so later requests go back to partial.
        ignoreSeal = false;
        output.onNext(request);
    }

    private boolean isIgnoredEmptySnapshot(Set snapshotWithAttributes, Set attributes) {
        // An empty exclusion set never drops anything; otherwise a snapshot is dropped only if all
        // its keys are excluded, so with {7,8} keys {7} are dropped and keys {7,9} are sent.
        if (snapshotWithAttributes.isEmpty() || !snapshotWithAttributes.containsAll(attributes)) {
            return false;
        }
        Timber.tag("data_accumulator")
                .v("Ignored sealed snapshot with 'empty' attributes: [%s]", Joiner.on(",").join(attributes));
        return true;
    }

    private void resetSnapshot() {
        // Clearing trackedIds here is what lets the same ids be written again into the next
        // snapshot without sealing it at once.
        snapshotBuilder = null;
        currentSnapshot = null;
        trackedIds.clear();
    }


    private interface SnapshotValueWriter<T> {
        /**
         * Stores a value into an open snapshot; the Object argument is cast to Attributes inside
         * each caller's lambda.
         */
        void write(Object o, int i, T t);
    }

    private interface DirectValueWriter<T> {
        void write(Object o, int i, T t);
    }

    private interface ValueGetter<T> {
        /**
         * Reads the stored snapshot's value for an id, used only after hasAttribute has confirmed
         * the id is present.
         */
        T get(Object o, int i);
    }

    private interface ValueEquality<T> {

        boolean matches(T a, T b);
    }


    /**
     * Settings made through OptionsBuilder; both exclusion sets hold attribute ids and are empty
     * when not set.
     */
    public static class Options {
        /**
         * Quiet time after the last write before the timer seals.
         */
        private final Duration autoSealingDuration;
        /**
         * Ids that may repeat within one snapshot without sealing it; a full snapshot holding only
         * these ids is dropped.
         */
        private final Set excludedFullAttributes;
        /**
         * A partial snapshot holding only these ids is dropped.
         */
        private final Set excludedPartialAttributes;


        Options(@NonNull Duration autoSealingDuration,
                @NonNull Set excludedFullSnapshotBreakingAttributes,
                @NonNull Set excludedPartialSnapshotBreakingAttributes) {
            this.autoSealingDuration = autoSealingDuration;
            this.excludedFullAttributes = excludedFullSnapshotBreakingAttributes;
            this.excludedPartialAttributes = excludedPartialSnapshotBreakingAttributes;
        }

        @NonNull
        public static AttributeDataAccumulator.Options.OptionsBuilder builder() {
            return new OptionsBuilder();
        }

        private static Set emptyFullExclusions() {
            return Collections.emptySet();
        }

        private static Set emptyPartialExclusions() {
            return Collections.emptySet();
        }

        public @NonNull
        Duration getAutoSealingDuration() {
            return this.autoSealingDuration;
        }

        public @NonNull
        Set getExcludedFullAttributes() {
            return this.excludedFullAttributes;
        }

        public @NonNull
        Set getExcludedPartialAttributes() {
            return this.excludedPartialAttributes;
        }


        /**
         * The boolean flags record whether a setter was called, so build uses an empty set for an
         * exclusion that was never set.
         */
        public static class OptionsBuilder {
            private Duration autoSealingDuration;
            private boolean excludedFullSnapshotBreakingAttributesSet;
            private Set excludedFullSnapshotBreakingAttributes$value;
            private boolean excludedPartialSnapshotBreakingAttributesSet;
            private Set excludedPartialSnapshotBreakingAttributes$value;

            @NonNull
            public AttributeDataAccumulator.Options.OptionsBuilder setAutoSealingDuration(@NonNull Duration autoSealingDuration) {
                // Rejects null at once with NullPointerException instead of failing later in
                // build.
                if (autoSealingDuration == null) {
                    throw new NullPointerException("autoSealingDuration is marked non-null but is null");
                } else {
                    this.autoSealingDuration = autoSealingDuration;
                    return this;
                }
            }

            @NonNull
            public AttributeDataAccumulator.Options build() {
                Set excludedFullSnapshotBreakingAttributes$value = this.excludedFullSnapshotBreakingAttributes$value;
                if (!this.excludedFullSnapshotBreakingAttributesSet) {
                    excludedFullSnapshotBreakingAttributes$value = AttributeDataAccumulator.Options.emptyFullExclusions();
                }

                Set excludedPartialSnapshotBreakingAttributes$value = this.excludedPartialSnapshotBreakingAttributes$value;
                if (!this.excludedPartialSnapshotBreakingAttributesSet) {
                    excludedPartialSnapshotBreakingAttributes$value = AttributeDataAccumulator.Options.emptyPartialExclusions();
                }

                return new AttributeDataAccumulator.Options(this.autoSealingDuration, excludedFullSnapshotBreakingAttributes$value, excludedPartialSnapshotBreakingAttributes$value);
            }

            @NonNull
            public AttributeDataAccumulator.Options.OptionsBuilder setExcludedFullAttributes
                    (@NonNull Set excludedFullAttributes) {
                if (excludedFullAttributes == null) {
                    throw new NullPointerException("excludedFullSnapshotBreakingAttributes is marked non-null but is null");
                } else {
                    this.excludedFullSnapshotBreakingAttributes$value = excludedFullAttributes;
                    this.excludedFullSnapshotBreakingAttributesSet = true;
                    return this;
                }
            }

            @NonNull
            public AttributeDataAccumulator.Options.OptionsBuilder setExcludedPartialAttributes(@NonNull Set excludedPartialAttributes) {
                if (excludedPartialAttributes == null) {
                    throw new NullPointerException("excludedPartialSnapshotBreakingAttributes is marked non-null but is null");
                } else {
                    this.excludedPartialSnapshotBreakingAttributes$value = excludedPartialAttributes;
                    this.excludedPartialSnapshotBreakingAttributesSet = true;
                    return this;
                }
            }

            @Override
            @NonNull
            public String toString() {
                return "AttributeDataAccumulator.Options.OptionsBuilder(autoSealingDuration=" + this.autoSealingDuration + ", excludedFullSnapshotBreakingAttributes$value=" + this.excludedFullSnapshotBreakingAttributes$value + ", excludedPartialSnapshotBreakingAttributes$value=" + this.excludedPartialSnapshotBreakingAttributes$value + ")";
            }

            OptionsBuilder() {
            }
        }
    }
}
