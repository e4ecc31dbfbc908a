/*
 * Turns changes on the general settings screen into service or UI work. Turning the multiplexer
 * switch on runs a check over three Bluetooth requirements, each prompted at most once per attempt
 * through grantedPermissions, and each permission result re-enters enableMultiplexer to check
 * again. Turning server sync off while the session is open is held behind a confirmation dialog,
 * whose pending state survives recreation through the saved instance state. Work that depends on a
 * newly stored value is posted to the list view so that it runs after the change handler returns.
 */
package com.gallarex.btbattery.ui.settings;

import app.bluetooth.hubs.HubScanLifecycle;
import app.device.attributes.Session;
import app.ids.ColorResourceIds;
import app.ids.StringResourceIds;
import res.XmlResourceIds;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import settingsui.GeneralSettingsDirections;

import com.gallarex.btbattery.services.ScopeResetTask;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import com.gallarex.btbattery.ui.rationale.RationaleActivity;
import com.gallarex.btbattery.ui.settings.views.SpannableSwitchPreference;

import component.ComponentRegistry;
import component.FeatureFlags;

import androidx.activity.result.contract.ActivityResultContracts;
import navigation.Action;
import javax.inject.Provider;
import logging.Logger;
import spannable.SpannableTextHolder;
import android.text.util.Linkify;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

// Hosts the general application settings page.
// It also walks the user through the Bluetooth requirements of the multiplexer feature.
public class GeneralSettingsFragment extends HiltBaseFragment {

    /**
     * Checked and prompted in declaration order, so moving a constant changes which prompt comes
     * first; a new constant needs a case in each switch below.
     */
    private enum RequiredPermission {
        BluetoothPermissions,
        BluetoothState,
        BluetoothAdvertisement
    }

    protected FeatureFlags permissionChecker;
    protected Provider multiplexerProvider;
    protected DeviceState appSettings;
    protected Session serverSyncSettings;
    protected ComponentRegistry serviceManager;
    protected StateMachine bluetoothAdapter;
    private final String confirmDataLossKey = "confirm_loosing_data";
    private final int hubNameMaxLength = 12;
    /**
     * Holds the requirements already prompted in the current enable attempt; it is cleared when
     * the multiplexer switch changes and when preferences are created.
     */
    private final Set<RequiredPermission> grantedPermissions = new HashSet<>();
    /**
     * Set when the data-loss dialog is shown and cleared on confirmation or cancel. It is saved in i3 so m3
     * can show the dialog again.
     */
    private boolean confirmDataLoss = false;

    /**
     * Runs from a post after the sync switch was turned on or off; updateServices decides whether
     * anything starts.
     */
    private void applySyncSetting(Boolean aSyncEnabled) {
        this.updateServices(aSyncEnabled);
    }

    /**
     * Input type 1 is the plain text class; the filter caps hub names at 12 characters.
     */
    private void configureHubNameInput(EditText aEditText) {
        aEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        aEditText.setInputType(1);
        aEditText.setLines(1);
    }

    /**
     * Hub names must contain a non-whitespace character; every other key accepts any string.
     */
    @Override
    protected Predicate<String> stringValidator(String aPreferenceKey) {
        switch (aPreferenceKey) {
            case "pref_hub_name":
                return aString -> GeneralSettingsFragment.isNotBlank(aString);
            default:
                return aString -> acceptAnyValue(aString);
        }
    }

    private static boolean acceptAnyValue(String aInput) {
        return true;
    }

    /**
     * Positive button of the data-loss dialog. setChecked does not call the change listener, so
     * unchecking the switch here does not reopen the dialog. Each sync service is stopped only
     * when find reports it present.
     */
    private void onDataLossConfirmed(DialogInterface aDialog, int aIgnore) {
        ((SwitchPreference)this.findPreferenceOrThrow("pref_sync_devices_to_server")).setChecked(false);
        if (this.serviceManager.find(DeviceSyncService.class).isPresent()) {
            this.serviceManager.stop(DeviceSyncService.class);
        }

        if (this.serviceManager.find(ServerSyncService.class).isPresent()) {
            this.serviceManager.stop(ServerSyncService.class);
        }

        this.confirmDataLoss = false;
    }

    public static GeneralSettingsFragment newInstance() {
        return new GeneralSettingsFragment();
    }

    /**
     * Records the permission step whatever the result code, then re-runs enableMultiplexer;
     * because the step is now in grantedPermissions, it is not requested a second time.
     */
    private void onPermissionResult(ActivityResult aResult) {
        this.grantedPermissions.add(RequiredPermission.BluetoothPermissions);
        this.enableMultiplexer();
    }

    private void openSyncWarningLink() {
        Action lAction = GeneralSettingsDirections.actionSyncWarningLink();
        this.getNavController().navigate(lAction);
    }

    private void openVessels() {
        Action lAction = GeneralSettingsDirections.actionVesselsLink();
        this.getNavController().navigate(lAction);
    }

    /**
     * When every requirement holds, checks the switch directly, without passing through
     * onPreferenceChange, and posts the final step; otherwise the next unprompted requirement is
     * prompted.
     */
    private void enableMultiplexer() {
        if (this.allRequirementsMet()) {
            ((SwitchPreference)this.findPreferenceOrThrow("pref_multiplexer_feature_enabled")).setChecked(true);
            this.getListView().post(() -> this.finishMultiplexerEnable());
        } else {
            this.requestNextRequirement();
        }
    }
    // reflect application settings modification.
    private void applyAppTheme() {
        // Theme modes 0, 1 and 2 map to AppCompat night mode no, yes and follow-system; any other
        // mode leaves the current night mode unchanged.
        switch (this.appSettings.getThemeMode()) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(1);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(2);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(-1);
        }

    }

    /**
     * The link label must occur in the warning text, since an indexOf of -1 gives setSpan a
     * negative start, which throws. For "Tap here for details" with link "here", the link spans 4
     * to 8 and the colour covers 0 to 4 and 8 to 20.
     */
    private void setSyncWarningText(SpannableTextHolder aPreference) {
        String lWarningText = this.getString(StringResourceIds.syncWarning);
        String lLinkText = this.getString(StringResourceIds.syncWarningLink);
        int lLinkStart = lWarningText.indexOf(lLinkText);
        int lLinkEnd = lLinkStart + lLinkText.length();
        SpannableString lSpannable = new SpannableString(lWarningText);
        ClickableSpan lSpan = new ClickableSpan() {
            @Override
            public void onClick(View aWidget) {
                GeneralSettingsFragment.onSyncWarningLinkClicked(GeneralSettingsFragment.this);
            }
        };
        int lColor = ContextCompat.getColor(this.requireContext(), ColorResourceIds.syncWarningColor);
        // The color covers only the text around the link, so
        // the link keeps its own styling.
        lSpannable.setSpan(new ForegroundColorSpan(lColor), 0, lLinkStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        lSpannable.setSpan(new ForegroundColorSpan(lColor), lLinkEnd, lSpannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Text typed at the edges does not join the link.
        lSpannable.setSpan(lSpan, lLinkStart, lLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Also turns any web address in the warning into a link, alongside the clickable label.
        Linkify.addLinks(lSpannable, Linkify.WEB_URLS);
        aPreference.setSpannableSummary(lSpannable);
    }

    private void setupHubNameField() {
        ((EditTextPreference)this.findPreferenceOrThrow("pref_hub_name")).setOnBindEditTextListener(editText -> this.configureHubNameInput(editText));
    }

    /**
     * A readiness of null or false both count as needing advertisement; only true clears it.
     */
    private boolean isAdvertisementNeeded() {
        Boolean lIsReady = this.bluetoothAdapter.isReady();
        return lIsReady != null ? !lIsReady : true;
    }

    private boolean arePermissionsMissing() {
        return this.permissionChecker.needsPermissionGrant() || this.permissionChecker.needsPermissionRationale();
    }

    /**
     * Applies only when readiness is null, where the state check decides. State and advertisement
     * can then both be missing, while any non-null readiness leaves this requirement met.
     */
    private boolean isBluetoothStateNeeded() {
        Boolean lIsReady = this.bluetoothAdapter.isReady();
        return lIsReady !=  null ? false : this.bluetoothAdapter.getState() != 1;
    }

    // True when the requirement still has to be handled before the multiplexer can be enabled.
    private boolean isRequirementMissing(RequiredPermission aPermission) {
        switch (aPermission) {
            case BluetoothPermissions:
                return this.arePermissionsMissing();
            case BluetoothState:
                return this.isBluetoothStateNeeded();
            case BluetoothAdvertisement:
                return this.isAdvertisementNeeded();
            default:
                // Reached only by an enum constant without a case here.
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Returns true for every requirement, so allRequirementsMet and requestNextRequirement depend
     * only on isRequirementMissing.
     */
    private boolean isRequirementActive(RequiredPermission aPermission) {
        return true;
    }


    /**
     * A warning is needed only when sync is being turned off while the session is open.
     */
    private boolean needsDataLossWarning(boolean aSyncEnabled) {
        boolean lHasOpenSession = this.serverSyncSettings.isOpen();
        return !aSyncEnabled && lHasOpenSession;
    }

    /**
     * Trims first, so "  " counts as blank and " hub " passes.
     */
    private static boolean isNotBlank(String aValue) { return !aValue.trim().isEmpty(); }

    private void showBluetoothStateDialog() {
        (new AlertDialog.Builder(this.requireActivity())).setMessage(StringResourceIds.bluetoothStateMessage).setPositiveButton(StringResourceIds.ok, null).show();
    }

    private void showBluetoothAdvertisementDialog() {
        (new AlertDialog.Builder(this.requireActivity())).setMessage(StringResourceIds.bluetoothAdvertisementMessage).setPositiveButton(StringResourceIds.ok, null).show();
    }

    private void showDataLossDialog() {
        // Set before showing, so a state save while the dialog is open records it as pending; both
        // buttons clear the flag, and setCancelable(false) leaves no other way to close the
        // dialog.
        this.confirmDataLoss = true;
        (new AlertDialog.Builder(this.requireContext())).setTitle(this.getString(StringResourceIds.dataLossTitle)).setMessage(this.getString(StringResourceIds.dataLossMessage)).setPositiveButton(this.getString(StringResourceIds.dataLossConfirm), (dialog, which) -> this.onDataLossConfirmed(dialog, which)).setNegativeButton(this.getString(StringResourceIds.dataLossCancel), (dialog, which) -> this.confirmDataLoss = false).setCancelable(false).show();
    }

    private void showRestartDialog() {
        (new AlertDialog.Builder(this.requireActivity())).setTitle(StringResourceIds.restartTitle).setMessage(this.getString(StringResourceIds.restartMessage, this.appSettings.getLabel())).setPositiveButton(StringResourceIds.ok, null).show();
    }

    /**
     * Runs after an accepted multiplexer change: when appSettings reports isVisible, the hub scan
     * component starts and the restart dialog appears; otherwise the component is stopped.
     */
    private void startMultiplexerSetup() {
        if (this.appSettings.isVisible()) {
            this.serviceManager.startIfAbsent(HubScanLifecycle.class);
            this.showRestartDialog();
        } else {
            this.serviceManager.stop(HubScanLifecycle.class);
        }

    }

    /**
     * The result returns through permissionLauncher to onPermissionResult.
     */
    private void requestBluetoothPermissions() {
        Intent lRequestIntent = RationaleActivity.createIntent(this.requireContext(), RationaleActivity.RationaleIntention.BluetoothPermissions);
        this.permissionLauncher.launch(lRequestIntent);
    }

    static void onSyncWarningLinkClicked(GeneralSettingsFragment aFragment) {
        aFragment.openSyncWarningLink();
    }

    static void onVesselsLinkClicked(GeneralSettingsFragment aFragment) {
        aFragment.openVessels();
    }

    /**
     * Stops at the first missing requirement.
     */
    private boolean allRequirementsMet() {
        RequiredPermission[] lRequirements = RequiredPermission.values();

        for (RequiredPermission lPermission : lRequirements) {
            if (this.isRequirementActive(lPermission) && this.isRequirementMissing(lPermission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prompts at most one requirement per call, in enum order. A missing requirement that has not
     * been prompted is handled and recorded, while a prompted one that is still missing ends the
     * walk, so later ones wait. Example: after the permission prompt, if permissions are now
     * granted and the state is needed, the state dialog shows; if permissions are still missing,
     * nothing shows.
     */
    private void requestNextRequirement() {
        RequiredPermission[] lRequirements = RequiredPermission.values();

        for (RequiredPermission requirement : lRequirements) {
            if (!this.grantedPermissions.contains(requirement)) {
                if (this.isRequirementMissing(requirement)) {
                    this.handleRequirement(requirement);
                    this.grantedPermissions.add(requirement);
                    break;
                }
            } else if (this.isRequirementActive(requirement) && this.isRequirementMissing(requirement)) {
                break;
            }
        }

    }

    /**
     * The state and advertisement dialogs have an OK button with no listener, so, unlike the
     * permission path, nothing re-runs enableMultiplexer after them.
     */
    private void handleRequirement(RequiredPermission aPermission) {
        switch (aPermission) {
            case BluetoothPermissions:
                this.requestBluetoothPermissions();
                break;
            case BluetoothState:
                this.showBluetoothStateDialog();
                break;
            case BluetoothAdvertisement:
                this.showBluetoothAdvertisementDialog();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.registerInputModeCallback();
        this.registerDialogCallback();
    }

    /**
     * Starts each sync service only while the session is open and sync is on, and only if find
     * does not already report it; with sync off this does nothing.
     */
    private void updateServices(boolean aSyncEnabled) {
        if (this.serverSyncSettings.isOpen() && aSyncEnabled) {
            if (!this.serviceManager.find(DeviceSyncService.class).isPresent()) {
                this.serviceManager.startIfAbsent(DeviceSyncService.class);
            }

            if (!this.serviceManager.find(ServerSyncService.class).isPresent()) {
                this.serviceManager.startIfAbsent(ServerSyncService.class);
            }
        }

    }

    @Override
    protected boolean onPreferenceChange(Preference aPref, Object aValue) {
        switch (aPref.getKey()) {
            case "pref_app_theme":
                // Posted so the night mode changes after this returns true and the new theme is
                // recorded.
                this.getListView().post(() -> this.applyAppTheme());
                return true;
            case "pref_multiplexer_feature_enabled":
                // Every change starts a fresh attempt, so each requirement may be prompted again.
                this.grantedPermissions.clear();
                Boolean lUseMultiplexer = (Boolean)aValue;
                boolean lCanWriteChange = true;
                // Enabling is refused, keeping the switch off, until all requirements are met, and
                // the next missing one is prompted instead; turning the switch off is always
                // accepted.
                if (lUseMultiplexer) {
                    lCanWriteChange = this.allRequirementsMet();
                    if (!this.allRequirementsMet()) {
                        this.requestNextRequirement();
                    }
                }

                if (lCanWriteChange) {
                    // Runs for every accepted change, whether on or off.
                    this.getListView().post(() -> this.startMultiplexerSetup());
                }

                return lCanWriteChange;
            case "pref_sync_devices_to_server":
                Boolean lSyncEnable = (Boolean)aValue;
                // Example: with the session open, turning sync off returns false and opens the
                // dialog, so the switch stays on until the user confirms; turning it on, or
                // turning it off with no open session, is accepted.
                boolean lCanEnableSync = !this.needsDataLossWarning(lSyncEnable);
                if (lCanEnableSync) {
                    this.getListView().post(() -> this.applySyncSetting(lSyncEnable));
                } else {
                    this.showDataLossDialog();
                }

                return lCanEnableSync;
            default:
                return super.onPreferenceChange(aPref, aValue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aDialog) {
        super.onSaveInstanceState(aDialog);
        // Uses the literal key that onViewStateRestored reads back.
        aDialog.putBoolean("confirm_loosing_data", this.confirmDataLoss);
    }

    @Override
    public void onViewCreated(View aView, Bundle aSavedInstanceState) {
        super.onViewCreated(aView, aSavedInstanceState);
        this.setupHubNameField();
    }

    @Override
    public void onViewStateRestored(Bundle aDialog) {
        super.onViewStateRestored(aDialog);
        // Reopens the data-loss dialog only when a saved state marked it pending; a first creation
        // passes a null bundle.
        if (aDialog != null && aDialog.containsKey("confirm_loosing_data") && aDialog.getBoolean("confirm_loosing_data")) {
            this.showDataLossDialog();
        }

    }

    /**
     * The sync switch is enabled only while the session is open; otherwise it is disabled and
     * shows the warning with its link.
     */
    private void setupSyncPreference() {
        SpannableSwitchPreference lPref = (SpannableSwitchPreference)this.findPreferenceOrThrow("pref_sync_devices_to_server");
        CharSequence lEnabledText;
        boolean lIsSyncEnabled;
        if (this.serverSyncSettings.isOpen()) {
            lEnabledText = this.getText(StringResourceIds.syncEnabledSummary);
            lPref.setSpannableSummary(new SpannableString(lEnabledText));
            lIsSyncEnabled = true;
        } else {
            this.setSyncWarningText(lPref);
            lIsSyncEnabled = false;
        }

        lPref.setEnabled(lIsSyncEnabled);
    }

    private void setupVesselLink() {
        String lBody = this.getString(StringResourceIds.vesselsLinkText);
        String lLinkText = this.getString(StringResourceIds.vesselsLinkLabel);
        // As with the sync warning, the label must occur in the body, or setSpan throws on a start
        // of -1.
        int lLinkStart = lBody.indexOf(lLinkText);
        int lLinkEnd = lLinkStart + lLinkText.length();
        SpannableString lSpan = new SpannableString(lBody);
        ClickableSpan lClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View aWidget) {
                GeneralSettingsFragment.onVesselsLinkClicked(GeneralSettingsFragment.this);
            }
        };
        lSpan.setSpan(lClickSpan, lLinkStart, lLinkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((SpannableTextHolder)this.findPreferenceOrThrow("pref_link_to_vessels")).setSpannableTitle(lSpan);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        this.setPreferencesFromResource(XmlResourceIds.generalSettings, rootKey);
        this.setupSyncPreference();
        this.setupVesselLink();
        this.grantedPermissions.clear();
        // Without the hub scan component in the registry, the hub name and multiplexer preferences
        // are hidden.
        if (!this.serviceManager.contains(HubScanLifecycle.class)) {
            this.findPreferenceOrThrow("pref_hub_name").setVisible(false);
            this.findPreferenceOrThrow("pref_multiplexer_feature_enabled").setVisible(false);
        }

    }

    /**
     * The restart dialog shows whether or not runNow succeeds; a false result is only logged.
     */
    private void finishMultiplexerEnable() {
        if (!((ScopeResetTask)this.multiplexerProvider.get()).runNow()) {
            Logger.error("Failed to enable multiplexer and resume connections");
        }

        this.showRestartDialog();
    }

    /**
     * Registered in a field initializer so that registration happens during construction, before
     * the fragment is created, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        this.onPermissionResult((ActivityResult)result);
    });
}
