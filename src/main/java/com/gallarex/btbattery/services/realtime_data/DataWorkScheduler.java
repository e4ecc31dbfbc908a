/*
 * Schedules per-device data receiving, data sending, periodic empty-snapshot creation and hub-ID
 * work through WorkManager, driven by device callbacks and the app lifecycle. Per-device works get
 * unique names and a "physical:" tag built from the device identifier, which lets onStop and
 * lifecycle changes map enqueued works back to their parent device and reschedule them. Scheduling
 * that depends on existing works first queries WorkManager, converts the future to a Single, and
 * enqueues only after inspecting the result. Those subscriptions are held per device and per kind,
 * receiving or sending, so cancelling disposes them. A set of devices with a newly enqueued
 * unrestricted sending gates later pause or update requests, and openSession turns an immediate
 * sending into a Completable that ends with the work's final state.
 */
package com.gallarex.btbattery.services.realtime_data;

import android.util.Pair;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Function;

import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;

import app.hub.HubRemoteId;

import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import io.reactivex.Single;
import io.reactivex.CompletableSource;
import io.reactivex.MaybeSource;

import io.reactivex.disposables.Disposable;

import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;
import androidx.collection.SparseArrayCompat;
import androidx.lifecycle.LiveDataReactiveStreams;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.subjects.CompletableSubject;
import javax.inject.Provider;
import timber.log.Timber;

/**
 * Each callback enqueues or cancels work. The lifecycle observer only acts after onQuit registers
 * it, and onRefresh removes it again.
 */
public class DataWorkScheduler implements DeviceCallbacks, DeviceActions {

    /**
     * Supplies the device entry whose poll result onData sends as unattended work.
     */
    private final DataStore remoteIdLookup;
    /**
     * Resolves a device identifier parsed from a work tag to its parent device in findRemoteId.
     */
    private final DeviceRepository idStore;
    /**
     * Resolved to a WorkManager on every call to getWorkManager; the cast there requires it to
     * supply one.
     */
    private final Provider workManagerProvider;
    /**
     * Turns the future returned by getWorkInfos into a Single of the work info list, as every
     * query here casts it.
     */
    private final Function futureConverter;
    /**
     * Turns the Operation returned by enqueueUniqueWork into a CompletableSource, so enqueueing
     * can be chained before the id lookup.
     */
    private final Function operationConverter;
    /**
     * Delay for constrained sending on disconnect and for unrestricted sending on update.
     */
    private final Duration sendingDelay;
    /**
     * Fixed at zero by the constructor; used by onAttach and onStateChanged, so both start
     * receiving without delay.
     */
    private final Duration receivingDelay;
    /**
     * getReceivingInterval picks this or the foreground interval depending on inForeground.
     */
    private final Duration backgroundReceivingInterval;
    private final Duration foregroundReceivingInterval;
    /**
     * Serves as both the repeat interval and the initial delay of the empty-snapshot work.
     */
    private final Duration periodicEmptyInterval;
    /**
     * Identifiers of devices whose unrestricted sending was newly enqueued. While an identifier is
     * present, onPause and onUpdate pass allowInsert false; cancelObservingSendingStates removes
     * it.
     */
    private final Set unrestrictedHubs;
    /**
     * Maps PendingType.RECEIVING and SENDING to a map from device identifier to the
     * ListCompositeDisposable holding that device's query and observation subscriptions.
     */
    private final SparseArrayCompat pendingByType;
    /**
     * Used to observe work LiveData in observeWorkStatus and to register the lifecycle observer.
     */
    private final LifecycleOwner lifecycleOwner;
    /**
     * Starts true, so a first onResume from the owner does nothing; only a pause followed by a
     * resume triggers rescheduling.
     */
    private boolean inForeground = true;
    // Switches receiving between the foreground and background intervals
    private final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {

        @Override
        public void onResume(LifecycleOwner owner) {
            // The guard makes each foreground or background transition reschedule once, even if
            // the event repeats.
            if (inForeground) return;
            Timber.tag("data_sending_scheduler").d("Rescheduling fetch of data in foreground...");
            inForeground = true;
            // True leads, for each device with enqueued receiving, to onAttach: immediate
            // receiving with REPLACE.
            rescheduleReceiving(true);
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            // Same one-transition guard as onResume.
            if (!inForeground) return;
            Timber.tag("data_sending_scheduler").d("Rescheduling fetch of data in background...");
            inForeground = false;
            // False leads to onResume per device, which now reads the background interval because
            // inForeground was set first.
            rescheduleReceiving(false);
        }
    };

    /**
     * Only the receiving and sending pending maps are created, and receivingDelay is always zero
     * whatever the arguments are.
     */
    public DataWorkScheduler(
        DataStore remoteIdLookup,
        DeviceRepository idStore,
        LifecycleOwner lifecycleOwner,
        Provider workManagerProvider,
        Function futureConverter,
        Function operationConverter,
        Duration sendingDelay,
        Duration periodicEmptyInterval,
        Duration foregroundReceivingInterval, Duration backgroundReceivingInterval) {
        this.remoteIdLookup = remoteIdLookup;
        this.idStore = idStore;
        this.workManagerProvider = workManagerProvider;
        this.futureConverter = futureConverter;
        this.operationConverter = operationConverter;
        this.periodicEmptyInterval = periodicEmptyInterval;
        this.sendingDelay = sendingDelay;
        this.foregroundReceivingInterval = foregroundReceivingInterval;
        this.backgroundReceivingInterval = backgroundReceivingInterval;
        this.receivingDelay = Duration.ZERO;
        this.lifecycleOwner = lifecycleOwner;
        this.pendingByType = new SparseArrayCompat();
        this.pendingByType.put(PendingType.RECEIVING, new HashMap());
        this.pendingByType.put(PendingType.SENDING, new HashMap());
        // A concurrent set, since it is changed from Rx callbacks as well as from the calling
        // thread.
        this.unrestrictedHubs = Collections.newSetFromMap(new ConcurrentHashMap());
    }

    private WorkManager getWorkManager() {
        return ((WorkManager) workManagerProvider.get());
    }

    /**
     * Log label: the device address when non-null, otherwise the numeric identifier, e.g.
     * identifier 42 without an address gives "42".
     */
    private static String hubLabel(PhysicalDevice device) {
        return (
            device.deviceAddress() != null
            ?
            device.deviceAddress()
            :
            String.valueOf(device.identifier().getValue())
        );
    }

    private String periodicPollWorkName(PhysicalDevice device) {
        // Example: identifier 42 gives device.poll.data.periodic.42. Locale.ROOT keeps the digits
        // ASCII whatever the device locale is.
        return String.format(Locale.ROOT, "device.poll.data.periodic.%d", device.identifier().getValue());
    }

    private String unrestrictedPollWorkName(PhysicalDevice device) {
        return String.format(Locale.ROOT, "unrestricted.device.poll.data.periodic.%d", device.identifier().getValue());
    }

    private String sendOnceWorkName(PhysicalDevice device) {
        return String.format(Locale.ROOT, "device.send.data.once.%d", device.identifier().getValue());
    }

    /**
     * The constrained and unrestricted once-sending names differ only by prefix, so both can exist
     * for one device; scheduleUnrestrictedSending queries both.
     */
    private String unrestrictedSendOnceWorkName(PhysicalDevice device) {
        return String.format(Locale.ROOT, "unrestricted.device.send.data.once.%d", device.identifier().getValue());
    }

    /**
     * Cancelled by cancelCreationOfEmptySnapshots and replaced by each onDetach.
     */
    private String periodicEmptyWorkName(PhysicalDevice device) {
        return String.format(Locale.ROOT, "device.create.empty.data.periodic.%d", device.identifier().getValue());
    }

    /**
     * Waits for a connected network. The physical tag lets findRemoteId recover the device, and
     * the constrained tag marks the work for the tag checks. The DeviceRequest flag is true here
     * and false in the unrestricted builders.
     */
    private OneTimeWorkRequest buildConstrainedReceivingWork(PhysicalDevice device, Duration delay) {
        DataReceivingWorker.DeviceRequest request = new DataReceivingWorker.DeviceRequest(device, true);
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();
        return new OneTimeWorkRequest.Builder(DataReceivingWorker.class)
            .setInitialDelay(delay)
            .setConstraints(constraints)
            .setInputData(request.toData())
            .addTag(physicalTag(device))
            .addTag(WORK_TAG_CONSTRAINED)
            .build();
    }

    /**
     * The constrained tag added here is what isConstrainedSending detects in
     * enqueueUnrestrictedSending.
     */
    private OneTimeWorkRequest buildConstrainedSendingWork(PhysicalDevice device, Duration delay) {
        DataSendingWorker.DeviceRequest request = new DataSendingWorker.DeviceRequest(device, true);
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();
        return new OneTimeWorkRequest.Builder(DataSendingWorker.class)
            .setInitialDelay(delay)
            .setConstraints(constraints)
            .setInputData(request.toData())
            .addTag(physicalTag(device))
            .addTag(WORK_TAG_CONSTRAINED)
            .build();
    }

    /**
     * Has no constraints, so it becomes runnable as soon as the delay passes, with or without
     * network.
     */
    private OneTimeWorkRequest buildUnrestrictedReceivingWork(PhysicalDevice device, Duration delay) {
        DataReceivingWorker.DeviceRequest request = new DataReceivingWorker.DeviceRequest(device, false);
        return new OneTimeWorkRequest.Builder(DataReceivingWorker.class)
            .setInitialDelay(delay)
            .setInputData(request.toData())
            .addTag(physicalTag(device))
            .addTag(WORK_TAG_UNRESTRICTED)
            .build();
    }

    private OneTimeWorkRequest buildUnrestrictedSendingWork(PhysicalDevice device, Duration delay) {
        DataSendingWorker.DeviceRequest request = new DataSendingWorker.DeviceRequest(device, false);
        return new OneTimeWorkRequest.Builder(DataSendingWorker.class)
            .setInitialDelay(delay)
            .setInputData(request.toData())
            .addTag(physicalTag(device))
            .addTag(WORK_TAG_UNRESTRICTED)
            .build();
    }

    /**
     * Carries no input and no tags of its own; it is managed only by its unique name.
     */
    private OneTimeWorkRequest buildHubIdWork() {
        return new OneTimeWorkRequest.Builder(DataFetchHubIdWorker.class)
            .setConstraints(new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build())
            .build();
    }

    // Looks up the named works in the given states and passes their infos to the function;
    // the resulting subscription is kept in the device's disposables
    private void pipeWorkQuery(
        DisposableContainer subjectDisposal,
        List names,
        List additionalStates,
        ResultFunction function
    ) {
        // An empty state list adds no state filter, so queries from the receiving paths and
        // onDisconnect match works in any state.
        WorkQuery query = WorkQuery.Builder
            .fromUniqueWorkNames(names)
            .addStates(additionalStates)
            .build();
        Single workInfos = (Single) futureConverter.apply(getWorkManager().getWorkInfos(query));
        // The container keeps the subscription, so disposeSubject can stop the pending query and
        // any enqueue chained on it.
        subjectDisposal.add(workInfos.flatMapCompletable(function::apply).subscribe());
    }

    /**
     * Queries enqueued works tagged with the DataReceivingWorker class name, which WorkManager
     * adds to each request for that worker, so both constrained and unrestricted receiving are
     * covered. A device with both kinds is rescheduled once per work. A work without a physical
     * tag makes findRemoteId throw; the error is logged, ends the stream, and onErrorComplete
     * keeps it from reaching subscribe.
     */
    private void rescheduleReceiving(boolean foreground) {
        var res = ((Single) futureConverter.apply(getWorkManager().getWorkInfos(
            WorkQuery.Builder
                .fromTags(List.of(DataReceivingWorker.class.getName()))
                .addStates(List.of(WorkInfo.State.ENQUEUED))
                .build()
        )));
        res.flatMapObservable(infos -> Observable.fromIterable((Iterable) infos))
            .map(info -> findRemoteId((WorkInfo) info))
            .filter(parent -> ((Optional) parent).isPresent())
            .map(parent -> ((Optional) parent).get())
            .doOnNext(device -> rescheduleFetch(foreground, (PhysicalDevice) device))
            .doOnError(error -> logFetchRescheduleFailure((Throwable) error))
            .ignoreElements()
            .onErrorComplete().subscribe();
    }

    /**
     * onBind cancels both sending names and removes the device from unrestrictedHubs, so the
     * following onPause is allowed to insert an immediate unrestricted sending.
     */
    private void rescheduleSending(PhysicalDevice device) {
        onBind(device);
        onPause(device);
    }

    /**
     * Cancels both poll names and disposes pending receiving subscriptions first. A true flag then
     * calls onAttach (zero delay, REPLACE), and false calls onResume (current interval, KEEP).
     */
    private void rescheduleFetch(
        boolean backgroundDelays,
        PhysicalDevice device
    ) {
        Timber.tag("data_sending_scheduler").d("[%s] Re-schedule fetch work", hubLabel(device));
        cancelObservingReceivingStates(device);
        if (backgroundDelays) onAttach(device);
        else onResume(device);
    }

    /**
     * Covers both the constrained and the unrestricted poll name of the device.
     */
    private void cancelObservingReceivingStates(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").i("[%s] Cancelling any receiving", hubLabel(device));
        disposeSubject(device, getPendingMap(PendingType.RECEIVING));
        getWorkManager().cancelUniqueWork(periodicPollWorkName(device));
        getWorkManager().cancelUniqueWork(unrestrictedPollWorkName(device));
    }

    private void cancelObservingSendingStates(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").i("[%s] Cancelling sending", hubLabel(device));
        disposeSubject(device, getPendingMap(PendingType.SENDING));
        getWorkManager().cancelUniqueWork(sendOnceWorkName(device));
        getWorkManager().cancelUniqueWork(unrestrictedSendOnceWorkName(device));
        // After removal, the next onPause or onUpdate may insert again.
        unrestrictedHubs.remove(device.identifier());
    }

    /**
     * After the cancel, onDetach enqueues the periodic work again, so its schedule restarts from
     * now with the full initial delay.
     */
    private void rescheduleEmptySnapshot(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").d("[%s] Re-schedule sending empty snapshot work", hubLabel(device));
        cancelCreationOfEmptySnapshots(device);
        onDetach(device);
    }

    private void cancelCreationOfEmptySnapshots(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").i("[%s] Cancelling empty creating and sending", hubLabel(device));
        getWorkManager().cancelUniqueWork(periodicEmptyWorkName(device));
    }

    /**
     * Resolves the work id from operation and then follows that work's LiveData, passing each
     * WorkInfo to consumer until a finished state arrives. SUCCEEDED completes; any other finished
     * state becomes an error naming the state. The outcome is relayed into a CompletableSubject,
     * and the inner chain ends in onErrorComplete, so callers see errors only through the subject.
     */
    private Completable observeWorkStatus(Single operation, Consumer consumer, DisposableContainer subjectDisposal) {
        CompletableSubject completableSubject = CompletableSubject.create();
        Disposable disposable = operation
            .flatMapPublisher(id -> {
                // Observed through the lifecycle owner, so LiveData delivers updates only while
                // the owner is at least started.
                return Flowable.fromPublisher(LiveDataReactiveStreams.toPublisher(
                    lifecycleOwner,
                    getWorkManager().getWorkInfoByIdLiveData((UUID) id)
                )).doOnCancel(() -> {
                    Timber.tag("data_sending_scheduler").d("Observing work %s is cancelled", id);
                });
            })
            .doOnNext(consumer::accept)
            .takeUntil((Predicate) info -> ((WorkInfo) info).getState().isFinished())
            .lastOrError()
            .flatMapCompletable(info -> 
                (
                    ((WorkInfo) info).getState() == WorkInfo.State.SUCCEEDED
                    ?
                    Completable.complete()
                    :
                    Completable.error(
                        () -> new RuntimeException("Work is failed wit " + ("status " + ((WorkInfo) info).getState()))
                    )
                )
            )
            .compose(completion -> {
                return ((Completable) completion)
                .doOnComplete(completableSubject::onComplete)
                .doOnError(error -> completableSubject.onError((Throwable) error))
                .doOnDispose(() -> {
                    // If the inner chain is disposed before finishing, e.g. by disposeSubject, the
                    // subject receives a CancellationException, so a waiting caller still gets a
                    // terminal event.
                    if (
                        !completableSubject.hasThrowable() &&
                        !completableSubject.hasComplete()
                    ) completableSubject.onError(new CancellationException());
                });
            })
            .onErrorComplete().subscribe();
        // Held in the device's container, so cancelling that kind of work also stops the
        // observation.
        subjectDisposal.add(disposable);
        // Disposing the returned Completable disposes the inner chain as well.
        return completableSubject.doOnDispose(disposable::dispose);
    }

    /**
     * Emits the request's id when WorkManager holds a work with that id after enqueueing. It
     * completes empty when no such work exists, as happens when KEEP left an existing work of that
     * name in place. Callers log the first case as enqueued and the second as kept.
     */
    private Maybe enqueueUniqueWorkSingle(String tag, ExistingWorkPolicy policy, OneTimeWorkRequest work) {
        return enqueueWorkCompletable(tag, policy, work)
            .toSingle(work::getId)
            .flatMapMaybe(id -> observeWorkResult((UUID) id));
    }

    private Completable enqueueWorkCompletable(String tag, ExistingWorkPolicy policy, OneTimeWorkRequest work) {
        // Defer postpones the enqueue call until subscription, so building the chain has no side
        // effect.
        return Completable.defer(() -> 
            enqueueUniqueWork(tag, policy, work)
        );
    }

    private CompletableSource enqueueUniqueWork(String tag, ExistingWorkPolicy policy, OneTimeWorkRequest work) {
        return (CompletableSource) operationConverter.apply(
            getWorkManager().enqueueUniqueWork(tag, policy, work)
        );
    }

    private Completable enqueueConstrainedSending(PhysicalDevice device, Duration delay, String tag, List activeWorks) {
        // KEEP leaves an active work of this name untouched, so repeated disconnects do not move
        // an earlier send later.
        final ExistingWorkPolicy behavior = ExistingWorkPolicy.KEEP;
        Timber.tag("data_sending_scheduler").i("[%s] Enqueueing (%s) constrained sending in %s", hubLabel(device), behavior, delay);
        return enqueueUniqueWorkSingle(tag, behavior,
            buildConstrainedSendingWork(device, delay)
        )
            .doOnSuccess(uuid -> logConstrainedSendingEnqueued(device, (UUID) uuid))
            .doOnComplete(() -> logConstrainedSendingKept(device))
            .ignoreElement();
    }

    private static void logConstrainedSendingEnqueued(PhysicalDevice device, UUID id) {
        Timber.tag("data_sending_scheduler").v("[%s] Enqueued constrained sending", hubLabel(device));
    }

    private static void logConstrainedSendingKept(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").v("[%s] Kept existing constrained sending", hubLabel(device));
    }

    /**
     * An empty list means the id was never stored, which turns the Maybe empty.
     */
    private MaybeSource observeWorkResult(UUID id) {
        return ((Single) futureConverter.apply(getWorkManager().getWorkInfos(WorkQuery.fromIds(id))))
            .filter((list) -> !((List) list).isEmpty())
            .map((list) -> id);
    }

    private Completable enqueueConstrainedReceiving(PhysicalDevice device, Duration delay, String tag, List activeWorks) {
        final ExistingWorkPolicy behavior = ExistingWorkPolicy.KEEP;
        Timber.tag("data_sending_scheduler").i("[%s] Enqueueing (%s) constrained receiving in %s", hubLabel(device), behavior, delay);
        return enqueueUniqueWorkSingle(tag, behavior,
            buildConstrainedReceivingWork(device, delay)
        )
            .doOnSuccess(uuid -> logConstrainedReceivingEnqueued(device, (UUID) uuid))
            .doOnComplete(() -> logConstrainedReceivingKept(device))
            .ignoreElement();
    }

    private static void logConstrainedReceivingEnqueued(PhysicalDevice device, UUID id) {
        Timber.tag("data_sending_scheduler").v("[%s] Enqueued constrained receiving", hubLabel(device));
    }

    private static void logConstrainedReceivingKept(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").v("[%s] Kept existing constrained receiving", hubLabel(device));
    }

    /**
     * The policy comes from the caller: REPLACE from onAttach, KEEP from onResume,
     * APPEND_OR_REPLACE from onConnect.
     */
    private Completable enqueueUnrestrictedReceiving(PhysicalDevice device, ExistingWorkPolicy behavior, Duration delay, String tag, List enqueuedWorks) {
        Timber.tag("data_sending_scheduler").i("[%s] Enqueueing (%s) unrestricted receiving in %s", hubLabel(device), behavior, delay);
        return enqueueUniqueWorkSingle(tag, behavior,
            buildUnrestrictedReceivingWork(device, delay)
        )
            .doOnSuccess(uuid -> logUnrestrictedReceivingEnqueued(device, (UUID) uuid))
            .doOnComplete(() -> logUnrestrictedReceivingKept(device))
            .ignoreElement();
    }

    private static void logUnrestrictedReceivingEnqueued(PhysicalDevice device, UUID id) {
        Timber.tag("data_sending_scheduler").v("[%s] Enqueued unrestricted receiving", hubLabel(device));
    }

    private static void logUnrestrictedReceivingKept(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").v("[%s] Kept existing unrestricted receiving", hubLabel(device));
    }

    private static void logSendingChange(PhysicalDevice device, WorkInfo info) {
        Timber.tag("data_sending_scheduler").v("[%s] Enqueued sending (%s) changed status to: %s", hubLabel(device), info.getId(), info.getState());
    }

    // Used by DataWorkConsumer and DataWorkFunction.
    static void handleWorkState(PhysicalDevice device, WorkInfo info) {
        logSendingChange(device, info);
    }

    /**
     * Static bridge that lets package code reach the private receiving enqueue of a given
     * scheduler.
     */
    static Completable applyResults(DataWorkScheduler scheduler, PhysicalDevice device, ExistingWorkPolicy policy,
            Duration delay, String tag, List enqueuedWorks) {
        return scheduler.enqueueUnrestrictedReceiving(device, policy, delay, tag, enqueuedWorks);
    }

    /**
     * enqueuedWorks are the ENQUEUED or RUNNING works under either once-sending name, split by tag
     * into constrained and unrestricted ids. Example: with only a constrained work and allowInsert
     * false (device already in unrestrictedHubs) the request is skipped; the same with allowInsert
     * true schedules; with no works at all it schedules.
     */
    private Completable enqueueUnrestrictedSending(PhysicalDevice device, Duration delay, String tag, List enqueuedWorks, boolean allowInsert, MaybeEmitter forObserver) {
        final Set constrainedIds = (Set) enqueuedWorks.stream()
            .filter(info -> isConstrainedSending((WorkInfo) info))
            .map(info -> ((WorkInfo) info).getId())
            .collect(Collectors.toSet());
        final Set uuids = (Set) enqueuedWorks.stream()
            .filter(info -> isUnrestrictedSending((WorkInfo) info))
            .map(info -> ((WorkInfo) info).getId())
            .collect(Collectors.toSet());
        boolean hasConstrained = !constrainedIds.isEmpty();
        boolean hasUnrestricted = !uuids.isEmpty();
        // Skip when both kinds are already enqueued, or when a constrained one is and insertion isn't allowed
        boolean schedule;
        if (hasConstrained && hasUnrestricted) {
            Timber.tag("data_sending_scheduler")
                .v("[%s] Ignored(#1) attempt of scheduling unrestricted sending in %s", hubLabel(device), delay);
            schedule = false;
        } else if (!hasConstrained || allowInsert) {
            schedule = true;
        } else {
            Timber.tag("data_sending_scheduler")
                .v("[%s] Ignored(#2) attempt of scheduling unrestricted sending in %s", hubLabel(device), delay);
            schedule = false;
        }
        if (!schedule) {
            // A skipped request still answers an observer, with an existing unrestricted id to
            // follow or with an empty completion when there is none.
            if (forObserver != null) {
                uuids.stream().findAny().ifPresentOrElse(id -> forObserver.onSuccess(id), () -> forObserver.onComplete());
            }
            return Completable.complete();
        }
        // Zero delay, as from onPause and immediate sending, replaces any pending unrestricted
        // sending so it runs now. The non-zero delay from onUpdate keeps an existing one at its
        // earlier time.
        final ExistingWorkPolicy behavior = (
            delay == Duration.ZERO
            ?
            ExistingWorkPolicy.REPLACE
            :
            ExistingWorkPolicy.KEEP
        );
        Timber.tag("data_sending_scheduler").i("[%s] Enqueueing (%s) unrestricted sending in %s", hubLabel(device), behavior, delay);
        return enqueueUniqueWorkSingle(tag, behavior,
            buildUnrestrictedSendingWork(device, delay)
        )
            .doOnSuccess(uuid -> unrestrictedHubs.add(device.identifier()))
            .doOnSuccess(uuid -> logUnrestrictedSendingEnqueued(device, (UUID) uuid))
            .doOnComplete(() -> logUnrestrictedSendingKept(device))
            .compose(incoming -> attachSendingCallbacks(forObserver, uuids, (Maybe) incoming))
            .ignoreElement();
    }

    private static void logUnrestrictedSendingEnqueued(PhysicalDevice device, UUID id) {
        Timber.tag("data_sending_scheduler").v("[%s] Enqueued unrestricted sending", hubLabel(device));
    }

    private static void logUnrestrictedSendingKept(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").v("[%s] Kept (replaced) existing unrestricted sending", hubLabel(device));
    }

    /**
     * Tags read by isUnrestrictedSending and isConstrainedSending; each of the four per-device
     * one-time builders adds one of these two.
     */
    private static final String WORK_TAG_UNRESTRICTED = "unrestricted";

    private static final String WORK_TAG_CONSTRAINED = "constrained";

    /**
     * Used as a tag, not a unique name: onData enqueues without a name, so several such works can
     * coexist, and onStart cancels them all by this tag.
     */
    private static final String WORK_NAME_ONCE_UNATTENDED = "device.send.unattended.data.once";

    /**
     * Unique name shared by onReset, which replaces the work, and onPrepare, which cancels it.
     */
    private static final String WORK_NAME_ONCE_HUB_ID =  "hub.receive.hub_id.once";

    /**
     * Prefix joining the device identifier in the tag that findRemoteId parses back.
     */
    private static final String PHYSICAL_PREFIX = "physical:";

    /**
     * The input carries the poll result, device type, timestamp and hub remote id. The work has no
     * physical tag, so findRemoteId could not map it to a device.
     */
    private static OneTimeWorkRequest buildUnattendedSendingWork(
        DataPollResult data, PhysicalDevice device,
        long time, HubRemoteId id
    ) {
        DataClearHubIdUnattendedWorker.ClearHubIdInput input = new DataClearHubIdUnattendedWorker.ClearHubIdInput(data, device.type(), time, id);
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();
        return new OneTimeWorkRequest.Builder(DataClearHubIdUnattendedWorker.class)
            .setConstraints(constraints)
            .setInputData(input.toWorkData())
            .addTag(WORK_NAME_ONCE_UNATTENDED)
            .build();
    }

    /**
     * clear disposes the subscriptions held for the device but leaves the container in the map for
     * later additions. A device with no entry is left as it is.
     */
    private void disposeSubject(PhysicalDevice device, Map pendingMap) {
        final ListCompositeDisposable subject = (ListCompositeDisposable) pendingMap.get(device.identifier());
        if (subject != null) subject.clear();
    }


    /**
     * Callback type of pipeWorkQuery; it turns the work info list into a CompletableSource.
     */
    static interface ResultFunction extends Function { }

    /**
     * Keys into pendingByType; getPendingMap rejects any other value.
     */
    private static final class PendingType {
        public static final int RECEIVING = 1;

        public static final int SENDING = 2;

        private PendingType() { }
    }

    private static String physicalTag(PhysicalDevice device) {
        // Example: identifier 42 gives physical:42, which findRemoteId turns back into
        // DeviceIdentifier 42.
        return PHYSICAL_PREFIX + device.identifier().getValue();
    }

    private static boolean isPhysicalTag(String tag) {
        return tag.startsWith(PHYSICAL_PREFIX);
    }

    private static String stripPhysicalPrefix(String tag) {
        return tag.substring(PHYSICAL_PREFIX.length());
    }

    private static DeviceIdentifier parseLongId(String rawId) {
        // Throws NumberFormatException if the text after the prefix is not a number; inside the Rx
        // chains this ends the stream like a missing tag.
        return DeviceIdentifier.of(Long.parseLong(rawId));
    }

    /**
     * Only ENQUEUED and RUNNING works under both once-sending names are queried, so finished works
     * never block a new one. The query subscription goes into the device's sending container.
     */
    private void scheduleUnrestrictedSending(PhysicalDevice device, Duration delay, boolean allowReplace, MaybeEmitter forObserver) {
        Timber.tag("data_sending_scheduler").i("[%s] Scheduling unrestricted sending in %s", hubLabel(device), delay);
        final String onceName = sendOnceWorkName(device);
        final String onceUnrestrictedName = unrestrictedSendOnceWorkName(device);
        pipeWorkQuery(
            getOrCreateSubject(device, getPendingMap(PendingType.SENDING)),
            List.of(onceName, onceUnrestrictedName),
            List.of(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING),
            infos -> enqueueUnrestrictedSending(
                device, delay,
                onceUnrestrictedName, (List) infos,
                allowReplace, forObserver
            )
        );
    }

    private DisposableContainer getOrCreateSubject(PhysicalDevice device, Map pendingMap) {
        // Creates the device's container on first use; the same container is reused after each
        // clear.
        return (DisposableContainer) pendingMap.computeIfAbsent(device.identifier(), id -> createHubSubject((DeviceIdentifier) id));
    }

    private static boolean isUnrestrictedSending(WorkInfo info) {
        return info.getTags().contains(WORK_TAG_UNRESTRICTED);
    }

    private static boolean isConstrainedSending(WorkInfo info) {
        return info.getTags().contains(WORK_TAG_CONSTRAINED);
    }

    /**
     * Only RECEIVING and SENDING are registered by the constructor.
     */
    private Map getPendingMap(int type) {
        Map pendingMap = (Map) pendingByType.get(type);
        if (pendingMap == null) throw new IllegalArgumentException("Unknown type: " + type);
        return pendingMap;
    }

    /**
     * Read at scheduling time, so a later lifecycle change affects only works scheduled
     * afterwards, unless rescheduleReceiving replaces them.
     */
    private Duration getReceivingInterval() {
        return inForeground ? foregroundReceivingInterval : backgroundReceivingInterval;
    }

    /**
     * Uses the first physical tag on the work; a work without one throws IllegalStateException.
     * The result is the parent device from idStore, and callers drop empty results.
     */
    private Optional findRemoteId(WorkInfo info) {
        DeviceIdentifier parentId = (DeviceIdentifier) info.getTags().stream()
            .filter(tag -> isPhysicalTag((String) tag))
            .map(tag -> stripPhysicalPrefix((String) tag))
            .map(rawId -> parseLongId((String) rawId))
            .findFirst()
            .orElseThrow(() -> {
                return new IllegalStateException("Physical ID is not found by tag");
            });
        return idStore.findParent(parentId);
    }

    /**
     * CANCEL_AND_REENQUEUE cancels any periodic work of this name and enqueues the new one, so
     * each call restarts the schedule.
     */
    @Override
    public void onDetach(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").i(
            "[%s] Scheduling periodic empty creating and sending in %s",
            hubLabel(device), periodicEmptyInterval
        );
        final PeriodicWorkRequest periodicWork =
            buildEmptySnapshotWork(device, periodicEmptyInterval);
        getWorkManager().enqueueUniquePeriodicWork(periodicEmptyWorkName(device), ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, periodicWork);
    }

    /**
     * Repeat interval and initial delay both equal delay. The flex of 300000 ms (five minutes)
     * lets each run happen within the last five minutes of its interval.
     */
    private static PeriodicWorkRequest buildEmptySnapshotWork(PhysicalDevice device, Duration delay) {
        DataCreateEmptySnapshotWorker.DeviceIdInput input = new DataCreateEmptySnapshotWorker.DeviceIdInput(device);
        PeriodicWorkRequest.Builder periodicWorkBuilder = new PeriodicWorkRequest.Builder(
            DataCreateEmptySnapshotWorker.class, delay, Duration.ofMillis(300000L)
        );
        return periodicWorkBuilder
            .setInitialDelay(delay)
            .setInputData(input.toWorkData())
            .addTag(physicalTag(device))
            .build();
    }

    /**
     * receivingDelay is zero, so receiving starts at once, and REPLACE drops any pending
     * unrestricted receiving.
     */
    @Override
    public void onAttach(PhysicalDevice device) {
        scheduleUnrestrictedReceiving(device, receivingDelay, ExistingWorkPolicy.REPLACE);
    }

    @Override
    public void onPause(PhysicalDevice device) {
        // Immediate unrestricted sending. It may join a pending constrained sending only while the
        // device is not in unrestrictedHubs.
        scheduleUnrestrictedSending(device, Duration.ZERO, allowUnrestrictedSending(device), null);
    }

    @Override
    public void onUpdate(PhysicalDevice device) {
        // Same gate as onPause, but after sendingDelay and therefore with KEEP.
        scheduleUnrestrictedSending(device, sendingDelay, allowUnrestrictedSending(device), null);
    }

    @Override
    public void onResume(PhysicalDevice device) {
        // KEEP leaves a pending unrestricted receiving in place, so only a device without one gets
        // a new work at the current interval.
        scheduleUnrestrictedReceiving(device, getReceivingInterval(), ExistingWorkPolicy.KEEP);
    }

    @Override
    public void onError(PhysicalDevice device) {
        cancelCreationOfEmptySnapshots(device);
    }

    @Override
    public void onConnect(PhysicalDevice device) {
        // APPEND_OR_REPLACE chains the new receiving after a pending one of this name, or starts
        // fresh if the existing chain failed or was cancelled.
        scheduleUnrestrictedReceiving(device, getReceivingInterval(), ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /**
     * The enqueue runs inside a query of the unrestricted poll name, so it is held in the device's
     * receiving container and disposeSubject can stop it.
     */
    private void scheduleUnrestrictedReceiving(PhysicalDevice device, Duration delay, ExistingWorkPolicy policy) {
        Timber.tag("data_sending_scheduler").i("[%s] Scheduling unrestricted receiving in %s", hubLabel(device), delay);
        final String tag = unrestrictedPollWorkName(device);
        pipeWorkQuery(
            getOrCreateSubject(device, getPendingMap(PendingType.RECEIVING)),
            Collections.singletonList(tag),
            Collections.emptyList(),
            infos -> enqueueUnrestrictedReceiving(device, policy, delay, tag, (List) infos)
        );
    }

    private ListCompositeDisposable createHubSubject(DeviceIdentifier id) {
        return new ListCompositeDisposable();
    }

    /**
     * REPLACE restarts any pending hub-ID work.
     */
    @Override
    public void onReset() {
        Timber.tag("data_sending_scheduler").i("Scheduling immediate receiving of hub ID");
        OneTimeWorkRequest work = buildHubIdWork();
        getWorkManager()
            .enqueueUniqueWork(WORK_NAME_ONCE_HUB_ID, ExistingWorkPolicy.REPLACE, work);
    }

    @Override
    public void onStart() {
        Timber.tag("data_sending_scheduler").i("Cancelling any unattended tasks");
        getWorkManager()
            .cancelAllWorkByTag(WORK_NAME_ONCE_UNATTENDED);
    }

    /**
     * If there is no entry or poll result for the device, only a warning is logged. The timestamp
     * is taken here at enqueue time, not when the network-constrained work runs.
     */
    @Override
    public void onData(PhysicalDevice device, HubRemoteId id) {
        Timber.tag("data_sending_scheduler").i("[%s] Scheduling immediate unattended sending about detached hub", hubLabel(device));
        final Optional response = remoteIdLookup
            .findEntry(device.identifier())
            .map(DeviceEntry::pollResult);
        if (response.isPresent()) {
            final DataPollResult data = (DataPollResult) response.get();
            final long time = System.currentTimeMillis();
            final OneTimeWorkRequest work = buildUnattendedSendingWork(data, device, time, id);
            Timber.tag("data_sending_scheduler").i(
                "[%s] Enqueueing immediate unattended sending to remote ID %d with timestamp %d",
                hubLabel(device), data.getValue(), time
            );
            // A plain enqueue without a unique name; these works share only the unattended tag.
            getWorkManager().enqueue(work);
        } else {
            Timber.tag("data_sending_scheduler").w("[%s] Unable to schedule immediate unattended sending about detached hub", hubLabel(device));
        }
    }

    @Override
    public void onPrepare() {
        Timber.tag("data_sending_scheduler").i("Cancelling any receiving of hub ID");
        getWorkManager()
            .cancelUniqueWork(WORK_NAME_ONCE_HUB_ID);
    }

    @Override
    public void onQuit() {
        // Starts lifecycle-driven rescheduling. Adding to an already resumed lifecycle delivers
        // the missed onResume at once, which the inForeground guard ignores while it is still
        // true.
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void onRefresh() {
        lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
    }

    /**
     * Bridges the enqueue result to the observer from openSession. A new id is forwarded; an empty
     * (kept) result forwards an id from the earlier query or completes; errors are forwarded;
     * disposal reports a CancellationException. Without an observer the Maybe passes through
     * unchanged.
     */
    private static MaybeSource attachSendingCallbacks(MaybeEmitter callback, Set enqueuedIds, Maybe single) {
        if (callback != null) {
            return single
                .doOnSuccess(id -> {
                    callback.onSuccess(id);
                })
                .doOnComplete(() -> {
                    enqueuedIds.stream().findAny().ifPresentOrElse(id -> {
                            callback.onSuccess(id);
                        }
                        , () -> {
                            callback.onComplete();
                        }
                    );
                })
                .doOnError(error -> callback.onError((Throwable) error))
                .doOnDispose(() -> {
                    callback.onError(new CancellationException());
                });
        } else {
            return single;
        }
    }

    @Override
    public void onRemove(PhysicalDevice device) {
        cancelObservingReceivingStates(device);
    }

    /**
     * Re-enqueues three kinds of pending work. Each device with an enqueued sending has it
     * cancelled and gets an immediate unrestricted one. Enqueued receiving is rescheduled as on a
     * return to the foreground. Empty-snapshot works that already have run attempts are restarted
     * through onDetach. The three queries run independently, and each stops at its first error.
     */
    @Override
    public void onStop() {
        var res = ((Single) futureConverter.apply(getWorkManager().getWorkInfos(
            WorkQuery.Builder.fromTags(List.of(DataSendingWorker.class.getName()))
                .addStates(List.of(WorkInfo.State.ENQUEUED))
                .build()
        )));

        res.flatMapObservable(infos -> Observable.fromIterable((Iterable) infos))
            .map(info -> findRemoteId((WorkInfo) info))
            .filter(parent -> ((Optional) parent).isPresent())
            .map(parent -> ((Optional) parent).get())
            .doOnNext(device -> rescheduleSending((PhysicalDevice) device))
            .doOnError(error -> logReceivingRescheduleFailure((Throwable) error))
            .ignoreElements()
            .onErrorComplete().subscribe();
        // True gives each device with enqueued receiving an onAttach: immediate receiving with
        // REPLACE.
        rescheduleReceiving(true);

        var res2 = ((Single) futureConverter.apply(getWorkManager().getWorkInfos(
            WorkQuery.Builder.fromTags(
                List.of(DataCreateEmptySnapshotWorker.class.getName())
            )
                .addStates(List.of(WorkInfo.State.ENQUEUED))
                .build()
        )));
        res2.flatMapObservable(infos -> Observable.fromIterable((Iterable) infos))
            .filter(info -> hasRunAttempts((WorkInfo) info))
            .map(info -> findRemoteId((WorkInfo) info))
            .filter(parent -> ((Optional) parent).isPresent())
            .map(parent -> ((Optional) parent).get())
            .doOnNext(device -> rescheduleEmptySnapshot((PhysicalDevice) device))
            .doOnError(error -> logEmptySnapshotRescheduleFailure((Throwable) error))
            .ignoreElements()
            .onErrorComplete().subscribe();
    }

    private static boolean hasRunAttempts(WorkInfo emptySnapshot) {
        return emptySnapshot.getRunAttemptCount() > 0;
    }

    private void scheduleImmediateSending(PhysicalDevice device, MaybeEmitter forObserver) {
        // allowReplace true with zero delay: a new unrestricted sending replaces an earlier one
        // even when a constrained sending is pending, unless both kinds already exist.
        scheduleUnrestrictedSending(device, Duration.ZERO, true, forObserver);
    }

    /**
     * The work is scheduled when openSession is called, not when the returned Completable is
     * subscribed, because observeWorkStatus subscribes at once. toSingle turns an empty result
     * into a NoSuchElementException, which is reported through the returned Completable. The
     * subscriptions live in the device's sending container, so onBind ends the session with a
     * CancellationException.
     */
    @Override
    public Completable openSession(PhysicalDevice device) {
        Timber.tag("data_sending_scheduler").i("[%s] Scheduling (observed) sending", hubLabel(device));

        return observeWorkStatus(
            Maybe
                .create(callback -> {
                    scheduleImmediateSending(device, callback);
                })
                .toSingle(),
            info -> logSendingChange(device, (WorkInfo) info),
            getOrCreateSubject(device, getPendingMap(PendingType.SENDING))
        );
    }

    @Override
    public void onBind(PhysicalDevice device) {
        cancelObservingSendingStates(device);
    }

    /**
     * Constrained sending after sendingDelay under the plain once-sending name, so it can coexist
     * with an unrestricted sending. KEEP leaves an existing work of that name alone.
     */
    @Override
    public void onDisconnect(PhysicalDevice device) {
        final Duration delay = sendingDelay;
        Timber.tag("data_sending_scheduler").i("[%s] Scheduling constrained sending in %s", hubLabel(device), delay);
        final String tag = sendOnceWorkName(device);
        pipeWorkQuery(
            getOrCreateSubject(device, getPendingMap(PendingType.SENDING)),
            List.of(tag),
            Collections.emptyList(),
            infos -> enqueueConstrainedSending(device, delay, tag, (List) infos)
        );
    }

    /**
     * False once an unrestricted sending for the device was newly enqueued, until its sending is
     * cancelled.
     */
    private boolean allowUnrestrictedSending(PhysicalDevice device) {
        return !unrestrictedHubs.contains(device.identifier());
    }

    /**
     * Used by the sending pass in onStop.
     */
    private static void logReceivingRescheduleFailure(Throwable error) {
        Timber.tag("data_sending_scheduler").e(error, "Failed to reschedule work");
    }

    private static void logEmptySnapshotRescheduleFailure(Throwable error) {
        Timber.tag("data_sending_scheduler").e(error, "Failed to reschedule sending empty snapshot work");
    }

    private static void logFetchRescheduleFailure(Throwable error) {
        Timber.tag("data_sending_scheduler").e(error, "Failed to reschedule fetch work");
    }

    /**
     * Starts without delay because receivingDelay is zero, but the work waits for a network
     * connection. KEEP keeps an existing work under the poll name.
     */
    @Override
    public void onStateChanged(PhysicalDevice device) {
        final Duration delay = receivingDelay;
        Timber.tag("data_sending_scheduler").i("[%s] Scheduling constrained receiving in %s", hubLabel(device), delay);
        final String tag = periodicPollWorkName(device);
        pipeWorkQuery(
            getOrCreateSubject(device, getPendingMap(PendingType.RECEIVING)),
            Collections.singletonList(tag),
            Collections.emptyList(),
            infos -> enqueueConstrainedReceiving(device, delay, tag, (List) infos)
        );
    }
}
