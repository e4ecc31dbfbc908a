/*
 * Settings screen for one Peldevik controller, backed by a PeldevikPrefs data store that
 * onCreatePreferences builds from the controller, its settings and the ControllerService
 * repository. Voltage input is checked against the selected profile before it is accepted. Each
 * accepted change captures the previous UI values and is then posted to the list view. The posted
 * work sends a command through BatteryCommands as an Rx pipeline, with a shared progress dialog
 * and orientation lock. On success the new values are written to the store or the preferences; on
 * failure the captured values are put back and a toast is shown. All subscriptions go into one
 * CompositeDisposable, cleared in onDestroy. onCreatePreferences must run before any other method,
 * because it sets every field the others read.
 */
package com.gallarex.btbattery.ui.peldevik_details;

import app.battery.settings.PeldevikPrefs;

import app.codec.CodeMapper;

import app.connection.SessionRegistry;

import app.device.mapping.BatteryFormatter;

import app.ids.ColorResourceIds;
import app.ids.StringResourceIds;

import app.peldevik.BatteryCommands;
import app.peldevik.SessionConfig;

import app.braromex.PeldevikControllerNamedProfile;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;
import app.braromex.PeldevikControllerSettings;

import app.reflect.MathUtils;

import app.settings.ui.BasePreferenceFragment;

import app.ui.OrientationUtils;

import widgets.LinkPreference;

import device.PhysicalDeviceType;

import androidx.preference.PreferenceDataStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import lists.ListUtils;

import peldevik.ControllerStateHandler;

import arguments.FragmentArguments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.ui.settings.SettingsFragment;

import java.util.Optional;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Settings screen for a Peldevik controller.
 * Handles charging profile configuration and load port control.
 */
public final class PeldeVikControllerSettingsFragment extends BasePreferenceFragment {
    /**
     * Holds every command subscription this screen starts, so onDestroy can dispose any that are
     * still running.
     */
    private CompositeDisposable disposables;
    private ControllerService repository;
    private SessionRegistry deviceService;
    private PeldevikController device;
    /**
     * Created in onCreatePreferences. It receives onControllerDeleted calls on registration and
     * when the applied profile id changes.
     */
    private ControllerStateHandler deviceRegistry;
    private PeldevikPrefs store;
    private PeldevikControllerSettings settings;
    /**
     * Id of the profile last known to be on the controller. updateProfileId compares it with the
     * profile just applied, so the handler is told only when the id actually changes.
     */
    private String profileId;
    // Progress dialog shown while a controller command runs
    private ProgressDialog progressDialog;

    /**
     * Only the two voltage keys get a range check; every other string value is accepted without
     * one.
     */
    @Override
    protected Predicate<String> stringValidator(String key) {
        switch (key) {
            case "peldevik_restore_voltage":
            case "peldevik_cut_off_voltage":
                return integerRangeValidator(key);
            default:
                return v -> true;
        }
    }

    /**
     * Builds the limits from the currently selected profile, scaled by the system voltage
     * multiplier. With no matching profile, every value passes.
     */
    @Override
    protected Predicate<Integer> integerValidator(String key) {
        Optional<PeldevikControllerProfile> profile = repository.findProfile(settings.getControllerProfileId());
        if (profile.isEmpty()) {
            return v -> true;
        }
        PeldevikControllerProfile p = profile.get();
        int scale = settings.getSystemVoltageMultiplier();
        switch (key) {
            case "peldevik_restore_voltage":
                // Restore must lie strictly between the scaled cut-off and the scaled boost charge
                // voltage. Example: scale 2, boost 1440, cut-off 1150 gives 2300 < v < 2880.
                return v -> p.getBoostChargeVoltage() * scale > v && v > scale * settings.getCutOffVoltage();
            case "peldevik_cut_off_voltage":
                // Cut-off may equal the scaled minimum compensation voltage but must stay strictly
                // below the scaled restore voltage. Example: scale 2, minimum 1050, restore 1260
                // gives 2100 <= v < 2520.
                return v -> p.getMinLimitChargeCompensationVoltage() * scale <= v && v < scale * settings.getRestoreVoltage();
        }
        // Only the two voltage keys reach here, because they are the only ones stringValidator
        // sends to integerRangeValidator.
        throw new IllegalStateException("Unexpected value: " + key);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInputModeCallback();
        registerDialogCallback();
    }

    @Override
    public void onDestroy() {
        // Disposing here stops the callbacks of a command still in flight from touching a fragment
        // that is being destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store the new value. The device work is posted, so it
        // runs after that store, while the old values are captured now.
        switch (preference.getKey()) {
            case "peldevik_load_port_timer_off":
            case "peldevik_load_port_timer_on":
            case "peldevik_load_port_control_type": {
                // update timer availability once the new value has been stored
                getListView().post(this::updateLoadPortTimerEnabled);
                // Runs synchronously, so it reads the control type and timer durations from before
                // this change and uses them as the rollback values.
                saveLoadPortSettings();
                break;
            }
            case "peldevik_restore_voltage":
            case "peldevik_cut_off_voltage":
            case "peldevik_system_voltage_type":
            case "peldevik_controller_profile": {
                // The key is passed on so buildProfile knows whether the profile or the
                // controller's own voltages should supply the load port voltages.
                collectAndSave(preference.getKey());
                break;
            }
            case "peldevik_controller_name": {
                EditTextPreference editTextPreference = findPreferenceOrThrow("peldevik_controller_name");
                String newId = (String) newValue;
                // Posted so the trimmed name is written after the preference has stored the raw
                // value, overwriting it.
                getListView().post(() -> saveControllerName(editTextPreference, newId, preference));
                break;
            }
            default:
                return super.onPreferenceChange(preference, newValue);
        }
        return true;
    }

    private void openProfileManager() {
        // Passes the profile id currently applied, which may have changed since
        // onCreatePreferences.
        ProfileActions.OpenProfilesAction action = ProfileActions.openProfiles()
            .setSettingsPage(SettingsFragment.SettingsPage.PeldevikProfiles)
            .setPeldevikProfileId(profileId);
        getNavController().navigate(action);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindControllerPreferences();
        // the voltage preferences show their value in volts
        setVoltageSummaryProviders();
    }

    /**
     * Each listener runs whenever the preference's dialog binds its EditText, so the fields are
     * set up afresh for every dialog opening.
     */
    private void bindControllerPreferences() {
        EditTextPreference name = findPreferenceOrThrow("peldevik_controller_name");
        // Read once at bind time; the hint does not follow later device name changes.
        String defaultControllerName = device.getDevice().getName();
        name.setOnBindEditTextListener(editText -> configureNameField(defaultControllerName, editText));

        EditTextPreference cutOff = findPreferenceOrThrow("peldevik_cut_off_voltage");
        cutOff.setOnBindEditTextListener(editText -> configureCutOffField(editText));

        EditTextPreference restore = findPreferenceOrThrow("peldevik_restore_voltage");
        restore.setOnBindEditTextListener(editText -> configureRestoreField(editText));
    }

    private void configureNameField(String defaultControllerName, EditText editText) {
        // Caps the name at 50 characters and keeps it on a single line.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setLines(1);
        // Hint with the device's name, or a generic one when it has none
        editText.setHint(defaultControllerName == null ? getString(StringResourceIds.default_device_name) : defaultControllerName);
    }

    private void configureCutOffField(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Five characters bounds the decimal voltage text a user can type.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setLines(1);
        showVoltageHelper(editText, "peldevik_cut_off_voltage");
    }

    private void configureRestoreField(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setLines(1);
        showVoltageHelper(editText, "peldevik_restore_voltage");
    }

    private void showVoltageHelper(EditText editText, String key) {
        //text input has the helpers
        TextInputEditText textInput = (TextInputEditText) editText;
        TextInputLayout inputLayout = findTextInputLayout(textInput);
        // When no enclosing TextInputLayout is found, the field simply gets no helper text.
        if (inputLayout == null) {
            return;
        }
        inputLayout.setHelperText(voltageHelperText(key));
    }

    private void setVoltageSummaryProviders() {
        List<String> names = Arrays.asList("peldevik_cut_off_voltage", "peldevik_restore_voltage");
        for (String name : names) {
            Preference p = findPreferenceOrThrow(name);
            // Each preference gets its own provider instance, both set to Volts.
            p.setSummaryProvider(new VoltageSummaryProvider(requireContext(), VoltageSummaryProvider.VoltageUnit.Volts));
        }
    }

    /**
     * Returns the allowed range as text matching the limits in integerValidator, or an empty
     * string when no profile is found or the key is not a voltage key.
     */
    private CharSequence voltageHelperText(String key) {
        Optional<PeldevikControllerProfile> profileOpt = repository.findProfile(settings.getControllerProfileId());
        if (profileOpt.isEmpty()) {
            return "";
        }
        PeldevikControllerProfile profile = profileOpt.get();
        int scale = settings.getSystemVoltageMultiplier();
        switch (key) {
            case "peldevik_cut_off_voltage": {
                // Example: restore 1260 with scale 2 passes 2520 to formatMilli, which fills the
                // upper bound of the cut-off range text.
                String restore = MathUtils.formatMilli(settings.getRestoreVoltage() * scale);
                String min = MathUtils.formatMilli(profile.getMinLimitChargeCompensationVoltage() * scale);
                return getString(StringResourceIds.peldevik_cut_off_voltage_range, min, restore);
            }
            case "peldevik_restore_voltage": {
                String cutOff = MathUtils.formatMilli(settings.getCutOffVoltage() * scale);
                String max = MathUtils.formatMilli(profile.getBoostChargeVoltage() * scale);
                return getString(StringResourceIds.peldevik_restore_voltage_range, cutOff, max);
            }
        }
        return "";
    }


    private CharSequence timeSyncSummaryProvider(Preference p) {
        return timeSyncSummary();
    }

    private CharSequence controllerNameSummary(Preference preference) {
        return device.getDisplayName();
    }

    /**
     * All four values are read before the change is applied, so restore can roll the whole group
     * back together and not just the edited field.
     */
    private void collectAndSave(String key) {
        ListPreference profileListPreference = findPreferenceOrThrow("peldevik_controller_profile");
        ListPreference typeListPreference = findPreferenceOrThrow("peldevik_system_voltage_type");
        EditTextPreference cutOffEditText = findPreferenceOrThrow("peldevik_cut_off_voltage");
        EditTextPreference restoreEditText = findPreferenceOrThrow("peldevik_restore_voltage");
        String cutOffVoltage = cutOffEditText.getText();
        String restoreVoltage = restoreEditText.getText();

        String profileValue = profileListPreference.getValue();
        String typeValue = typeListPreference.getValue();
        Runnable restore = () -> restoreProfilePrefs(profileListPreference, profileValue, typeListPreference, typeValue, cutOffEditText, cutOffVoltage, restoreEditText, restoreVoltage);
        // On success the callback writes the values actually sent to the controller back into the
        // four preferences.
        ProfileCallback then = config -> applyProfileToPrefs(profileListPreference, typeListPreference, cutOffEditText, restoreEditText, config);

        // Posted so applyProfile reads settings after the edited preference has stored its new
        // value.
        getListView().post(() -> applyProfileFromUi(restore, then, key));
    }

    static void openProfileManagerFrom(PeldeVikControllerSettingsFragment fragment) {
        fragment.openProfileManager();
    }

    private void saveLoadPortSettings() {
        ListPreference loadPortControlType = findPreferenceOrThrow("peldevik_load_port_control_type");
        TimerOnOffPreference timerOn = findPreferenceOrThrow("peldevik_load_port_timer_on");
        TimerOnOffPreference timerOff = findPreferenceOrThrow("peldevik_load_port_timer_off");

        // These are the values from before the edit; restoreLoadPortPrefs uses them to undo the
        // change if the command fails.
        String controlType = loadPortControlType.getValue();
        long onDuration = timerOn.getDurationMillis();
        long offDuration = timerOff.getDurationMillis();

        Runnable restore = () -> restoreLoadPortPrefs(loadPortControlType, controlType, timerOn, onDuration, timerOff, offDuration);

        getListView().post(() -> loadFromDevice(restore));
    }

    private void setupCustomizeProfilesLink() {
        String rawText = getString(StringResourceIds.peldevik_customize_profiles_text);
        String emphasizedText = getString(StringResourceIds.peldevik_customize_profiles_link);

        // The emphasized text must occur inside the full text; indexOf returns -1 otherwise, and
        // the span range would then be invalid.
        int textStart = rawText.indexOf(emphasizedText);
        int textEnd = textStart + emphasizedText.length();

        SpannableString spannableString = new SpannableString(rawText);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the clickable range.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openProfileManagerFrom(PeldeVikControllerSettingsFragment.this);
            }
        }, textStart, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((LinkPreference) findPreferenceOrThrow("peldevik_customize_profiles")).setText(spannableString);
    }

    private void syncTimeSync() {
        Preference preference = findPreferenceOrThrow("peldevik_time_sync_timestamp");
        //sync the time off the peldevik
        disposables.add(getDeviceClient()
            .readVoltage()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::onTimeSyncSuccess)
            .doOnTerminate(this::dismissProgress)
            .doOnSuccess(time -> saveTimeSyncTimestamp(preference, time))
            .doOnError(this::onTimeSyncError)
            .ignoreElement()
            .onErrorComplete()
            .subscribe()
        );
    }

    /**
     * Runs as the doOnSubscribe hook, so the progress dialog appears before the read starts; it
     * does not indicate success.
     */
    private void onTimeSyncSuccess(Disposable d) {
        showProgress();
    }

    private void saveTimeSyncTimestamp(Preference preference, Long time) {
        // A value of 0 in this key is read by timeSyncSummary as never synced.
        store.setLong("peldevik_time_sync_timestamp", time);
        removePreferencesByKey(preference.getKey());
    }

    private void onTimeSyncError(Throwable e) {
        showSaveFailure();
    }

    /**
     * Throws if the id has no controller or no settings. The data store is set before the XML is
     * inflated, so every preference reads and writes through PeldevikPrefs. Change listeners are
     * registered last, so values set during setup are not handled as edits.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentArguments fragmentArguments = FragmentArguments.from(requireArguments());
        MainApplication application = MainApplication.from(requireContext());
        disposables = new CompositeDisposable();
        deviceService = application.getCredentialStore();
        repository = application.getNotificationRegistry();

        // Both lookups use the same controller id from the arguments; a missing controller or
        // missing settings aborts the screen.
        Optional<PeldevikController> controller = repository.findNamedKey(fragmentArguments.getControllerId());
        Optional<PeldevikControllerSettings> tmpSettings = repository.tryGet(fragmentArguments.getControllerId());
        if (controller.isEmpty() || tmpSettings.isEmpty()) {
            throw new RuntimeException("MR Settings without device");
        }
        deviceRegistry = application.getHistoryRepository();
        // Only when the arguments ask for it is the handler told about this controller id.
        if (fragmentArguments.shouldRegister()) {
            deviceRegistry.onControllerDeleted(fragmentArguments.getControllerId());
        }
        device = controller.get();
        settings = tmpSettings.get();
        profileId = settings.getControllerProfileId();
        store = new PeldevikPrefs(device, settings, repository);
        // Must come before setPreferencesFromResource, or the inflated preferences would bind to
        // the default shared preferences instead of PeldevikPrefs.
        getPreferenceManager().setPreferenceDataStore(store);

        setPreferencesFromResource(ColorResourceIds.peldevik_controller_settings, null);
        updateDeviceTypeVisibility();
        setupCustomizeProfilesLink();
        requireActivity().setTitle(getString(StringResourceIds.peldevik_controller_settings_title, device.getDisplayName()));

        findPreferenceOrThrow("peldevik_time_sync_timestamp").setOnPreferenceClickListener(this::onTimeSyncClicked);
        //this is setting the summary provider
        findPreferenceOrThrow("peldevik_time_sync_timestamp").setSummaryProvider(this::timeSyncSummaryProvider);
        findPreferenceOrThrow("peldevik_controller_name").setSummaryProvider(this::controllerNameSummary);

        //set the load port
        updateLoadPortTimerEnabled();

        ListPreference possibleProfiles = findPreferenceOrThrow("peldevik_controller_profile");

        Collection<PeldevikControllerNamedProfile> profiles = repository.listNames();

        // The two parallel arrays are filled in the collection's iteration order, so entry i's
        // name and id always belong to the same profile.
        String[] profileNames = new String[profiles.size()];
        String[] profileValues = new String[profiles.size()];

        int init = 0;
        for (PeldevikControllerNamedProfile profile : profiles) {
            profileNames[init] = profile.getName();
            profileValues[init] = profile.getUniqueId();
            init++;
        }

        possibleProfiles.setEntries(profileNames);
        possibleProfiles.setEntryValues(profileValues);
        // Attaches the change listeners last, after every programmatic value has been set.
        setPreferencesEnabled(true);
    }

    private boolean onTimeSyncClicked(Preference preference) {
        syncTimeSync();
        return true;
    }

    private void updateLoadPortTimerEnabled() {
        // Timers are editable only when the stored control type is 1; every other type disables
        // both of them.
        if (settings.getLoadPortControlType() == 1) {
            findPreferenceOrThrow("peldevik_load_port_timer_on").setEnabled(true);
            findPreferenceOrThrow("peldevik_load_port_timer_off").setEnabled(true);
        } else {
            findPreferenceOrThrow("peldevik_load_port_timer_on").setEnabled(false);
            findPreferenceOrThrow("peldevik_load_port_timer_off").setEnabled(false);
        }
    }

    private void saveControllerName(EditTextPreference editTextPreference, String newName, Preference field) {
        // Leading and trailing spaces are removed before the name is shown and saved, so "  Shed
        // " becomes "Shed".
        editTextPreference.setText(newName.trim());
        store.setString(field.getKey(), newName.trim());
        removePreferencesByKey(field.getKey());
    }

    private void showSaveFailure() {
        Toast.makeText(requireContext(), StringResourceIds.peldevik_settings_save_failed, Toast.LENGTH_LONG).show();
    }

    private void showSaveResult(String key) {
        // A profile key selects the profile failure message; every other key falls back to the
        // general save failure message.
        Toast.makeText(requireContext(), "peldevik_controller_profile".equals(key) ? StringResourceIds.peldevik_profile_save_failed : StringResourceIds.peldevik_settings_save_failed, Toast.LENGTH_LONG).show();
    }

    private void updateDeviceTypeVisibility() {
        // For a Multiplexer device, the load port, time sync and profile groups are disabled and
        // the control type, timers and system voltage type are hidden.
        boolean available = device.getDevice().getCategory() != PhysicalDeviceType.Multiplexer;
        findPreferenceOrThrow("peldevik_load_port_voltage_group").setEnabled(available);
        findPreferenceOrThrow("peldevik_load_port_control_type").setVisible(available);
        findPreferenceOrThrow("peldevik_load_port_timer_on").setVisible(available);
        findPreferenceOrThrow("peldevik_load_port_timer_off").setVisible(available);
        findPreferenceOrThrow("peldevik_time_sync_group").setEnabled(available);
        findPreferenceOrThrow("peldevik_controller_profile").setEnabled(available);
        findPreferenceOrThrow("peldevik_customize_profiles").setEnabled(available);
        findPreferenceOrThrow("peldevik_system_voltage_type").setVisible(available);
    }

    /**
     * Summary showing a stored voltage value.
     */
    private static final class VoltageSummaryProvider implements Preference.SummaryProvider {
        private final BatteryFormatter formatter;
        private final VoltageUnit unit;

        private VoltageSummaryProvider(Context context, VoltageUnit unit) {
            formatter = new BatteryFormatter(context);
            this.unit = unit;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            // Without a data store there is nothing to read, and a null summary is returned.
            PreferenceDataStore pds = preference.getPreferenceDataStore();
            if (pds == null) {
                return null;
            }
            // A missing value reads as 0 and is formatted like any other value.
            int value = pds.getInt(preference.getKey(), 0);
            switch (unit) {
                case Volts:
                    // Volts values go through formatPower, while MilliVolts values go through
                    // formatCapacity.
                    return formatter.formatPower(value);
                case MilliVolts:
                    return formatter.formatCapacity(value);
            }
            // Reached only if VoltageUnit gains a constant that the switch does not handle.
            throw new IncompatibleClassChangeError();
        }

        public enum VoltageUnit {
            Volts,
            MilliVolts
        }
    }

    private void saveTimerOn(long onDuration, TimerOnOffPreference timerOn) {
        store.setLong("peldevik_load_port_timer_on", onDuration);
        removePreferencesByKey(timerOn.getKey());
    }

    private void saveTimerOff(long offDuration, TimerOnOffPreference timerOff) {
        store.setLong("peldevik_load_port_timer_off", offDuration);
        removePreferencesByKey(timerOff.getKey());
    }

    private void onTimerError(Throwable throwable) {
        showSaveFailure();
    }

    /**
     * Only these seven preferences have their change listeners toggled; passing false lets the
     * restore and apply methods set values without those writes being handled as new edits.
     */
    private void setPreferencesEnabled(boolean enabled) {
        ArrayList<Preference> preferences = ListUtils.asList(new Preference[]{
            findPreferenceOrThrow("peldevik_cut_off_voltage"),
            findPreferenceOrThrow("peldevik_restore_voltage"),
            findPreferenceOrThrow("peldevik_controller_profile"),
            findPreferenceOrThrow("peldevik_system_voltage_type"),
            findPreferenceOrThrow("peldevik_load_port_control_type"),
            findPreferenceOrThrow("peldevik_load_port_timer_on"),
            findPreferenceOrThrow("peldevik_load_port_timer_off")
        });
        if (enabled) {
            registerChangeListeners(preferences);
        } else {
            unregisterChangeListeners(preferences);
        }
    }

    private void onProfileLoaded(Disposable d) {
        showProgress();
    }

    private void persistLoadPortType(ListPreference loadPortControlType) {
        // Persists the control type only once the device has accepted the reset command.
        store.setString("peldevik_load_port_control_type", loadPortControlType.getValue());
        removePreferencesByKey(loadPortControlType.getKey());
    }

    private void onLoadError(Throwable e) {
        showSaveFailure();
    }

    private void onProfileSaved(Disposable d) {
        showProgress();
    }

    private void persistLoadPortTypeAndRefresh(ListPreference lptyp) {
        store.setString("peldevik_load_port_control_type", lptyp.getValue());
        removePreferencesByKey(lptyp.getKey());
    }

    private void loadFromDevice(Runnable restore) {
        syncFromDevice(restore);
    }

    private void syncFromDevice(Runnable restore) {
        // The durations come from settings after the edit was stored, and the rollback values were
        // captured separately in saveLoadPortSettings.
        long onDuration = settings.getTimerOnValue();
        long offDuration = settings.getTimerOffValue();
        TimerOnOffPreference timerOn = findPreferenceOrThrow("peldevik_load_port_timer_on");
        TimerOnOffPreference timerOff = findPreferenceOrThrow("peldevik_load_port_timer_off");
        ListPreference lptyp = findPreferenceOrThrow("peldevik_load_port_control_type");

        // Control type 0 sends the reset command only; every other type sends the timer command
        // with both durations.
        if (settings.getLoadPortControlType() == 0) {
             disposables.add(getDeviceClient()
                 .buildResetCommand()
                 .observeOn(AndroidSchedulers.mainThread())
                 .doOnSubscribe(this::onProfileLoaded)
                 .doOnTerminate(this::dismissProgress)
                 .doOnComplete(() -> persistLoadPortType(lptyp))
                 .doOnError(this::onLoadError)
                 .doOnError(ignored -> restore.run())
                 .onErrorComplete()
                 .subscribe()
             );
        } else {
            // On success the control type and both timer durations are saved, in that order.
            disposables.add(getDeviceClient()
                .buildTimerCommand(onDuration, offDuration)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onProfileSaved)
                .doOnTerminate(this::dismissProgress)
                .doOnComplete(() -> persistLoadPortTypeAndRefresh(lptyp))
                .doOnComplete(() -> saveTimerOn(onDuration, timerOn))
                .doOnComplete(() -> saveTimerOff(offDuration, timerOff))
                .doOnError(this::onTimerError)
                .doOnError(ignored -> restore.run())
                .onErrorComplete()
                .subscribe()
            );
        }
    }

    private BatteryCommands getDeviceClient() {
        // Looks up the current session config on every call instead of caching it, so each command
        // uses whatever config is active at that time.
        return deviceService.getConfig().forDevice(device);
    }

    private String timeSyncSummary() {
        long epoch = store.getLong("peldevik_time_sync_timestamp", 0);
        // An epoch of 0, also the default when nothing has been stored, shows the never synced
        // text in place of a date.
        if (epoch == 0) {
            return getString(StringResourceIds.peldevik_time_never_synced);
        }
        Date date = new Date(epoch);
        // Uses the default locale's date and time format.
        DateFormat df = DateFormat.getDateTimeInstance();
        return getString(StringResourceIds.peldevik_time_last_synced, df.format(date));
    }

    private void applyProfile(Runnable restore, ProfileCallback then, String key) {
        Optional<PeldevikControllerProfile> profileOptional = repository.findProfile(settings.getControllerProfileId());
        // Without the selected profile nothing is sent; the UI is rolled back and the profile
        // failure message is shown.
        if (profileOptional.isEmpty()) {
            restore.run();
            showSaveResult("peldevik_controller_profile");
            return;
        }
        SessionConfig config = buildProfile(settings, profileOptional.get(), key);
        disposables.add(getDeviceClient().buildConfigCommand(config)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::onApplySuccess)
            .doOnTerminate(this::dismissProgress)
            .ignoreElements()
            .doOnComplete(() -> updateProfileId(profileOptional))
            .doOnComplete(() -> then.accept(config))
            .doOnError(this::onApplyError)
            .doOnError(error -> restore.run())
            .onErrorComplete()
            .subscribe()
        );
    }

    /**
     * Battery type, voltage multiplier, system voltage and capacity always come from the
     * controller settings; fieldKey decides only where the load port voltages come from.
     */
    private SessionConfig buildProfile(PeldevikControllerSettings settings, PeldevikControllerProfile profile, String fieldKey) {
        int scale = settings.getSystemVoltageMultiplier();
        // For example, a controller set to "profile-id-gel" sends battery type 2.
        int batteryType = profileIdToType();

        // The stored system voltage type is converted with decodeStepAlt; applyProfileToPrefs
        // converts the sent value back with decodeStep.
        int tempVoltage = CodeMapper.decodeStepAlt(settings.getSystemVoltageType());
        int tempCapacity = settings.getBatteryDesignedCapacity();

        SessionConfig.SessionConfigBuilder builder = SessionConfig.builder()
            .setBatteryType(batteryType)
            .setBatteryVoltageMultiplier(scale)
            .setBatteryVoltage(tempVoltage)
            .setBatteryCapacity(tempCapacity);
        // a profile change takes the profile's load port voltages, the other fields keep the controller's
        switch (fieldKey) {
            case "peldevik_controller_profile":
                builder = builder.setLoadPortCutoffVoltage(profile.getLowVoltageDisconnect())
                    .setLoadPortRestoreVoltage(profile.getLowVoltageReconnect());
                break;
            case "peldevik_cut_off_voltage":
            case "peldevik_system_voltage_type":
            case "peldevik_restore_voltage":
                builder = builder.setLoadPortCutoffVoltage(settings.getCutOffVoltage())
                    .setLoadPortRestoreVoltage(settings.getRestoreVoltage());
                break;
            default:
                // Reached only for keys that collectAndSave does not send, such as the load port
                // keys.
                throw new IllegalStateException("Unexpected value: " + fieldKey);
        }
        return builder.setControllerProfile(profile).build();
    }

    private int profileIdToType() {
        // built-in profile ids map to their battery type code, anything else is 0
        switch (settings.getControllerProfileId()) {
            case "profile-id-gel":
                return 2;
            case "profile-id-sealed":
                return 1;
            case "profile-id-flooded":
                return 3;
        }
        return 0;
    }

    private void showProgress() {
        // A dialog that is already showing is reused, yet the orientation is locked again on every
        // call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setMessage(getString(StringResourceIds.peldevik_progress_message));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Locks the screen orientation so a rotation cannot recreate the activity while a command
        // is running.
        OrientationUtils.lockToCurrentOrientation(requireActivity());
    }

    private void onApplySuccess(Disposable d) {
        showProgress();
    }

    private void updateProfileId(Optional<PeldevikControllerProfile> profileOptional) {
        // A null profileId counts as a change, so the first successful apply always notifies the
        // handler and records the id.
        if (profileId == null || !profileId.equals(profileOptional.get().getUniqueId())) {
            deviceRegistry.onControllerDeleted(device.getIdentifier());
            profileId = profileOptional.get().getUniqueId();
        }
    }

    private void onApplyError(Throwable e) {
        showSaveFailure();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Runs even when no dialog exists, so the orientation lock from showProgress is always
        // released.
        OrientationUtils.unlockOrientation(requireActivity());
    }

    private void restoreProfilePrefs(ListPreference profileListPreference, String profileValue, ListPreference typeListPreference, String typeValue, EditTextPreference cutOffEditText, String cutOffVoltage, EditTextPreference restoreEditText, String restoreVoltage) {
        // Listeners are detached around these writes so that putting the old values back does not
        // trigger another command.
        setPreferencesEnabled(false);
        profileListPreference.setValue(profileValue);
        typeListPreference.setValue(typeValue);
        cutOffEditText.setText(cutOffVoltage);
        restoreEditText.setText(restoreVoltage);
        setPreferencesEnabled(true);
    }

    private void applyProfileToPrefs(ListPreference profileListPreference, ListPreference typeListPreference, EditTextPreference cutOffEditText, EditTextPreference restoreEditText, SessionConfig config) {
        setPreferencesEnabled(false);
        profileListPreference.setValue(config.getControllerProfile().getUniqueId());
        // Turns the sent battery voltage back into the list's string value with decodeStep, so the
        // list shows what the controller received.
        typeListPreference.setValue(String.valueOf(CodeMapper.decodeStep(config.getBatteryVoltage())));
        // Scales the sent cut-off by the multiplier and formats it. Example: 1150 with multiplier
        // 2 passes 2300 to formatMilli.
        cutOffEditText.setText(MathUtils.formatMilli(config.getLoadPortCutoffVoltage() * config.getBatteryVoltageMultiplier()));
        restoreEditText.setText(MathUtils.formatMilli(config.getLoadPortRestoreVoltage() * config.getBatteryVoltageMultiplier()));
        setPreferencesEnabled(true);
    }

    private void restoreLoadPortPrefs(ListPreference loadPortControlType, String controlType, TimerOnOffPreference timerOn, long onDuration, TimerOnOffPreference timerOff, long offDuration) {
        setPreferencesEnabled(false);
        loadPortControlType.setValue(controlType);
        // Called after the old control type is set, so the timers' enabled state follows the
        // restored value.
        updateLoadPortTimerEnabled();
        timerOn.setDurationMillis(onDuration);
        timerOff.setDurationMillis(offDuration);
        setPreferencesEnabled(true);
    }

    private void applyProfileFromUi(Runnable restore, ProfileCallback then, String key) {
        applyProfile(restore, then, key);
    }

    /**
     * Called with the config that was sent, once the controller has accepted it.
     */
    interface ProfileCallback {
        void accept(SessionConfig configured);
    }
}
