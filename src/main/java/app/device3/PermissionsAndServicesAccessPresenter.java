/*
 * Drives a one-prompt-at-a-time sequence of permission and setup steps, in PermissionStep order:
 * Bluetooth permission, Bluetooth state, exact alarms, battery optimization, notifications and a
 * Zalrevel PIR introduction. Whether a step is needed is recomputed on each check from
 * FeatureFlags, the ListenerRegistry entries, the StateMachine state and the ScheduledDevice;
 * completedSteps records which steps were already shown. attachPermissionsView restores
 * SavedState, registers for state changes and shows the first needed step. Each onStopped shows
 * the next step, and runs the ScopeResetTask once no required step is needed. onReady and onPaused
 * toggle a separate Bluetooth check, which onStopped runs through handlePermissionResult instead
 * of advancing; detachPermissionsView unregisters and resets step progress.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

import com.gallarex.btbattery.services.ScopeResetTask;

import component.FeatureFlags;

import app.connection.ListenerRegistry;

import device.PhysicalDevice;
import device.PhysicalDeviceType;


import java.util.EnumSet;

import devices.model.ScheduledDevice;

import mvp.presenter.PresenterView;

import app.observers.StateMachine;

import presenter.ExtendedView;
import presenter.SavedStatePresenter;

import app.reflect.DeviceState;

public final class PermissionsAndServicesAccessPresenter extends SavedStatePresenter implements BatteryLifecycleView, StateMachine.StateListener {
    private final ScopeResetTask serviceController;
    private final ListenerRegistry deviceRepository;
    private final StateMachine bluetoothStateMonitor;
    private final FeatureFlags permissionStatus;
    private final DeviceState appSettings;
    private final ScheduledDevice pirStatus;
    /**
     * Steps already shown since attach or restore. Prompt order comes from PermissionStep's
     * declaration order, not from insertion order here.
     */
    private final EnumSet completedSteps = EnumSet.noneOf(PermissionStep.class);
    /**
     * Set when handlePermissionResult shows the rationale. While it is set, the next call with the
     * issue still present clears it instead of showing the rationale again.
     */
    private boolean permissionRequestPending;
    /**
     * Set by onReady and cleared by onPaused or by a handlePermissionResult call that finds no
     * problem. While it is set, onStopped rechecks Bluetooth rather than advancing steps.
     */
    private boolean pendingServiceCheck;

    public PermissionsAndServicesAccessPresenter(
            ScopeResetTask serviceController,
            ListenerRegistry deviceRepository,
            StateMachine bluetoothStateMonitor,
            FeatureFlags permissionStatus,
            DeviceState appSettings,
            ScheduledDevice pirStatus) {
        this.serviceController = serviceController;
        this.deviceRepository = deviceRepository;
        this.bluetoothStateMonitor = bluetoothStateMonitor;
        this.permissionStatus = permissionStatus;
        this.appSettings = appSettings;
        this.pirStatus = pirStatus;
    }

    /**
     * True when neither required step (BluetoothPermissions, BluetoothState) is currently needed;
     * optional steps never hold this back, even when they are still needed.
     */
    private boolean isAllStepsDone() {
        for (PermissionStep step : PermissionStep.values()) {
            if (isRequiredStep(step) && isStepNeeded(step)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests Bluetooth only when the state step is needed and the permission step is not, so a
     * missing permission keeps this request from being made.
     */
    private void showBluetoothStateIfNeeded() {
        if (shouldShowBluetoothState() && !shouldShowBluetoothPermission()) {
            ((LightControlView) view).requestBluetoothPermission();
        }
    }

    /**
     * Scans steps in declaration order and performs at most one. A step not yet shown is performed
     * and recorded if it is needed; a required step already shown that is still needed stops the
     * scan. Example: completedSteps holds BluetoothPermissions and the permission is still
     * missing, so nothing is shown; once it is granted, the scan moves on to BluetoothState.
     * Optional steps already shown are skipped whether needed or not.
     */
    private void processNextStep() {
        for (PermissionStep step : PermissionStep.values()) {
            if (!completedSteps.contains(step)) {
                if (isStepNeeded(step)) {
                    performStep(step);
                    completedSteps.add(step);
                    return;
                }
            } else if (isRequiredStep(step) && isStepNeeded(step)) {
                return;
            }
        }
    }

    /**
     * Every step except BluetoothPermissions also clears a FeatureFlags flag. For BluetoothState,
     * BatteryOptimizationPermission and IntroduceZalrevelPir that flag is one their own need check
     * reads, so they stop being needed while it stays cleared.
     */
    private void performStep(PermissionStep step) {
        switch (step) {
            case BluetoothPermissions:
                ((LightControlView) view).showBluetoothPermissionsRationale();
                break;
            case BluetoothState:
                ((LightControlView) view).requestBluetoothPermission();
                permissionStatus.setBluetoothStateRequired(false);
                break;
            case BatteryOptimizationPermission:
                ((LightControlView) view).showBatteryOptimizationRationale();
                permissionStatus.setBatteryOptimizationPromptEnabled(false);
                break;
            case SchedulingExactAlarmsPermission:
                ((LightControlView) view).showExactAlarmsRationale();
                permissionStatus.setExactAlarmPromptEnabled(false);
                break;
            case NotificationPermissions:
                ((LightControlView) view).showNotificationPermissionsRationale();
                permissionStatus.setNotificationPromptEnabled(false);
                break;
            case IntroduceZalrevelPir:
                ((LightControlView) view).introduceZalrevelPir();
                permissionStatus.setZalrevelPirSetupNeeded(false);
                break;
            default:
                // Reached only by a PermissionStep constant that has no case above.
                throw new IllegalStateException("Unexpected value: " + step);
        }
    }

    @Override
    public void detachView(PresenterView presenterView) {
        this.detachPermissionsView((LightControlView) presenterView);
    }

    /**
     * With a permission issue, calls alternate: the first shows the rationale and sets
     * permissionRequestPending, the next only clears it, and the third shows it again. With no
     * issue but Bluetooth not on, Bluetooth is requested. Only when neither holds is
     * pendingServiceCheck cleared, so onStopped keeps calling here until then.
     */
    private void handlePermissionResult() {
        if (permissionRequestPending && hasPermissionIssue()) {
            permissionRequestPending = false;
        } else if (hasPermissionIssue()) {
            ((LightControlView) view).showBluetoothPermissionsRationale();
            permissionRequestPending = true;
        } else if (isBluetoothNotOn()) {
            ((LightControlView) view).requestBluetoothPermission();
        } else {
            this.pendingServiceCheck = false;
        }
    }

    /**
     * Every need check except IntroduceZalrevelPir requires an entry here, and that one needs a
     * matching entry, so with an empty registry no step is needed and isAllStepsDone is true.
     */
    private boolean hasDevices() {
        return !this.deviceRepository.getEntries().isEmpty();
    }

    private boolean hasZalrevelDevice() {
        // Each entry is cast to PhysicalDevice; an entry of another type throws
        // ClassCastException.
        return this.deviceRepository.getEntries().stream().anyMatch(device -> isZalrevelPirDevice((PhysicalDevice) device));
    }

    @Override
    public void onReady() {
        this.pendingServiceCheck = true;
        handlePermissionResult();
    }

    /**
     * Only BluetoothPermissions and BluetoothState are required. The other steps never block
     * isAllStepsDone and never halt processNextStep's scan once shown.
     */
    private boolean isRequiredStep(PermissionStep step) {
        return step != PermissionStep.BatteryOptimizationPermission
                && step != PermissionStep.IntroduceZalrevelPir
                && step != PermissionStep.SchedulingExactAlarmsPermission
                && step != PermissionStep.NotificationPermissions;
    }

    private static boolean isZalrevelPirDevice(PhysicalDevice device) {
        return device.type() == PhysicalDeviceType.ZalrevelPir;
    }

    /**
     * The set is cleared first, so a state from another process id restores no steps; in that case
     * the two boolean fields keep their current values.
     */
    private void restoreSavedState(SavedState savedState) {
        this.completedSteps.clear();
        // Saved progress is only trusted when restored within the same process.
        if (android.os.Process.myPid() == savedState.getProcessId()) {
            this.completedSteps.addAll(savedState.getPerformedRequests());
            this.pendingServiceCheck = savedState.isOnlyBluetoothRequired();
            this.permissionRequestPending = savedState.isWasBluetoothPermissionAsked();
        }
    }

    private boolean shouldAskBatteryOptimization() {
        return hasDevices() && !this.permissionStatus.isIgnoringBatteryOptimizations() && this.permissionStatus.isBatteryOptimizationPromptEnabled();
    }

    /**
     * A missing permission alone is enough. Past that check, the final clause amounts to
     * restricted-and-visible: a permission that is restricted but not missing is needed only while
     * appSettings.isVisible() is true.
     */
    private boolean shouldShowBluetoothPermission() {
        if (!hasDevices()) {
            return false;
        }
        if (this.permissionStatus.isBluetoothPermissionMissing()) {
            return true;
        }
        return this.appSettings.isVisible() && (this.permissionStatus.isBluetoothPermissionMissing() || this.permissionStatus.isBluetoothPermissionRestricted());
    }

    private boolean hasPermissionIssue() {
        return this.permissionStatus.isBluetoothPermissionMissing() || this.permissionStatus.isBluetoothPermissionRestricted();
    }

    private boolean shouldShowBluetoothState() {
        return hasDevices() && isBluetoothNotOn() && this.permissionStatus.isBluetoothStateRequired();
    }

    /**
     * Bluetooth counts as on only when the monitor reports state 1; every other state counts as
     * not on.
     */
    private boolean isBluetoothNotOn() {
        return this.bluetoothStateMonitor.getState() != 1;
    }

    /**
     * Needs no separate hasDevices check, because a Zalrevel PIR entry already means the registry
     * is not empty.
     */
    private boolean shouldCheckZalrevel() {
        return hasZalrevelDevice() && this.pirStatus.isScheduled() && this.permissionStatus.isZalrevelPirSetupNeeded();
    }

    private boolean shouldShowNotificationPermission() {
        return hasDevices() && this.permissionStatus.isNotificationSupported() && this.permissionStatus.isNotificationPermissionDenied();
    }

    private boolean isStepNeeded(PermissionStep step) {
        switch (step) {
            case BluetoothPermissions:
                return shouldShowBluetoothPermission();
            case BluetoothState:
                return shouldShowBluetoothState();
            case BatteryOptimizationPermission:
                return shouldAskBatteryOptimization();
            case SchedulingExactAlarmsPermission:
                return shouldRequestExactAlarms();
            case NotificationPermissions:
                return shouldShowNotificationPermission();
            case IntroduceZalrevelPir:
                return shouldCheckZalrevel();
            default:
                throw new IllegalStateException("Unexpected value: " + step);
        }
    }

    private boolean shouldRequestExactAlarms() {
        return hasDevices() && this.permissionStatus.isExactAlarmSupported() && this.permissionStatus.isExactAlarmPermissionMissing();
    }

    /**
     * The view is set busy exactly when the state is 1, the value isBluetoothNotOn treats as on.
     */
    private void updateBluetoothState() {
        ((LightControlView) this.view).setBusy(bluetoothStateMonitor.getState() == 1);
    }

    /**
     * Only refreshes the view and may request Bluetooth; completedSteps and both pending flags are
     * left unchanged.
     */
    @Override
    public void onStateChanged(int state) {
        updateBluetoothState();
        showBluetoothStateIfNeeded();
    }

    /**
     * Saved state is restored before processNextStep so that steps shown before a recreation are
     * not shown again; a null savedState keeps the current fields. The listener is added before
     * the first step so that later state changes reach onStateChanged.
     */
    public void attachPermissionsView(LightControlView bluetoothStateView, Parcelable savedState) {
        super.restoreState(bluetoothStateView, savedState);
        if (savedState != null) {
            this.restoreSavedState((SavedState) savedState);
        }
        this.bluetoothStateMonitor.addStateListener(this);
        this.updateBluetoothState();
        this.processNextStep();
    }

    /**
     * pendingServiceCheck is not reset here, unlike the step set and permissionRequestPending.
     */
    public void detachPermissionsView(LightControlView bluetoothStateView) {
        this.bluetoothStateMonitor.removeStateListener(this);
        super.detachView(bluetoothStateView);
        this.completedSteps.clear();
        this.permissionRequestPending = false;
    }

    @Override
    public Parcelable saveState() {
        return SavedState.builder()
                .performedRequests(EnumSet.copyOf(this.completedSteps))
                .isOnlyBluetoothRequired(this.pendingServiceCheck)
                .wasBluetoothPermissionAsked(this.permissionRequestPending)
                .processId(android.os.Process.myPid())
                .build();
    }

    @Override
    public void onPaused() {
        this.pendingServiceCheck = false;
        ((LightControlView) view).showDeviceDiscovery();
    }

    /**
     * The base restore entry point is routed through attachPermissionsView, whose
     * super.restoreState call reaches the parent class, so this override is not re-entered.
     */
    @Override
    public void restoreState(ExtendedView presenterView, Parcelable savedState) {
        this.attachPermissionsView((LightControlView) presenterView, savedState);
    }

    /**
     * While pendingServiceCheck is set, only the Bluetooth check runs. Otherwise one step is
     * advanced, and the ScopeResetTask runs on each such call that finds no required step needed.
     */
    @Override
    public void onStopped() {
        if (this.pendingServiceCheck) {
            this.handlePermissionResult();
        } else {
            processNextStep();
            if (isAllStepsDone()) {
                this.serviceController.runNow();
            }
        }
    }

    /**
     * Declaration order is the prompt order processNextStep follows.
     */
    private enum PermissionStep {
        BluetoothPermissions,
        BluetoothState,
        SchedulingExactAlarmsPermission,
        BatteryOptimizationPermission,
        NotificationPermissions,
        IntroduceZalrevelPir
    }

    /**
     * Parcelable snapshot of completedSteps, both flags and the id of the process that wrote it.
     */
    static class SavedState implements Parcelable {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private final EnumSet performedRequests;
        private final boolean isOnlyBluetoothRequired;
        private final boolean wasBluetoothPermissionAsked;
        private final int processId;

        /**
         * Reads fields in the same order writeToParcel writes them (set, two booleans, pid);
         * changing one side alone misreads every later field.
         */
        private SavedState(Parcel in) {
            this.performedRequests = (EnumSet) in.readSerializable();
            this.isOnlyBluetoothRequired = ParcelCompat.readBoolean(in);
            this.wasBluetoothPermissionAsked = ParcelCompat.readBoolean(in);
            this.processId = in.readInt();
        }

        private SavedState(EnumSet performedRequests, boolean isOnlyBluetoothRequired, boolean wasBluetoothPermissionAsked, int processId) {
            this.performedRequests = performedRequests;
            this.isOnlyBluetoothRequired = isOnlyBluetoothRequired;
            this.wasBluetoothPermissionAsked = wasBluetoothPermissionAsked;
            this.processId = processId;
        }

        public static SavedStateBuilder builder() {
            return new SavedStateBuilder();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this.performedRequests);
            ParcelCompat.writeBoolean(dest, this.isOnlyBluetoothRequired);
            ParcelCompat.writeBoolean(dest, this.wasBluetoothPermissionAsked);
            dest.writeInt(this.processId);
        }

        public EnumSet getPerformedRequests() {
            return performedRequests;
        }

        public boolean isOnlyBluetoothRequired() {
            return isOnlyBluetoothRequired;
        }

        public boolean isWasBluetoothPermissionAsked() {
            return wasBluetoothPermissionAsked;
        }

        public int getProcessId() {
            return processId;
        }

        /**
         * Fields left unset keep Java defaults: a null step set, false flags and process id 0.
         */
        public static class SavedStateBuilder {
            private EnumSet performedRequests;
            private boolean isOnlyBluetoothRequired;
            private boolean wasBluetoothPermissionAsked;
            private int processId;

            SavedStateBuilder() {
            }

            public SavedState.SavedStateBuilder performedRequests(EnumSet performedRequests) {
                this.performedRequests = performedRequests;
                return this;
            }

            public SavedState.SavedStateBuilder isOnlyBluetoothRequired(boolean isOnlyBluetoothRequired) {
                this.isOnlyBluetoothRequired = isOnlyBluetoothRequired;
                return this;
            }

            public SavedState.SavedStateBuilder wasBluetoothPermissionAsked(boolean wasBluetoothPermissionAsked) {
                this.wasBluetoothPermissionAsked = wasBluetoothPermissionAsked;
                return this;
            }

            public SavedState.SavedStateBuilder processId(int processId) {
                this.processId = processId;
                return this;
            }

            public SavedState build() {
                return new SavedState(this.performedRequests, this.isOnlyBluetoothRequired, this.wasBluetoothPermissionAsked, this.processId);
            }

            @Override
            public String toString() {
                return "PermissionsAndServicesAccessPresenter.SavedState.SavedStateBuilder(performedRequests=" + this.performedRequests + ", isOnlyBluetoothRequired=" + this.isOnlyBluetoothRequired + ", wasBluetoothPermissionAsked=" + this.wasBluetoothPermissionAsked + ", processId=" + this.processId + ")";
            }
        }
    }
}
