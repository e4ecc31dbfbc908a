/*
 * Drives the switcher details screen for one controller. attachView gives the view a settings
 * provider, builds a ViewState from the profile list and the controller's entity, name and flags,
 * and renders it as the initial state and then as the current state. It then registers three
 * listeners, each of which re-renders when an event names this controller, and detachView removes
 * the same three. The enable and schedule commands pick a sub-switch by index, get a GATT handler
 * from the session config and run the returned stream with progress and error reporting.
 */
package app.switcher2;

import android.content.Context;
import android.content.res.Resources;

import app.battery.details.DeviceToController;
import app.battery.settings.SmartSwitcherSettingsProvider;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.connection.SessionRegistry;
import app.convert.Converter;
import remote.DataStore;
import app.devices5.DeviceLookup;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.hub.HubDevice;
import app.ids.StringResourceIds;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;
import app.switcher2.SmartSwitcherDetailsContract.ViewState;
import util.StringUtils;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;
import device.store.DeviceStore;
import presenter.ResourcePresenter;
import mvp.presenter.PresenterView;
import io.reactivex.disposables.Disposable;

import java.time.LocalTime;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.List;

public class SwitcherDetailsPresenter extends ResourcePresenter implements SwitcherView {

    /**
     * Used both to look devices up by identifier in the notification listener and, through its
     * config, to create GATT handlers for commands.
     */
    private final SessionRegistry deviceRepository;
    private final DeviceLookup switcherStore;
    private final DeviceStore energyRepository;
    private final DataStore controllerRepository;

    private final ProfileRepository profileRepository;
    private final DeviceEventSource profileEvents;
    private final Converter profileResolver;
    private final Context context;

    /**
     * The controller this presenter serves; its logical id and physical device identifier decide
     * which listener events are relevant.
     */
    private final SwitcherController switcher;

    private final DeviceEventSource.StringListener profileListener = new DeviceEventSource.StringListener() {
        @Override
        public void onValue(String profile) {
            // Only events equal to this controller's logical id rebuild and re-render;
            // rebuildState leaves the profile list as attachView loaded it.
            if (!switcher.getLogicalId().equals(profile)) {
                return;
            }
            rebuildState();
            ((SwitcherDetailsView) view).renderState(state);
        }
    };

    private final DataStore.NotificationListener switcherListener = new SwitcherProfileListener(this);

    private final DeviceStore.StoreListener energyListener = new DeviceStore.StoreListener() {
        @Override
        public void onEntryAdded(HubDevice entry) {
            // Objects.equals tolerates a null identifier on either side; entries for other
            // physical devices are ignored.
            if (!Objects.equals(entry.getDevice().identifier(), switcher.getPhysicalDevice().identifier())) {
                return;
            }
            rebuildState();
            ((SwitcherDetailsView) view).renderState(state);
        }

        @Override
        public void onDeviceUpdated(String id, DeviceCategory group) {

        }
    };

    /**
     * Replaced as a whole on every change. It starts from builder defaults: null entity and name,
     * false flags and an empty profile list.
     */
    private ViewState state;

    public SwitcherDetailsPresenter(SessionRegistry deviceRepository, DeviceLookup switcherStore, DeviceStore energyRepository,
                                    DataStore controllerRepository, ProfileRepository profileRepository, DeviceEventSource profileEvents,
                                    Converter profileResolver,
                                    Context context, Resources resources, SwitcherController switcher) {
        super(resources);
        this.deviceRepository = deviceRepository;
        this.switcherStore = switcherStore;
        this.energyRepository = energyRepository;
        this.controllerRepository = controllerRepository;
        this.profileRepository = profileRepository;
        this.profileEvents = profileEvents;
        this.profileResolver = profileResolver;
        this.context = context;
        this.switcher = switcher;
        state = ViewState.builder().build();


    }

    private static Long extractProfileId(ProfileSummary summary) {
        final WorkspaceProfileId workspaceProfileId = summary.getProfileId();
        return workspaceProfileId.getIId();
    }

    /**
     * Thrown synchronously from createSwitcherCommand, before any stream exists, so it reaches the
     * caller of the command method and neither the progress callbacks nor the caller's onError
     * run.
     */
    private static IllegalStateException switcherNotFound(final int switcherNumber) {
        return new IllegalStateException("Switcher does not exist: " + switcherNumber);
    }

    private static boolean matchesSwitcher(final int switcherNumber, final Switcher candidate) {
        return candidate.getSwitcherIndex() == switcherNumber;
    }

    private static void runOnEnabledError(final Runnable onError, final Throwable ignored) {
        onError.run();
    }

    private static void runOnTimeError(final Runnable onError, final Throwable ignored) {
        onError.run();
    }

    private void onEnabledError(final Throwable error) {
        view.showMessage(error.getMessage());
    }

    private void onEnabledDone() {
        view.hideProgress();
    }

    private void onEnabledStart(final Disposable ignored) {
        view.showProgress();
    }

    private void onTimeStart(final Disposable ignored) {
        view.showProgress();
    }

    private void onTimeError(final Throwable error) {
        view.showMessage(error.getMessage());
    }

    private void onTimeDone() {
        view.hideProgress();
    }

    /**
     * The converter result is cast to SmartSwitcherDeviceEntity, so the converter must return that
     * type here. The copy starts from the current state, so the profiles and isProfileSet values
     * from refreshProfiles survive.
     */
    private void rebuildState() {

        SmartSwitcherDeviceEntity switcherDeviceEntity = (SmartSwitcherDeviceEntity) profileResolver.convert(this.switcher);

        state = this.state.toBuilder()
                .controllerEntity(switcherDeviceEntity)
                .controllerName(switcher.getPhysicalDevice().getName())
                .isMultiplexed(switcher
                        .getPhysicalDevice()
                        .type() == PhysicalDeviceType.Multiplexer)
                .isConfirmationRequiredForTriggering(switcher.isConfirmationRequiredForTriggering())
                .build();
    }

    /**
     * With profiles present, the list is a "no profile" entry with the unset id, followed by every
     * stored profile in ascending id order; for example, ids 7 and 2 give [no profile, 2, 7].
     * Without profiles, only isProfileSet is cleared and any earlier list stays.
     */
    private void refreshProfiles() {
        final ViewState.ViewStateBuilder stateBuilder;
        if (profileRepository.hasProfiles()) {
            final ProfileSummary defaultProfile = new ProfileSummary(WorkspaceProfileId.UNSET, context.getString(StringResourceIds.no_profile), 3);
            final Stream profileList = profileRepository.getAllProfiles().stream()
                    .sorted(Comparator.comparing((ProfileSummary summary) -> extractProfileId(summary)));
            final List profiles = (List) Stream.concat(Stream.of(defaultProfile), profileList)
                    .collect(Collectors.toList());
            stateBuilder = state.toBuilder()
                    .isProfileSet(true)
                    .profiles(profiles);
        } else {
            stateBuilder = state.toBuilder()
                    .isProfileSet(false);
        }
        this.state = stateBuilder.build();
    }

    private app.bluetooth.switcher.SwitcherController createSwitcherCommand(final int switcherNumber) {
        // Matches on the switcher's own index, not on list position: number 2 selects the first
        // entry whose getSwitcherIndex is 2, wherever it sits.
        final Switcher s = ((List<Switcher>) this.switcher.getSwitcherList()).stream()
                .filter(candidate -> matchesSwitcher(switcherNumber, candidate))
                .findFirst()
                .orElseThrow(() -> switcherNotFound(switcherNumber));
        return deviceRepository.getConfig().createGattHandler(s);
    }

    @Override
    public void attachView(final PresenterView v) {
        super.attachView(v);
        final SmartSwitcherSettingsProvider settingsProvider = new SmartSwitcherSettingsProvider(switcherStore, switcher);
        ((SwitcherDetailsView) view).setProfileSource(settingsProvider);
        // Profiles load before rebuildState, and both run before the first render, so the initial
        // render has the full state. Listeners are registered last, so no callback renders before
        // renderInitialState.
        refreshProfiles();
        rebuildState();
        ((SwitcherDetailsView) view).renderInitialState(state);
        ((SwitcherDetailsView) view).renderState(state);
        profileEvents.addListener(profileListener);
        controllerRepository.addListener(switcherListener);
        energyRepository.addObserver(energyListener);
    }

    @Override
    public void detachView(final PresenterView v) {
        // Removes exactly the three listeners that attachView registered, before the base class
        // handles detachment.
        profileEvents.removeListener(profileListener);
        controllerRepository.removeListener(switcherListener);
        energyRepository.removeObserver(energyListener);
        super.detachView(v);
    }

    @Override
    public void setSwitcherEnabled(final boolean isEnabled, final int switcherNumber, final Runnable onError) {
        // The doOnError callbacks run in order: the caller's onError first, then the message.
        // doFinally hides progress after either outcome, and onErrorComplete turns errors into
        // completion so the bare subscribe() receives none. The subscription is kept in
        // disposables.
        disposables.add(createSwitcherCommand(switcherNumber)
                .setEnabled(isEnabled)
                .doOnSubscribe(this::onEnabledStart)
                .doOnError(ignored -> runOnEnabledError(onError, ignored))
                .doOnError(this::onEnabledError)
                .doFinally(this::onEnabledDone)
                .onErrorComplete()
                .subscribe());
    }

    @Override
    public void setSwitcherTime(final int switcherNumber, final int onHour, final int onMinute, final LocalTime off, final Runnable onError) {
        // Same chain as setSwitcherEnabled; the on time is given as hour and minute, and the off
        // time is passed through as a LocalTime.
        disposables.add(createSwitcherCommand(switcherNumber)
                .scheduleSwitch(onHour, onMinute, off)
                .doOnSubscribe(this::onTimeStart)
                .doOnError(ignored -> runOnTimeError(onError, ignored))
                .doOnError(this::onTimeError)
                .doFinally(this::onTimeDone)
                .onErrorComplete()
                .subscribe());
    }

    @Override
    public boolean confirmTrigger(String triggerName, int switcherNumber, boolean isEnabled) {
        // Returns true to let the caller trigger at once; otherwise it asks the view to confirm
        // and returns false.
        if (switcher.isConfirmationRequiredForTriggering()) {
            SmartSwitcherDeviceEntity switcherDeviceEntity = (SmartSwitcherDeviceEntity) this.profileResolver.convert(this.switcher);
            // Number 1 uses the first name and any other number uses the second; the entity is
            // converted fresh here rather than read from state.
            final String currentName = StringUtils.normalize(switcherNumber == 1 ? switcherDeviceEntity.getSwitcher1Name() : switcherDeviceEntity.getSwitcher2Name());
            ((SwitcherDetailsView) view).showConfirmation(currentName, triggerName, switcherNumber, isEnabled);
            return false;
        }

        return true;
    }

    /**
     * Looks the changed device up by identifier, keeps it only if it is in the Switcher category,
     * maps it through DeviceToController to a string id, and re-renders when that id equals this
     * controller's logical id; a failed lookup does nothing.
     */
    static class SwitcherProfileListener implements DataStore.NotificationListener {
        final SwitcherDetailsPresenter presenter;

        SwitcherProfileListener(SwitcherDetailsPresenter presenter) {
            this.presenter = presenter;
        }

        private static boolean isSwitcherDevice(HostedDevice device) {
            return device.getCategory() == DeviceCategory.Switcher;
        }

        private void handleProfileName(String profileSourceLogicalId) {
            if (profileSourceLogicalId.equals(presenter.switcher.getLogicalId())) {
                presenter.rebuildState();
                ((SwitcherDetailsView) presenter.view).renderState(presenter.state);
            }
        }

        @Override
        public void onDeviceChanged(final DeviceIdentifier deviceId) {
            presenter.deviceRepository.findByKey(deviceId)
                    .filter(device -> isSwitcherDevice(device))
                    .map(new DeviceToController())
                    .ifPresent(profileSourceLogicalId -> handleProfileName((String) profileSourceLogicalId));
        }
    }
}
