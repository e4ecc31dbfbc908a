/*
 * Shows and edits the settings of one Peldevik Boost controller through a BoostPrefs data store,
 * and sends profile and system voltage type changes to the device. onCreatePreferences looks up
 * the device and its settings from the fragment arguments, inflates the preferences and fills the
 * profile and voltage-type lists. onViewCreated and onDestroyView attach and detach the suggestion
 * listener. A change to either list preference records the old values and then posts
 * saveWithCallback, which builds a BoostSessionConfiguration and sends it through a
 * BatteryController while a progress dialog is shown. On success both lists are rewritten from the
 * controller's reply; on failure a toast is shown and the recorded values are put back.
 */
package com.gallarex.btbattery.ui.peldevik_boost_details;

import app.settings.ui.BasePreferenceFragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.battery.settings.BoostPrefs;
import app.boost.BoostSessionConfiguration;
import app.codec.CodeMapper;
import app.device.mapping.BatteryFormatter;
import app.connection.SessionRegistry;
import app.peldevik.BatteryController;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerService;
import app.braromex.IntPair;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;

import resources.R;

import widgets.LinkPreference;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.settings.SettingsFragment;

import peldevik.ControllerStateHandler;
import peldevik.SuggestionSource;

import collections.ListUtils;

import device.PhysicalDeviceType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Optional;

import java.util.ArrayList;
import java.util.Collection;

import navigation.FragmentArgs;
import navigation.ProfileListDialogFragment;

/**
 * Settings screen for one Peldevik Boost device. Profile and voltage-type changes are sent to the
 * controller, and the previous values are put back if the save fails.
 */
public final class PeldevikBoostSettingsFragment extends BasePreferenceFragment {

    private BoostPrefs boostViewModel;
    private ControllerStateHandler activeProfileStore;
    private ControllerService boostRepository;
    private PeldevikBoostSettings boostSettings;
    private PeldevikController boostDevice;
    private SessionRegistry boostRequestManager;
    private SuggestionSource profileObserverRegistry;
    /**
     * Unique id of the profile last applied to this device. It starts from the settings and is
     * changed only by selectProfile after a successful save.
     */
    private String profileId;
    /**
     * Holds in-flight save requests. It is cleared in onDestroyView so their callbacks do not run
     * against a destroyed view.
     */
    private CompositeDisposable subscriptions;
    /**
     * Non-null only while the save progress dialog is showing, which lets showProgress and
     * dismissProgress pair up.
     */
    @Nullable private ProgressDialog progressDialog;

    /**
     * Turns voltage type codes into the text used in the suggestion title.
     */
    private BatteryFormatter voltageTypeNames;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Both lookups below use the profile id from the arguments, and either one throws if
        // nothing matches. The orElseThrow suppliers build their exception only on a miss.
        FragmentArgs boostDetailsFragmentArgs = FragmentArgs.fromBundle(requireArguments());
        MainApplication application = MainApplication.fromContext(requireContext());
        // This local variable shadows the field. The field is filled later from the settings, not
        // from the arguments.
        String profileId = boostDetailsFragmentArgs.getProfileId();
        subscriptions = new CompositeDisposable();
        boostRequestManager = application.getCredentialStore();
        boostRepository = application.getNotificationRegistry();
        boostDevice =
                boostRepository.findNamedKey(profileId).orElseThrow(() -> unknownBoostException(profileId));
        boostSettings =
                boostRepository
                        .findFirstMatch(profileId)
                        .orElseThrow(() -> settingsNotFoundException(profileId));
        activeProfileStore = application.getHistoryRepository();
        profileObserverRegistry = application.getTaskRunner();

        // When the arguments ask for activation, onControllerDeleted is called with the argument
        // id before any preference is built.
        if (boostDetailsFragmentArgs.shouldActivate()) {
            activeProfileStore.onControllerDeleted(boostDetailsFragmentArgs.getProfileId());
        }

        voltageTypeNames = new BatteryFormatter(requireContext());
        boostViewModel = new BoostPrefs(boostDevice, boostSettings, boostRepository);
        this.profileId = boostSettings.getProfileId();

        // The data store is set before inflation, so the preferences inflated on the next line
        // read and write their values through boostViewModel rather than shared preferences.
        getPreferenceManager().setPreferenceDataStore(boostViewModel);
        setPreferencesFromResource(R.xml.peldevik_boost_settings, null);

        requireActivity().setTitle(getString(R.string.peldevik_boost_settings, boostDevice.getDisplayName()));
        setupCustomizeLink();
        updateProfileVisibility();
        updateVoltageTypeVisibility();
        // Shows or hides the suggestion row at once, using the current suggestion for the argument
        // profile id. Later changes arrive through profileChangeListener.
        updateSuggestion(profileObserverRegistry.getSuggestion(profileId));

        findPreferenceOrThrow("peldevik_boost_name")
                .setSummaryProvider(this::profileNameSummary);

        ListPreference profilePreference =
                (ListPreference) findPreferenceOrThrow("peldevik_boost_profile");
        Collection<PeldevikControllerProfile> peldevikControllerProfiles =
                application.getNotificationRegistry().listProfiles();

        // The two arrays run in parallel: index i holds a profile's display name in one and its
        // unique id in the other. For example, two profiles give two entries, and the stored value
        // is the id that matches the chosen name.
        String[] profileNames = new String[peldevikControllerProfiles.size()];
        String[] uniqueIds = new String[peldevikControllerProfiles.size()];

        int index = 0;
        for (PeldevikControllerProfile peldevikControllerProfile : peldevikControllerProfiles) {
            profileNames[index] = peldevikControllerProfile.getName();
            uniqueIds[index] = peldevikControllerProfile.getUniqueId();
            index++;
        }

        profilePreference.setEntries(profileNames);
        profilePreference.setEntryValues(uniqueIds);
        loadVoltageTypeEntries();
        // Change listeners are registered only after the lists have entries. Values loaded during
        // setup are therefore never routed into a save.
        setPreferencesEnabled(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindNamePreference();
        // Registered here and removed in onDestroyView, so suggestions are delivered only while
        // the view exists.
        profileObserverRegistry.addListener(profileChangeListener);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        boolean handled = false;
        // Only the profile list opens the custom ProfileListDialogFragment, keyed by the
        // preference key. Every other preference falls through to the default dialog.
        if (preference.getKey().equals("peldevik_boost_profile")) {
            showDialogOnce(ProfileListDialogFragment.newInstance(preference.getKey()));
            handled = true;
        }

        if (!handled) {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    protected boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            // Both list keys share one save path. Returning true lets the new value be applied
            // before the posted save reads the settings.
            case "peldevik_boost_profile":
            case "peldevik_boost_system_voltage_type":
                schedulePreferenceUpdate(preference.getKey());
                return true;
            case "peldevik_boost_name":
                EditTextPreference editTextPreference =
                        (EditTextPreference) findPreferenceOrThrow("peldevik_boost_name");
                String newName = (String) newValue;
                // Trimming is done in a posted task that runs after this handler returns true. The
                // trimmed name is then written both to the preference and to the data store.
                getListView()
                        .post(
                                () -> {
                                    editTextPreference.setText(newName.trim());
                                    boostViewModel.setString(preference.getKey(), newName.trim());
                                    removePreferencesByKey(preference.getKey());
                                });
                return true;
            default:
                return super.onPreferenceChange(preference, newValue);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing pending saves here stops their success or error callbacks from touching
        // preferences or showing dialogs after the view is gone.
        subscriptions.clear();
        profileObserverRegistry.removeListener(profileChangeListener);
        super.onDestroyView();
    }

    private final SuggestionSource.SuggestionObserver profileChangeListener = new SuggestionSource.SuggestionObserver() {
        @Override
        public void onSuggestionChanged(String keyId, @Nullable IntPair suggestion) {
            // Suggestions for every controller arrive here, so only those whose key id matches
            // this device's identifier are applied.
            if (!keyId.equals(boostDevice.getIdentifier())) return;
            PeldevikBoostSettingsFragment.this.updateSuggestion(suggestion);
        }
    };

    private void updateSuggestion(@Nullable IntPair suggestion) {
        Preference suggestionPreference =
                findPreferenceOrThrow("peldevik_boost_system_voltage_type_suggestion");
        // A null suggestion hides the row. Otherwise the title is built from the second value of
        // the pair, used as the voltage type code.
        suggestionPreference.setVisible(suggestion != null);

        if (suggestion != null) {
            int voltageTypeCode = suggestion.getSecond();
            suggestionPreference.setTitle(
                    getString(
                            R.string.system_voltage_type_suggestion, voltageTypeNames.describeVoltageType(voltageTypeCode)));
        }
    }

    private void resetVoltageTypeForChemistry() {
        String profileIdentifier = boostSettings.getProfileId();
        // The three fixed chemistry profiles do not allow another voltage type. If the settings
        // hold a nonzero type, the list is forced back to "0" before the save request is built.
        boolean noAutoID =
                profileIdentifier.equals("profile-id-sealed")
                        || profileIdentifier.equals("profile-id-flooded")
                        || profileIdentifier.equals("profile-id-gel");

        if (noAutoID && boostSettings.getSystemVoltageType() != 0) {
            ListPreference systemVoltageTypePreference =
                    (ListPreference) findPreferenceOrThrow("peldevik_boost_system_voltage_type");
            systemVoltageTypePreference.setValue(String.valueOf(0));
        }
    }

    private CharSequence profileNameSummary(Preference preference) {
        return boostDevice.getDisplayName();
    }

    /**
     * Reads the current values of both lists when the change arrives, before the new value is
     * applied. These become the rollback state. For example, a profile change from A to B that
     * fails to save sets the list back to A, and the voltage type goes back to its earlier value.
     */
    private void schedulePreferenceUpdate(String preferenceKey) {
        ListPreference profilePreference =
                (ListPreference) findPreferenceOrThrow("peldevik_boost_profile");
        ListPreference systemVoltageTypePreference =
                (ListPreference) findPreferenceOrThrow("peldevik_boost_system_voltage_type");

        String oldProfileId = profilePreference.getValue();
        String oldSystemVoltageType = systemVoltageTypePreference.getValue();

        Runnable error = () ->
                restorePreferences(
                        profilePreference, oldProfileId, systemVoltageTypePreference, oldSystemVoltageType);
        SaveCallback onSaved =
                boostSettings ->
                        updatePreferenceValues(profilePreference, systemVoltageTypePreference, boostSettings);

        // Posting defers the save until after the change handler has returned and the new value
        // has been stored.
        getListView().post(() -> saveWithCallback(error, onSaved, preferenceKey));
    }

    private void restorePreferences(
            ListPreference profilePreference,
            String oldProfileId,
            ListPreference systemVoltageTypePreference,
            String oldSystemVoltageType) {
        // Listeners are detached while the old values are written back, then attached again.
        setPreferencesEnabled(false);
        profilePreference.setValue(oldProfileId);
        systemVoltageTypePreference.setValue(oldSystemVoltageType);
        setPreferencesEnabled(true);
    }

    /**
     * Copies the controller's reply into both lists. The profile list gets the returned profile's
     * unique id, and the voltage type list gets the returned type passed through
     * CodeMapper.decodePeriod and turned into a string.
     */
    private void updatePreferenceValues(
            ListPreference profilePreference,
            ListPreference systemVoltageTypePreference,
            BoostSessionConfiguration boostSettings) {
        setPreferencesEnabled(false);
        profilePreference.setValue(boostSettings.getControllerProfile().getUniqueId());
        systemVoltageTypePreference.setValue(
                String.valueOf(CodeMapper.decodePeriod(boostSettings.getSystemVoltageType())));
        setPreferencesEnabled(true);
    }

    /**
     * Despite the name, this does not change the enabled state. It attaches or detaches the
     * inherited change listeners for the profile and voltage-type lists.
     */
    private void setPreferencesEnabled(boolean enabled) {
        Preference profilePreference = findPreferenceOrThrow("peldevik_boost_profile");
        Preference voltageTypePreference =
                findPreferenceOrThrow("peldevik_boost_system_voltage_type");

        ArrayList<Preference> preferences =
                ListUtils.asArrayList(profilePreference, voltageTypePreference);
        if (enabled) {
            registerChangeListeners(preferences);
        } else {
            unregisterChangeListeners(preferences);
        }
    }

    private void bindNamePreference() {
        String nameHint = boostDevice.getDevice().getName();
        EditTextPreference namePreference =
                (EditTextPreference) findPreferenceOrThrow("peldevik_boost_name");
        // The settings are applied each time the dialog binds its EditText. The name is limited to
        // 50 characters on a single text line. The hint is the device's own name, or a stock hint
        // when that is null.
        namePreference.setOnBindEditTextListener(
                editText -> {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setLines(1);
                    editText.setHint(nameHint == null ? getString(R.string.hint_enter_boost_name) : nameHint);
                });
    }

    /**
     * Opens the Peldevik profiles settings page with the current profile id, so the list can focus
     * on it.
     */
    private void navigateToProfileList() {
        ActionOpenProfiles.Builder action =
                ActionOpenProfiles.builder()
                        .setSettingsPage(SettingsFragment.SettingsPage.PeldevikProfiles)
                        .setPeldevikProfileId(profileId);
        getNavController().navigate(action);
    }

    private void setupCustomizeLink() {
        String fullMessage = getString(R.string.profiles_link_message);
        String clickableText = getString(R.string.profiles_link_customize);
        // The clickable span covers the first place the link text appears inside the full message,
        // from startIndex up to but not including endIndex.
        int startIndex = fullMessage.indexOf(clickableText);
        int endIndex = startIndex + clickableText.length();

        SpannableString spannableString = new SpannableString(fullMessage);
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        navigateToProfileList();
                    }
                },
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkPreference linkPreference =
                (LinkPreference) findPreferenceOrThrow("peldevik_boost_customize_profiles");
        linkPreference.setLinkText(spannableString);
    }

    private void loadVoltageTypeEntries() {
        ListPreference systemVoltagePreference =
                (ListPreference) findPreferenceOrThrow("peldevik_boost_system_voltage_type");
        // Only controller type 0 swaps in the 48V arrays, with display entries from the entries
        // array and stored values from the values array. Other types keep the entries declared in
        // the XML.
        if (boostSettings.getControllerType() == 0) {
            CharSequence[] values = getResources().getStringArray(R.array.controller_system_voltage_type_entries_48V);
            systemVoltagePreference.setEntries(values);
            CharSequence[] entries = getResources().getStringArray(R.array.controller_system_voltage_type_values_48V);
            systemVoltagePreference.setEntryValues(entries);
        }
    }

    /**
     * Multiplexer devices hide both the profile list and the customize-profiles link.
     */
    private void updateProfileVisibility() {
        boolean isMultiplexer =
                boostDevice.getDevice().getCategory() == PhysicalDeviceType.Multiplexer;

        findPreferenceOrThrow("peldevik_boost_profile").setVisible(!isMultiplexer);
        findPreferenceOrThrow("peldevik_boost_customize_profiles").setVisible(!isMultiplexer);
    }

    /**
     * Despite the name, this sets the enabled state, not visibility. A null profile id or one of
     * the three fixed chemistry profiles disables the voltage type list. Any other profile enables
     * it unless the device is a multiplexer. It runs at setup and again after each successful
     * save.
     */
    private void updateVoltageTypeVisibility() {
        Preference systemVoltageTypePreference =
                findPreferenceOrThrow("peldevik_boost_system_voltage_type");
        boolean isMultiplexer =
                boostDevice.getDevice().getCategory() == PhysicalDeviceType.Multiplexer;
        String profileIdentifier = boostSettings.getProfileId();
        if (profileIdentifier == null) {
            systemVoltageTypePreference.setEnabled(false);
            return;
        }

        switch (profileIdentifier) {
            case "profile-id-flooded":
            case "profile-id-sealed":
            case "profile-id-gel":
                systemVoltageTypePreference.setEnabled(false);
                break;
            default:
                systemVoltageTypePreference.setEnabled(!isMultiplexer);
                break;
        }
    }

    private void showProgress() {
        // A second call while a dialog is showing does nothing. The dialog cannot be cancelled, so
        // it stays until dismissProgress runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setMessage(getString(R.string.setting_boost_settings));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showErrorToast(String preferenceKey) {
        final int resId;
        // A profile key maps to the profile-not-found message. Every other key gets the generic
        // change error.
        switch (preferenceKey) {
            case "peldevik_boost_profile":
                resId = R.string.error_finding_profile;
                break;
            default:
                resId = R.string.error_changing_setting;
        }
        Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show();
    }

    private void saveProfile(
            Runnable error, SaveCallback onSaved, String settingName) {
        Optional<PeldevikControllerProfile> peldevikControllerProfile =
                boostRepository.findProfile(boostSettings.getProfileId());
        // If the settings' profile id matches no known profile, a toast is shown and the method
        // returns before any request is sent or progress is shown.
        if (peldevikControllerProfile.isEmpty()) {
            showErrorToast("peldevik_boost_profile");
            return;
        }

        // This must run before createSaveRequest, because it may reset the voltage type that the
        // request reads from the settings.
        resetVoltageTypeForChemistry();

        BoostSessionConfiguration saveRequest =
                createSaveRequest(boostSettings, peldevikControllerProfile.get(), settingName);
        // Results are observed on the main thread, since every callback touches preferences,
        // toasts or dialogs. The success callbacks run in order: select the profile, rewrite the
        // lists from the reply, then recompute the voltage type enabled state. On error the
        // failure toast comes before the rollback. doFinally dismisses the dialog on both paths.
        // onErrorComplete swallows the error after those callbacks, so subscribe() never receives
        // it.
        subscriptions.add(
                newRequestBuilder()
                        .sendRequest(saveRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onSaveStarted)
                        .doFinally(this::dismissProgress)
                        .doOnSuccess(boostSettings -> applyLoadedProfile(peldevikControllerProfile, boostSettings))
                        .doOnSuccess(onSaved::onResult)
                        .doOnSuccess(this::onSaveComplete)
                        .doOnError(this::onSaveError)
                        .doOnError(displayConnectionError -> runOnFailure(error, displayConnectionError))
                        .ignoreElement()
                        .onErrorComplete()
                        .subscribe());
    }

    /**
     * The throwable is ignored; only the rollback runnable is run.
     */
    private static void runOnFailure(Runnable onFailure, Throwable displayConnectionError) {
        onFailure.run();
    }

    private void onSaveStarted(Disposable disposable) {
        showProgress();
    }

    private void applyLoadedProfile(
            Optional<PeldevikControllerProfile> boostProfile, BoostSessionConfiguration boostSettings) {
        // Calling get() cannot fail here, because saveProfile returns early when this Optional is
        // empty.
        selectProfile(boostProfile.get());
    }

    private void onSaveComplete(BoostSessionConfiguration boostSettings) {
        updateVoltageTypeVisibility();
    }

    private void onSaveError(Throwable throwable) {
        showFailureToast();
    }

    private void showFailureToast() {
        Toast.makeText(requireContext(), R.string.error_changing_setting, Toast.LENGTH_LONG).show();
    }

    private void selectProfile(PeldevikControllerProfile peldevikControllerProfile) {
        // Acts only when the profile really changes or none was recorded. For example, with
        // profileId "p1" and a reply profile "p2", onControllerDeleted is called with the device
        // identifier and the field becomes "p2". A second reply with "p2" changes nothing.
        if (profileId == null || !profileId.equals(peldevikControllerProfile.getUniqueId())) {
            activeProfileStore.onControllerDeleted(boostDevice.getIdentifier());
            profileId = peldevikControllerProfile.getUniqueId();
        }
    }

    /**
     * Receives the configuration returned by the controller after a successful save.
     */
    interface SaveCallback {
        void onResult(BoostSessionConfiguration boostSettings);
    }

    /**
     * Thin forwarder that keeps the posted lambda's argument order.
     */
    private void saveWithCallback(
            Runnable onError, SaveCallback onSaved, String settingKey) {
        saveProfile(
                onError, onSaved, settingKey);
    }

    private BoostSessionConfiguration createSaveRequest(
            PeldevikBoostSettings boostSettings, PeldevikControllerProfile myProfile, String settingKey) {
        // Every field except the battery type, the voltage type encoding and the working mode is
        // copied from the current settings as-is. The voltage type is passed through
        // CodeMapper.encodePeriod, and the working mode through mapWorkingMode.
        int systemVoltageMultiplier = boostSettings.getSystemVoltageMultiplier();
        int chemistry = getChemistryCode();
        int systemVoltageType = CodeMapper.encodePeriod(boostSettings.getSystemVoltageType());

        BoostSessionConfiguration.BoostSessionConfigurationBuilder builder =
                BoostSessionConfiguration
                        .newBuilder()
                        .setBatteryType(chemistry)
                        .setSystemVoltageMultiplier(systemVoltageMultiplier)
                        .setSystemVoltageType(systemVoltageType)
                        .setControllerType(boostSettings.getControllerType())
                        .setAlarmVoltage(boostSettings.getAlarmVoltage())
                        .setLightControlDelayTime(boostSettings.getLightControlDelay())
                        .setLightControlVoltage(boostSettings.getLightControlVoltage())
                        .setLoadWorkingMode(mapWorkingMode(boostSettings.getLoadWorkingMode()));

        // Only the two list keys build a request. Any other key throws, but
        // schedulePreferenceUpdate is only reached for those two.
        switch (settingKey) {
            case "peldevik_boost_profile":
            case "peldevik_boost_system_voltage_type":
                return builder.setControllerProfile(myProfile).build();
            default:
                throw new IllegalStateException("Unexpected value: " + settingKey);
        }
    }

    private int getChemistryCode() {
        // Maps the fixed chemistry profiles to codes 1 to 3, and any other id to 0. A null profile
        // id throws NullPointerException, because switching on a null String does.
        switch (boostSettings.getProfileId()) {
            case "profile-id-flooded":
                return 1;
            case "profile-id-sealed":
                return 2;
            case "profile-id-gel":
                return 3;
            default:
                return 0;
        }
    }

    // Maps the stored load working mode to the value sent to the controller.
    private int mapWorkingMode(int workingModeValue) {
        // Values 1 to 10 become 0 to 9. After that the gaps are 11→16, 12→17, 13→21, 14→22, 15→23
        // and 16→255. Any other value, including 0, throws. For example, 5 is sent as 4, and 13 as
        // 21.
        final int mode;
        switch (workingModeValue) {
            case 1:
                mode = 0;
                break;
            case 2:
                mode = 1;
                break;
            case 3:
                mode = 2;
                break;
            case 4:
                mode = 3;
                break;
            case 5:
                mode = 4;
                break;
            case 6:
                mode = 5;
                break;
            case 7:
                mode = 6;
                break;
            case 8:
                mode = 7;
                break;
            case 9:
                mode = 8;
                break;
            case 10:
                mode = 9;
                break;
            case 11:
                mode = 16;
                break;
            case 12:
                mode = 17;
                break;
            case 13:
                mode = 21;
                break;
            case 14:
                mode = 22;
                break;
            case 15:
                mode = 23;
                break;
            case 16:
                mode = 255;
                break;
            default:
                throw new IllegalArgumentException("Unknown working mode: " + workingModeValue);
        }

        return mode;
    }

    private BatteryController newRequestBuilder() {
        // A new BatteryController bound to this device is built from the session registry's config
        // on every call.
        return boostRequestManager.getConfig().forController(boostDevice);
    }

    private static IllegalArgumentException unknownBoostException(String profileId) {
        return new IllegalArgumentException("Unknown Peldevik Boost: " + profileId);
    }

    private static RuntimeException settingsNotFoundException(String profileId) {
        return new RuntimeException("Settings are not found for: " + profileId);
    }
}
