/*
 * Shows and edits one smart switcher controller as a preference screen, acting as the view for a
 * SwitcherDetailsPresenter. onCreatePreferences finds the controller from the fragment arguments,
 * builds the presenter and attaches this view. setProfileSource then routes preference storage to
 * the controller's settings and inflates the screen, and renderInitialState and renderState fill
 * it in. onPreferenceChange posts device-name saves, switch toggles and action changes to the list
 * view, so they run after the preference has handled the change. Presenter requests carry a
 * callback that writes a value back into the preference while change listeners are detached.
 */
package com.gallarex.btbattery.ui.smart_switcher_details;

import app.settings.ui.BasePreferenceFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import details.ProfileIdMapper;
import details.ProfileLabelMapper;
import details.ProfileTitleMapper;
import details.FragmentArgs;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gallarex.btbattery.MainApplication;

import com.google.common.base.Strings;

import app.fenvivio.SmartSwitcherDeviceEntity;

import app.device.mapping.LegacyBatteryMapper;
import app.device.mapping.BatteryFormatter;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.ids.StringResourceIds;
import app.ids.ColorResourceIds;

import app.switcher2.SwitcherDetailsView;
import app.switcher2.SwitcherView;
import app.switcher2.SmartSwitcherDetailsContract.ViewState;
import app.switcher2.SwitcherDetailsPresenter;

import app.battery.settings.SmartSwitcherSettingsProvider;

import app.devices5.SwitcherController;

import profiles.ProfileToTitle;

import app.reflect.MathUtils;

public class SmartSwitcherDetailsFragment extends BasePreferenceFragment implements SwitcherDetailsView {
    /**
     * Kept so a second confirmation is not stacked on the first and so the open one can be
     * dismissed when the view is destroyed.
     */
    private AlertDialog alertDialog;
    private SwitcherController deviceEntity;
    private SwitcherView presenter;
    private ProgressDialog progressDialog;
    private SmartSwitcherSettingsProvider device;

    /**
     * Receives state.isMultiplexed(): true hides all four action rows of both switches, and false
     * shows them.
     */
    private void setSwitch1ActionsEnabled(boolean hasSwitch2) {
        findPreferenceOrThrow("pref_smart_switcher_switch1_action_1").setVisible(!hasSwitch2);
        findPreferenceOrThrow("pref_smart_switcher_switch1_action_2").setVisible(!hasSwitch2);
        findPreferenceOrThrow("pref_smart_switcher_switch2_action_1").setVisible(!hasSwitch2);
        findPreferenceOrThrow("pref_smart_switcher_switch2_action_2").setVisible(!hasSwitch2);
    }

    private void setupEditFields(String profileSet) {
        // Both switch-name fields share the static text setup. Only the device-name field gets a
        // hint: the controller name passed in, or a default string when that is null.
        EditTextPreference.OnBindEditTextListener hubEditConfig = SmartSwitcherDetailsFragment::configureNameField;
        ((EditTextPreference) findPreferenceOrThrow("pref_smart_switcher_details_device_name")).setOnBindEditTextListener(editText -> {
            SmartSwitcherDetailsFragment.this.configureNameFieldWithHint(profileSet, editText);
        });
        ((EditTextPreference) findPreferenceOrThrow("pref_smart_switcher_switch1_name")).setOnBindEditTextListener(hubEditConfig);
        ((EditTextPreference) findPreferenceOrThrow("pref_smart_switcher_switch2_name")).setOnBindEditTextListener(hubEditConfig);
        ((EditTextPreference) findPreferenceOrThrow("pref_smart_switcher_details_device_password")).setOnBindEditTextListener(this::configurePasswordField);
    }

    /**
     * Runs after the EditTextPreference has stored the raw input. It overwrites that input with
     * the trimmed name and writes the same trimmed value to the settings provider under the
     * preference key, so "  Hall " ends up as "Hall" in both.
     */
    private void saveDeviceName(EditTextPreference namePref, String name, Preference key) {
        namePref.setText(name.trim());
        this.device.setString(key.getKey(), name.trim());
        removePreferencesByKey(key.getKey());
    }

    private void updateWorkspaceProfiles(boolean setProfile, List profiles) {
        if (setProfile) {
            ListPreference workSpaceName = (ListPreference) findPreferenceOrThrow("pref_smart_switcher_details_workspace_profile");
            // Entries show profile titles, and entry values come from the id, label and title
            // mapping chain. Both streams walk the same list, so index i in each array refers to
            // the same profile.
            workSpaceName.setEntries((CharSequence[]) profiles.stream().map(new ProfileToTitle()).toArray(i -> createValueArray(i)));
            workSpaceName.setEntryValues((CharSequence[]) profiles.stream().map(new ProfileIdMapper()).map(new ProfileLabelMapper()).map(new ProfileTitleMapper()).toArray(i -> createEntryArray(i)));
            return;
        }
        findPreferenceOrThrow("pref_smart_switcher_details_workspace_profile").setVisible(false);
    }

    private void updateHubDevice(SmartSwitcherDeviceEntity entity) {
        if (entity.isMultiplexer() || entity.isMoving()) {
            // Multiplexer and moving gives the combined string with the multiplexer name.
            // Multiplexer alone gives that name, or empty text if it is null. Moving alone gives
            // the default hub text.
            String name = entity.isMultiplexer() && entity.isMoving() ? getString(StringResourceIds.hubDeviceBoth, entity.getMultiplexerName()) : entity.isMultiplexer() ? Strings.nullToEmpty(entity.getMultiplexerName()) : getString(StringResourceIds.hubDeviceDefault);
            findPreferenceOrThrow("pref_smart_switcher_details_hub_device").setVisible(true);
            findPreferenceOrThrow("pref_smart_switcher_details_hub_device").setSummary(name);
            return;
        }
        findPreferenceOrThrow("pref_smart_switcher_details_hub_device").setVisible(false);
    }

    private CharSequence getDeviceNameSummary(Preference preference) {
        // The summary comes from the controller entity, not from the text stored in the
        // preference.
        return this.deviceEntity.getDisplayName();
    }

    private void applySwitchState(SwitchPreference preference, boolean checked) {
        // Flips the switch to the opposite of the requested state with listeners detached, so the
        // flip does not start another request.
        setActionsEnabled(false);
        preference.setChecked(!checked);
        setActionsEnabled(true);
    }

    private void applyActionValue(PreferenceSwitchAction pref, String value) {
        // Re-parses the given string with listeners detached, so saveSelection stores it without a
        // new presenter call.
        setActionsEnabled(false);
        pref.parseValue(value);
        setActionsEnabled(true);
    }

    private static void configureNameField(EditText editText) {
        // 1 is InputType.TYPE_CLASS_TEXT; names are limited to 30 characters on one line.
        editText.setInputType(1);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        editText.setLines(1);
    }

    private void configureNameFieldWithHint(String profileSet, EditText editText) {
        editText.setInputType(1);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        editText.setLines(1);
        editText.setHint(profileSet == null ? getString(StringResourceIds.defaultNameHint) : profileSet);
    }

    private void configurePasswordField(EditText editText) {
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD, which masks the text;
        // passwords are limited to 12 characters.
        editText.setInputType(129);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        editText.setLines(1);
        // The visibility toggle is added only for a Material TextInputEditText that has an
        // enclosing TextInputLayout; a plain EditText keeps just the masking.
        TextInputEditText textInputEditText = (TextInputEditText) MathUtils.castIfInstance(editText, TextInputEditText.class);
        if (textInputEditText != null) {
            TextInputLayout inputLayout = findTextInputLayout(textInputEditText);
            if (inputLayout != null) {
                inputLayout.setPasswordVisibilityToggleEnabled(true);
            }
        }
    }

    // Change listeners are detached while preference values are set from code
    private void setActionsEnabled(boolean isEnabled) {
        // Covers both on/off switches and all four action rows, the preferences whose changes call
        // the presenter.
        List<Preference> actionPrefs = Arrays.asList(findPreferenceOrThrow("pref_smart_switcher_switch1_on_off"), findPreferenceOrThrow("pref_smart_switcher_switch2_on_off"), findPreferenceOrThrow("pref_smart_switcher_switch1_action_1"), findPreferenceOrThrow("pref_smart_switcher_switch1_action_2"), findPreferenceOrThrow("pref_smart_switcher_switch2_action_1"), findPreferenceOrThrow("pref_smart_switcher_switch2_action_2"));
        if (isEnabled) {
            registerChangeListeners(actionPrefs);
        } else {
            unregisterChangeListeners(actionPrefs);
        }
    }

    private void launchActionDialog(final PreferenceSwitchAction pref, final int switchNumber, final int actionNumber) {
        // When this runs from the change listener inside saveSelection, the preference still holds
        // its previous string, so the callback puts the old action back.
        final String cmd = pref.getValue();
        final Runnable callback = () -> applyActionValue(pref, cmd);
        // Posted so that by the time the command is built, the preference has stored the new mode
        // and time returned by getMode and getTime.
        getListView().post(() -> sendSwitchCommand(switchNumber, actionNumber, pref, callback));
    }

    private void saveSwitchState(SwitchPreference pref, final int switchMode, final boolean isChecked) {
        // isChecked is the requested state; the callback sets the switch to its inverse.
        final Runnable callback = () -> applySwitchState(pref, isChecked);
        getListView().post(() -> sendSwitchState(isChecked, switchMode, callback));
    }

    private void sendSwitchCommand(int switchNumber, int actionNumber, PreferenceSwitchAction pref, Runnable callback) {
        this.presenter.setSwitcherTime(switchNumber, actionNumber, pref.getMode(), pref.getTime(), callback);
    }

    private void sendSwitchState(boolean isChecked, int id, Runnable callback) {
        this.presenter.setSwitcherEnabled(isChecked, id, callback);
    }

    private static CharSequence[] createEntryArray(int i) {
        return new CharSequence[i];
    }

    private static CharSequence[] createValueArray(int i) {
        return new CharSequence[i];
    }

    private static boolean isValidName(String name) {
        return !Strings.isNullOrEmpty(name);
    }

    private static IllegalArgumentException unknownControllerError(String x) {
        return new IllegalArgumentException("Unknown controller ID: " + x);
    }

    private static boolean acceptAnyValue(String m) {
        return true;
    }

    @Override
    protected Predicate stringValidator(String t) {
        // Only the two switch-name keys reject null or empty text; every other key accepts any
        // value.
        if (!t.equals("pref_smart_switcher_switch1_name") && !t.equals("pref_smart_switcher_switch2_name")) {
            return value -> acceptAnyValue((String) value);
        }
        return value -> isValidName((String) value);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(Throwable throwable) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        showMessage(String.valueOf(throwable.getMessage()));
    }

    @Override
    public void renderInitialState(ViewState state) {
        requireActivity().setTitle(getString(StringResourceIds.windowTitle, state.getControllerEntity().getDisplayName()));
        setupEditFields(state.getControllerName());
        findPreferenceOrThrow("pref_smart_switcher_details_device_name").setSummaryProvider(preference -> getDeviceNameSummary(preference));
        setSwitch1ActionsEnabled(state.isMultiplexed());
        updateHubDevice(state.getControllerEntity());
        updateWorkspaceProfiles(state.isProfileSet(), state.getProfiles());
    }

    @Override
    public void showConfirmation(String deviceName, String switchKey, final int id, final boolean isChecked) {
        AlertDialog alertDialog = this.alertDialog;
        // While an earlier confirmation is still showing, new requests are dropped. Negative just
        // closes the dialog, leaving the switch as it was.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        String message = isChecked ? getString(StringResourceIds.confirmOnText, deviceName) : getString(StringResourceIds.confirmOffText, deviceName);
        final SwitchPreference pref = (SwitchPreference) findPreferenceOrThrow(switchKey);
        this.alertDialog = new AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(getString(StringResourceIds.positiveLabel), (dialogInterface, which) -> onSwitchConfirmed(pref, id, isChecked, dialogInterface, which)).setNegativeButton(getString(StringResourceIds.negativeLabel), null).show();
    }

    private void onSwitchConfirmed(SwitchPreference pref, int id, boolean isChecked, DialogInterface dialog, int which) {
        saveSwitchState(pref, id, isChecked);
        // The request is posted by saveSwitchState and runs after the switch has been set to the
        // confirmed state here.
        pref.setChecked(isChecked);
    }

    @Override
    public void hideProgress() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgress builds a fresh dialog.
            this.progressDialog = null;
        }
    }

    @Override
    public void showProgress() {
        // Only one progress dialog exists at a time, and the user cannot cancel it; only
        // hideProgress closes it.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(requireContext());
            this.progressDialog.setMessage(getString(StringResourceIds.progressMessage));
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    @Override
    public void renderState(ViewState viewState) {
        SmartSwitcherDeviceEntity entity = viewState.getControllerEntity();
        ((SwitchPreference) findPreferenceOrThrow("pref_smart_switcher_switch1_on_off")).setChecked(entity.isSwitcher1Enabled());
        ((SwitchPreference) findPreferenceOrThrow("pref_smart_switcher_switch2_on_off")).setChecked(entity.isSwitcher2Enabled());
        findPreferenceOrThrow("pref_smart_switcher_details_updated_at").setVisible(entity.getFormattedUpdatedAtTime() != null);
        if (entity.getFormattedUpdatedAtTime() != null) {
            findPreferenceOrThrow("pref_smart_switcher_details_updated_at").setSummary(entity.getFormattedUpdatedAtTime());
        }
        updateHubDevice(entity);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        registerInputModeCallback();
        registerDialogCallback();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // The presenter is detached first so it stops calling into views that are being torn down;
        // then any open dialogs are closed.
        this.presenter.detachView(this);
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = null;
        hideProgress();
        super.onDestroyView();
    }

    @Override
    protected boolean onPreferenceChange(final Preference preference, Object newValue) {
        String key = preference.getKey();
        switch (key) {
            case "pref_smart_switcher_details_device_name": {
                final EditTextPreference namePref = (EditTextPreference) findPreferenceOrThrow("pref_smart_switcher_details_device_name");
                final String newName = (String) newValue;
                // Returning true lets the EditTextPreference store the raw text; the posted save
                // then replaces it with the trimmed name.
                getListView().post(() -> saveDeviceName(namePref, newName, preference));
                return true;
            }
            case "pref_smart_switcher_switch2_action_1":
                // Switch and action numbers follow the key, e.g. switch2_action_1 sends switch 2,
                // action 1.
                launchActionDialog((PreferenceSwitchAction) preference, 2, 1);
                return true;
            case "pref_smart_switcher_switch2_action_2":
                launchActionDialog((PreferenceSwitchAction) preference, 2, 2);
                return true;
            case "pref_smart_switcher_switch1_action_1":
                launchActionDialog((PreferenceSwitchAction) preference, 1, 1);
                return true;
            case "pref_smart_switcher_switch1_action_2":
                launchActionDialog((PreferenceSwitchAction) preference, 1, 2);
                return true;
            case "pref_smart_switcher_switch1_on_off": {
                SwitchPreference pref = (SwitchPreference) preference;
                // The requested state is the inverse of isChecked because the SwitchPreference has
                // not flipped yet. If confirmTrigger returns true, the request is posted and the
                // switch flips. If it returns false, the switch stays as it is.
                boolean confirmed = this.presenter.confirmTrigger(preference.getKey(), 1, !pref.isChecked());
                if (confirmed) {
                    saveSwitchState(pref, 1, !pref.isChecked());
                }
                return confirmed;
            }
            case "pref_smart_switcher_switch2_on_off": {
                SwitchPreference pref2 = (SwitchPreference) preference;
                boolean confirmed2 = this.presenter.confirmTrigger(preference.getKey(), 2, !pref2.isChecked());
                if (confirmed2) {
                    saveSwitchState(pref2, 2, !pref2.isChecked());
                }
                return confirmed2;
            }
            default:
                return super.onPreferenceChange(preference, newValue);
        }
    }

    @Override // androidx.preference.PreferenceFragmentCompat
    public void onCreatePreferences(Bundle bundle, String s) {
        FragmentArgs fromArguments = FragmentArgs.fromArguments(requireArguments());
        MainApplication mainApplication = MainApplication.from(requireContext());
        String controllerId = fromArguments.getControllerId();
        // An id with no matching switcher throws IllegalArgumentException naming that id.
        this.deviceEntity = (SwitcherController) mainApplication.getReadingStore().findSwitcherFor(controllerId).orElseThrow(() -> unknownControllerError(controllerId));
        this.presenter = new SwitcherDetailsPresenter(mainApplication.getCredentialStore(), mainApplication.getReadingStore(), mainApplication.getCacheManager(), mainApplication.getSensorRegistry(), mainApplication.getSyncManager(), mainApplication.getProfileRepository(), new LegacyBatteryMapper(mainApplication.getBatteryMonitor(), mainApplication.getSensorRegistry(), mainApplication.getProfileRepository(), mainApplication.getDeviceMonitor(), mainApplication.getCrashReporter(), mainApplication.getEventBus(), mainApplication.getRealtimeSource(), new BatteryFormatter(requireContext()), getResources()), requireContext(), getResources(), this.deviceEntity);
        this.presenter.attachView(this);
    }

    @Override
    public void setProfileSource(SmartSwitcherSettingsProvider device) {
        this.device = device;
        // The data store must be set before inflating, so the preferences created from the
        // resource read and write through the provider rather than shared preferences.
        getPreferenceManager().setPreferenceDataStore(this.device);
        setPreferencesFromResource(ColorResourceIds.smartSwitcherPrefs, null);
    }
}
