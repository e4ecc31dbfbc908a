/*
 * Shows one charge controller profile as an editable preference screen, with a list of voltage
 * ratio choices placed above the preferences. The profile is looked up from the fragment arguments
 * and is read and written through a ControllerProfilePrefs data store; a profile whose unique id
 * is in SUPPORTED_PROFILE_IDS is shown read-only. When each edit dialog's field is bound, it gets
 * an input type, a length limit and helper text, and a validator from stringValidator re-runs on
 * every keystroke to enable the positive button and show an error. Voltage checks scale every
 * bound by a factor of 1 to 4 taken from device.getOffset(). Each emission of the device subject
 * rewrites the voltage preference texts for the current factor.
 */
package com.gallarex.btbattery.ui.settings;

import static app.reflect.Bindings.bind;
import static app.reflect.MathUtils.formatMilli;
import static app.reflect.MathUtils.formatMilliProduct;
import static app.reflect.MathUtils.parseFloatOrDefault;
import static app.reflect.MathUtils.parseIntOrDefault;
import static app.reflect.MathUtils.parseThousandths;
import static java.util.Arrays.asList;
import static lists.ListUtils.newArrayList;
import static app.braromex.ProfileIds.SUPPORTED_PROFILE_IDS;

import app.databinding.RecyclerListBinding;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.reflect.DeviceState;
import app.reflect.MutableDeviceState;
import app.device.mapping.BatteryFormatter;
import app.braromex.PeldevikControllerProfile;
import app.battery.settings.ControllerProfilePrefs;
import io.reactivex.disposables.CompositeDisposable;
import resources.ArrayResourceIds;
import app.ids.StringResourceIds;
import resources.XmlResourceIds;
import app.settings.ui.BasePreferenceFragment;
import com.gallarex.btbattery.ui.settings.SettingsFragmentArgs;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gallarex.btbattery.MainApplication;

import strings.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public final class PeldevikProfileDetailsSettingsFragment extends BasePreferenceFragment {
    /**
     * Created in onViewCreated and cleared in onDestroyView.
     */
    private CompositeDisposable disposables;
    /**
     * Inflated in onCreateView and added to the fragment's root view in onViewCreated; it holds
     * the ratio choice list.
     */
    private RecyclerListBinding binding;
    /**
     * Device state obtained from the application in onCreatePreferences. Its getOffset() picks the
     * ratio factor and the highlighted ratio row, setIndex is called when a row is tapped, and its
     * subject drives refreshSummaries.
     */
    private MutableDeviceState device;
    /**
     * Data store for the selected profile, installed on the preference manager so that every
     * inflated preference reads and writes through it; getProfile() supplies the neighbouring
     * values used in validators and helper texts.
     */
    private ControllerProfilePrefs profileHandler;
    /**
     * True when the profile's unique id is in SUPPORTED_PROFILE_IDS. It blocks preference dialogs
     * and makes every preference unselectable.
     */
    private boolean readOnly;

    /**
     * Puts extra directly in front of base with no separator, so any spacing must already be in
     * the extra text; a null extra returns base unchanged.
     */
    private static String prependIfPresent(String base, String extra) {
        return extra != null ? extra + base : base;
    }

    /**
     * Builds one adapter item per ratio label and marks as selected only the item whose index
     * equals device.getOffset(). If the offset is outside the array, no row is marked.
     */
    @NonNull
    private List buildVoltageRatioItems(@NonNull String[] voltageRatios) {
        // Read once, so all items in one build are compared against the same offset.
        var selectedOffset = device.getOffset();

        var result = newArrayList();
        for (int i = 0; i < voltageRatios.length; i++) {
            var voltageRatio = voltageRatios[i];

            result.add(VoltageRatiosAdapter.VoltageRatioItem.builder()
                    .name(voltageRatio)
                    .selected(selectedOffset == i)
                    .build());
        }

        return result;
    }

    /**
     * Rewrites the stored text of the ten voltage preferences as each profile value multiplied by
     * the current ratio factor, using formatMilliProduct. It runs on every emission of the device
     * subject, so a change of ratio updates all of these texts together.
     */
    private void refreshSummaries() {
        var profile = profileHandler.getProfile();

        var ratio = voltageRatioFactor();

        var pref1 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_max_limit_charge_compensation");
        var pref2 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_min_limit_charge_compensation");
        var pref3 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_over_voltage_cut_off");
        var pref4 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_over_voltage_cut_off_charge_restart");
        var pref5 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_under_voltage_warning_reset");
        var pref6 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_under_voltage_warning_on");
        var pref7 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_equalize_voltage");
        var pref8 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_boost_charge_voltage");
        var pref9 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_float_charge_voltage");
        var pref10 = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_boost_charge_restart_voltage");

        pref1.setText(formatMilliProduct(profile.getMaxLimitChargeCompensationVoltage(), ratio));
        pref2.setText(formatMilliProduct(profile.getMinLimitChargeCompensationVoltage(), ratio));
        pref3.setText(formatMilliProduct(profile.getOverVoltageCutOffVoltage(), ratio));
        pref4.setText(formatMilliProduct(profile.getOverVoltageCutOffChargeRestartVoltage(), ratio));
        pref5.setText(formatMilliProduct(profile.getUnderVoltageWarningIndicatorResetVoltage(), ratio));
        pref6.setText(formatMilliProduct(profile.getUnderVoltageWarningIndicatorOnVoltage(), ratio));
        // The equalize voltage is the only value here that may be null; in that case the
        // preference text shows the localized "not set" string instead of a number.
        pref7.setText(profile.getEqualizeDesulphationVoltage() != null ? formatMilliProduct(profile.getEqualizeDesulphationVoltage(),ratio) : getResources().getString(StringResourceIds.not_set));
        pref8.setText(formatMilliProduct(profile.getBoostChargeVoltage(), ratio));
        pref9.setText(formatMilliProduct(profile.getFloatChargeVoltage(), ratio));
        pref10.setText(formatMilliProduct(profile.getBoostChargeRestartVoltage(), ratio));

        // Posted to the list view so that it runs after the current layout pass rather than while
        // the preferences are being updated; it passes the ten voltage keys to
        // removePreferencesByKey.
        getListView().post(this::refreshVoltageFields);
    }

    /**
     * Calls super first, then registers the base class's input-mode and dialog callbacks. Those
     * callbacks presumably lead to attachValidator being called for each opened dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerInputModeCallback();

        registerDialogCallback();
    }

    /**
     * The binding is inflated without being attached, because onViewCreated inserts it at position
     * 0 of the root view the superclass returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecyclerListBinding.inflate(inflater, container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Wires live validation into an opened preference dialog. It does nothing if the dialog lacks
     * the standard edit field or if that field has no TextInputLayout parent. Otherwise every text
     * change runs updateFieldState with the key's validator.
     */
    @Override
    protected void attachValidator(AlertDialog dialog, String key) {
        // Get the EditText and its TextInputLayout container from the dialog
        var editText = (TextInputEditText) dialog.findViewById(android.R.id.edit);
        if (editText == null) return;
        var textInputLayout = findTextInputLayout(editText);
        if (textInputLayout == null) return;

        // Get the appropriate validation predicate for this preference key
        var validator = stringValidator(key);

        // The validator is built once per dialog, so a voltage validator keeps the ratio factor
        // that was current when the dialog opened.
        var watcher = (Consumer<String>) text -> updateFieldState(validator, dialog, key, textInputLayout, text);

        // Attach the watcher to text changes
        editText.addTextChangedListener(createTextWatcher(watcher));

        // Perform initial validation with current text
        if (editText.getText() != null) {
            // Runs the check once on the starting text, so the positive button and the error
            // reflect the current value before the user types anything.
            watcher.accept(editText.getText().toString());
        }
    }

    /**
     * Clearing, rather than disposing, leaves the container usable, but onViewCreated replaces it
     * with a new instance anyway.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing list of dispoables
        disposables.clear();
    }

    /**
     * Needs onCreatePreferences to have run first, because it reads profileHandler and device. The
     * steps run in a fixed order: the ratio list is added, the title is set, summary providers and
     * dialog binders are attached, and only then does the device subscription start refreshing the
     * texts.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ratio list is shown only when the superclass view can hold children; otherwise the
        // list is neither added nor given an adapter.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(binding.getRoot(), 0);

            setupRatioList();
        }

        // The screen title embeds the profile's name through a formatted string resource.
        requireActivity().setTitle(getString(StringResourceIds.profile_details_title, profileHandler.getProfile().getName()));

        // Created here, after onDestroyView may have cleared the previous view's subscriptions, so
        // each view lifetime gets its own container.
        disposables = new CompositeDisposable();

        assignSummaryProviders();

        setupEditTextBinders();

        // Maps each device emission to the current offset and refreshes the voltage texts.
        // onProfileChanged ignores the mapped value and reads the offset again through
        // voltageRatioFactor.
        disposables.add(device.getSubject()
                .map(bind(device, DeviceState::getOffset))
                .subscribe(this::onProfileChanged)
        );
    }

    /**
     * When readOnly is true, every preference dialog is suppressed, so no edit can reach the data
     * store even if a preference is tapped.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (readOnly) {
            return;
        }

        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Resolves the profile and installs its data store before any preference is inflated. The same
     * application-level object is used both as the ratio source (device) and as the second
     * argument of ControllerProfilePrefs.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        var app = MainApplication.from(requireContext());
        var controllerStore = app.getControllerStore();

        // Stored in a field because the ratio factor, the ratio list and the device subscription
        // all depend on it.
        device = app.getAlarmScheduler();

        var args = SettingsFragmentArgs.fromBundle(requireArguments());

        var profileId = args.getPeldevikProfileId();
        var profile = controllerStore.findProfile(profileId);
        // An unknown profile id is treated as a programming error: the fragment cannot show
        // anything without a profile, so it throws instead of showing an empty screen.
        if (profile.isEmpty()) {
            throw new IllegalArgumentException("Profile is not found: " + profileId);
        }

        var selectedProfile = profile.get();
        // Membership in SUPPORTED_PROFILE_IDS decides read-only mode; any other profile can be
        // edited.
        readOnly = SUPPORTED_PROFILE_IDS.contains(selectedProfile.getUniqueId());

        profileHandler = new ControllerProfilePrefs(controllerStore, app.getAlarmScheduler(), selectedProfile);

        // Must come before setPreferencesFromResource so that the inflated preferences take their
        // values from the profile store rather than from shared preferences.
        getPreferenceManager().setPreferenceDataStore(profileHandler);

        // Inflates the preference hierarchy whose keys the rest of this class looks up with
        // findPreferenceOrThrow; a key missing from the XML makes those lookups throw.
        setPreferencesFromResource(XmlResourceIds.peldevik_profile_details_settings, rootKey);

        // Runs after inflation because it walks every preference that now exists.
        updateEnabledState();
    }

    /**
     * Registers per-key setup that runs each time a preference's edit dialog binds its text field.
     * Each preference family gets its own input type and length limit, and all of them get initial
     * helper text.
     */
    private void setupEditTextBinders() {
        // Name input configuration and helper text
        var namePreference = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_name");
        namePreference.setOnBindEditTextListener(this::configureNameInput);

        // Inclination input configuration and helper text
        var inclinationPreference = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_charge_compensation_inclination");
        inclinationPreference.setOnBindEditTextListener(this::configureInclinationInput);

        // Temperature limit input configuration and helper text
        var minTempPreference = (EditTextPreference) findPreferenceOrThrow("pref_controller_profile_min_temp_charge_cut_off");
        minTempPreference.setOnBindEditTextListener(this::configureTempInput);

        // Duration fields
        for (var key : asList(
                "pref_controller_profile_boost_duration",
                "pref_controller_profile_equalize_duration",
                "pref_controller_profile_equaling_charge_interval_boost",
                "pref_controller_profile_equaling_charge_interval_slim")) {
            var pref = (EditTextPreference) findPreferenceOrThrow(key);
            // The key is captured so that one method can serve all four duration preferences and
            // still pick each one's helper range.
            pref.setOnBindEditTextListener(editText -> configureDurationInput(editText, key));
        }

        // Voltage fields - each gets input configuration and helper text
        for (var key : asList(
                "pref_controller_profile_max_limit_charge_compensation",
                "pref_controller_profile_min_limit_charge_compensation",
                "pref_controller_profile_over_voltage_cut_off",
                "pref_controller_profile_over_voltage_cut_off_charge_restart",
                "pref_controller_profile_under_voltage_warning_reset",
                "pref_controller_profile_under_voltage_warning_on",
                "pref_controller_profile_equalize_voltage",
                "pref_controller_profile_boost_charge_voltage",
                "pref_controller_profile_float_charge_voltage",
                "pref_controller_profile_boost_charge_restart_voltage")) {
            var pref = (EditTextPreference) findPreferenceOrThrow(key);
            pref.setOnBindEditTextListener(editText -> configureVoltageInput(editText, key));
        }
    }

    /**
     * Allows free text of up to 200 characters on one line; the only check applied later is that
     * the name is not blank.
     */
    private void configureNameInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        editText.setLines(1);

        setHelperForKey(editText, "pref_controller_profile_name");
    }

    /**
     * The two-character limit fits a sign plus one digit, such as "-9", which matches the -9..0
     * range accepted by isValidInclination.
     */
    private void configureInclinationInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        editText.setLines(1);

        setHelperForKey(editText, "pref_controller_profile_charge_compensation_inclination");
    }

    /**
     * Allows signed decimals of up to five characters, such as "-12.5", which isValidFloat then
     * requires to parse.
     */
    private void configureTempInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setLines(1);

        setHelperForKey(editText, "pref_controller_profile_min_temp_charge_cut_off");
    }

    /**
     * Digits only, no sign, at most three characters (up to 999); the validators narrow this to
     * 180 minutes or 200 days.
     */
    private void configureDurationInput(EditText editText, String key) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        editText.setLines(1);

        setHelperForKey(editText, key);
    }

    /**
     * Unsigned decimals of up to five characters, such as "32.00"; the text is parsed with
     * parseThousandths before it is checked against the voltage rules.
     */
    private void configureVoltageInput(EditText editText, String key) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText.setLines(1);

        setHelperForKey(editText, key);
    }

    /**
     * Suggests the nearest allowed pair of values when a parsed voltage breaks only the
     * multiple-of-ratio rule. It returns null for empty or unparseable text and for values that
     * already satisfy that rule. With ratio 2 and a value of 12510, 1251 is odd, so min = (1251 /
     * 2) * 2 = 1250 and max = 1252, and the pair returned is (12500, 12520).
     */
    private Pair rangeForInput(String key, String text) {
        // Built before the empty-text check; because multipleOfRatioRule throws for keys it does
        // not know, this method may only be called with one of the ten voltage keys.
        var predicate = multipleOfRatioRule(key);

        if (StringUtils.isEmpty(text)) {
            return null;
        }

        // Integer.MIN_VALUE serves as the parse-failure marker, so text that does not parse gives
        // no suggestion.
        var value = parseThousandths(text, Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) {
            return null;
        }

        if (predicate.test(value)) {
            return null;
        } else {
            var ratio = voltageRatioFactor();

            // Integer division by 10 and then by the ratio rounds down to the previous multiple of
            // the ratio, counted in tens. With ratio 3 and a value of 12500: 1250 / 3 = 416, times
            // 3 gives 1248, so the range is (12480, 12510).
            var min = (value / 10 / ratio) * ratio;
            var max = min + ratio;

            return Pair.create(min * 10, max * 10);
        }
    }

    /**
     * Builds the text shown under a dialog field. Duration keys return fixed ranges matching their
     * validators. Voltage keys return a message that quotes the neighbouring profile limits, each
     * scaled by the ratio, with the suggested range prepended when one is given. Any other key
     * returns an empty string.
     */
    private CharSequence buildHelperText(String key, Pair range) {
        var profile = profileHandler.getProfile();

        var ratio = voltageRatioFactor();

        var addition = (String) null;
        // The range elements are unboxed as Integer, which matches the Pair that rangeForInput
        // creates.
        if (range != null) {
            addition = getString(StringResourceIds.formatting_efficiency, formatMilli((Integer) range.first), formatMilli((Integer) range.second));
        }

        switch (key) {
            // These bounds (10–180, 0–180, 0–200) repeat the ones in isBoostDuration,
            // isEqualizeDuration and isIntervalDuration, so a change to one must be made in the
            // other.
            case "pref_controller_profile_boost_duration":
                return getString(StringResourceIds.boost_phase_duration_minutes, 10, 180);
            case "pref_controller_profile_equalize_duration":
                return getString(StringResourceIds.equalizing_phase_duration_minutes, 0, 180);
            case "pref_controller_profile_equaling_charge_interval_boost":
            case "pref_controller_profile_equaling_charge_interval_slim":
                return getString(StringResourceIds.equalize_desulphation_interval_days, 0, 200);
            // The lower bound shown is the equalize voltage when set, and otherwise the global
            // minimum of 10000 times the ratio; the upper bound is the over-voltage cut-off. This
            // mirrors the two branches of the max-compensation validator.
            case "pref_controller_profile_max_limit_charge_compensation": {
                var value = formatMilliProduct(10000, ratio);

                var equalizeDesulphationVoltage = (String) null;
                if (profile.getEqualizeDesulphationVoltage() != null) {
                    equalizeDesulphationVoltage = formatMilliProduct(profile.getEqualizeDesulphationVoltage(), ratio);
                }

                var overVoltageCutOffVoltage = formatMilliProduct(profile.getOverVoltageCutOffVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.maximum_absorb_charge_compensation_input_with_equalize,
                                equalizeDesulphationVoltage != null ? equalizeDesulphationVoltage : value,
                                overVoltageCutOffVoltage),
                        addition);
            }
            case "pref_controller_profile_min_limit_charge_compensation": {
                var minimumVoltage = formatMilliProduct(10000, ratio);

                var overVoltageCutOffVoltage = formatMilliProduct(profile.getOverVoltageCutOffVoltage(), ratio);

                var underVoltageWarningIndicatorOnVoltage = formatMilliProduct(profile.getUnderVoltageWarningIndicatorOnVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.minimum_absorb_charge_compensation_input, minimumVoltage, overVoltageCutOffVoltage,
                        underVoltageWarningIndicatorOnVoltage),
                        addition);
            }
            case "pref_controller_profile_over_voltage_cut_off_charge_restart": {
                var minimumVoltage = formatMilliProduct(10000, ratio);

                var overVoltageCutOffVoltage = formatMilliProduct(profile.getOverVoltageCutOffVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.over_voltage_cutoff_restart_voltage_input,
                                minimumVoltage,
                                overVoltageCutOffVoltage),
                        addition);
            }
            case "pref_controller_profile_over_voltage_cut_off": {
                var value = formatMilliProduct(16000, ratio);

                var equalizeDesulphationVoltage = (String) null;
                if (profile.getEqualizeDesulphationVoltage() != null) {
                    equalizeDesulphationVoltage = formatMilliProduct(profile.getEqualizeDesulphationVoltage(), ratio);
                }

                var overVoltageCutOffChargeRestartVoltage = formatMilliProduct(profile.getOverVoltageCutOffChargeRestartVoltage(), ratio);
                // With no equalize voltage, the message omits it, matching the validator that then
                // compares only against the restart voltage.
                if (equalizeDesulphationVoltage == null) {
                    return prependIfPresent(getString(StringResourceIds.over_voltage_cutoff_input,
                                    value,
                                    overVoltageCutOffChargeRestartVoltage),
                            addition);
                } else {
                    return prependIfPresent(getString(StringResourceIds.over_voltage_cutoff_input_with_equalize,
                                    value, equalizeDesulphationVoltage, overVoltageCutOffChargeRestartVoltage),
                            addition);
                }
            }
            case "pref_controller_profile_under_voltage_warning_reset": {
                var underVoltageWarningIndicatorOnVoltage = formatMilliProduct(profile.getUnderVoltageWarningIndicatorOnVoltage(), ratio);

                var boostChargeRestartVoltage = formatMilliProduct(profile.getBoostChargeRestartVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.undervoltage_warning_reset_voltage_input,
                                underVoltageWarningIndicatorOnVoltage,
                                boostChargeRestartVoltage),
                        addition);
            }
            case "pref_controller_profile_under_voltage_warning_on": {
                var minLimitChargeCompensationVoltage = formatMilliProduct(profile.getMinLimitChargeCompensationVoltage(), ratio);

                var underVoltageWarningIndicatorResetVoltage = formatMilliProduct(profile.getUnderVoltageWarningIndicatorResetVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.undervoltage_warning_on_voltage_input,
                                minLimitChargeCompensationVoltage,
                                underVoltageWarningIndicatorResetVoltage),
                        addition);
            }
            case "pref_controller_profile_equalize_voltage": {
                var boostChargeVoltage = formatMilliProduct(profile.getBoostChargeVoltage(), ratio);

                var maxLimitChargeComensationVoltage = formatMilliProduct(profile.getMaxLimitChargeCompensationVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.equalizing_charge_voltage_input,
                                boostChargeVoltage,
                                maxLimitChargeComensationVoltage),
                        addition);
            }
            // Quotes the float voltage as the lower limit and either the equalize voltage or the
            // 16000-based ceiling as the upper, in line with the two boost-charge validator
            // branches.
            case "pref_controller_profile_boost_charge_voltage": {
                var value = formatMilliProduct(16000, ratio);

                var floatChargeVoltage = formatMilliProduct(profile.getFloatChargeVoltage(), ratio);

                var equalizeDesulphationVoltage = (String) null;
                if (profile.getEqualizeDesulphationVoltage() != null) {
                    equalizeDesulphationVoltage = formatMilliProduct(profile.getEqualizeDesulphationVoltage(), ratio);
                }

                return prependIfPresent(getString(StringResourceIds.boosted_charge_voltage_input,
                                floatChargeVoltage,
                                equalizeDesulphationVoltage != null ? equalizeDesulphationVoltage : value),
                        addition);
            }
            case "pref_controller_profile_float_charge_voltage": {
                var boostChargeRestartVoltage = formatMilliProduct(profile.getBoostChargeRestartVoltage(), ratio);

                var boostChargeVoltage = formatMilliProduct(profile.getBoostChargeVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.floating_charge_voltage_input,
                                boostChargeRestartVoltage,
                                boostChargeVoltage),
                        addition);
            }
            case "pref_controller_profile_boost_charge_restart_voltage": {
                var value = formatMilliProduct(10000, ratio);

                var floatChargeVoltage = formatMilliProduct(profile.getFloatChargeVoltage(), ratio);

                return prependIfPresent(getString(StringResourceIds.boosted_charge_restart_voltage_input,
                                value,
                                floatChargeVoltage),
                        addition);
            }
        }

        // Reached by the name, inclination and temperature keys, which therefore show no helper
        // text.
        return "";
    }

    /**
     * The voltage value, divided by 10 with integer division, must be divisible by the ratio
     * factor. Any non-voltage key throws, so callers must filter keys first.
     */
    private Predicate multipleOfRatioRule(String key) {
        var ratio = voltageRatioFactor();

        switch (key) {
            // Voltage fields: the value divided by 10 must be a multiple of the voltage ratio (1x, 2x, 3x, 4x)
            case "pref_controller_profile_max_limit_charge_compensation",
                    "pref_controller_profile_min_limit_charge_compensation",
                    "pref_controller_profile_over_voltage_cut_off",
                    "pref_controller_profile_over_voltage_cut_off_charge_restart",
                    "pref_controller_profile_under_voltage_warning_reset",
                    "pref_controller_profile_under_voltage_warning_on",
                    "pref_controller_profile_equalize_voltage",
                    "pref_controller_profile_boost_charge_voltage",
                    "pref_controller_profile_float_charge_voltage",
                    "pref_controller_profile_boost_charge_restart_voltage":
                return (value) -> isMultipleOfStep(ratio, (Integer) value);
            default:
                throw new IllegalStateException("Unexpected value: " + key);
        }
    }

    /**
     * Because of integer division, the last digit is ignored. With ratio 4, the values 12400 and
     * 12409 both pass (1240 % 4 == 0), while 12410 fails (1241 % 4 == 1).
     */
    private static boolean isMultipleOfStep(int ratio, Integer i) {
        return ((i / 10) % ratio) == 0;
    }

    /**
     * Combines the profile-relative range check and the multiple-of-ratio check on one parsed
     * value. Both sub-predicates are built once, so they keep the ratio factor current at that
     * moment.
     */
    private Predicate voltageTextRule(String key) {
        var integerValidator = integerValidator(key);
        var multipleOfValidator = multipleOfRatioRule(key);

        return (text) -> testBothRules(integerValidator, multipleOfValidator, (String) text);
    }

    /**
     * Parses the text as a plain integer and applies the key's range; empty or unparseable text
     * fails.
     */
    private Predicate durationTextRule(String key) {
        var predicate = durationRangeFor(key);

        return (text) -> testParsedInt(predicate, (String) text);
    }

    /**
     * Empty text and text that parseThousandths cannot read (marked by Integer.MIN_VALUE) both
     * fail before either rule runs, so the rules only ever see a real Integer.
     */
    static private boolean testBothRules(Predicate primaryRule, Predicate secondaryRule, String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        var value = parseThousandths(text, Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) {
            return false;
        }
        return primaryRule.test(value) && secondaryRule.test(value);
    }

    /**
     * The minimum compensation voltage may equal, but not exceed, both the over-voltage cut-off
     * and the under-voltage warning-on voltage, each scaled by the ratio.
     */
    static private boolean fitsMinLimitCompensation(PeldevikControllerProfile profile, int ratio, Integer value) {
        return value <= profile.getOverVoltageCutOffVoltage() * ratio
                && value <= profile.getUnderVoltageWarningIndicatorOnVoltage() * ratio;
    }

    /**
     * Used for the maximum compensation voltage when the profile has no equalize voltage: it must
     * stay strictly below the scaled over-voltage cut-off.
     */
    static private boolean isBelowMaxCompensation(PeldevikControllerProfile profile, int ratio, Integer value) {
        return value < profile.getOverVoltageCutOffVoltage() * ratio;
    }

    /**
     * The warning-on voltage must lie from the scaled minimum compensation voltage (inclusive) up
     * to the scaled warning-reset voltage (exclusive).
     */
    static private boolean isInUnderVoltageOnRange(PeldevikControllerProfile profile, int ratio, Integer value) {
        return profile.getMinLimitChargeCompensationVoltage() * ratio <= value &&
                value < profile.getUnderVoltageWarningIndicatorResetVoltage() * ratio;
    }

    /**
     * An empty temperature is accepted; otherwise the text must parse as a float, with NaN used as
     * the failure marker.
     */
    static private boolean isValidFloat(String value) {
        if (StringUtils.isEmpty(value)) return true;
        var floatValue = parseFloatOrDefault(value, Float.NaN);
        return !Float.isNaN(floatValue);
    }

    /**
     * Rejects empty text and text made only of whitespace, so a name like "   " keeps the positive
     * button disabled.
     */
    static private boolean isNonBlank(String text) {
        return !StringUtils.isEmpty(text) && !text.trim().isEmpty();
    }

    /**
     * Chooses the text validator for a preference key. Keys not listed keep the always-true
     * default, so their dialogs can always be confirmed.
     */
    @Override
    protected Predicate stringValidator(String key) {
        var predicate = (Predicate) (text) -> alwaysValid((String) text);

        switch (key) {
            // Duration fields
            case "pref_controller_profile_boost_duration":
            case "pref_controller_profile_equaling_charge_interval_boost":
            case "pref_controller_profile_equaling_charge_interval_slim":
                predicate = durationTextRule(key);
                break;
            case "pref_controller_profile_equalize_duration":
                // The equalize duration also accepts an empty field, unlike the other durations,
                // which must contain a number.
                predicate = durationTextRule(key).or(text -> StringUtils.isEmpty((String) text));
                break;

            // Voltage fields
            case "pref_controller_profile_max_limit_charge_compensation":
            case "pref_controller_profile_min_limit_charge_compensation":
            case "pref_controller_profile_over_voltage_cut_off":
            case "pref_controller_profile_over_voltage_cut_off_charge_restart":
            case "pref_controller_profile_under_voltage_warning_reset":
            case "pref_controller_profile_under_voltage_warning_on":
            case "pref_controller_profile_equalize_voltage":
            case "pref_controller_profile_boost_charge_voltage":
            case "pref_controller_profile_float_charge_voltage":
            case "pref_controller_profile_boost_charge_restart_voltage":
                predicate = voltageTextRule(key);
                break;

            // Validates name input
            case "pref_controller_profile_name":
                predicate = (text) -> isNonBlank((String) text);
                break;

            case "pref_controller_profile_charge_compensation_inclination":
                predicate = (text) -> isValidInclination((String) text);
                break;
            case "pref_controller_profile_min_temp_charge_cut_off":
                predicate = (text) -> isValidFloat((String) text);
                break;
        }

        return predicate;
    }

    /**
     * Sets the starting helper text when a dialog's field is bound; no suggested range is shown
     * until the user types. A field without a TextInputLayout parent is left as it is.
     */
    private void setHelperForKey(EditText editText, String key) {
        // Find the TextInputLayout parent for this EditText
        var textInputLayout = findTextInputLayout((TextInputEditText) editText);
        if (textInputLayout == null) {
            return;
        }

        // Set initial helper text based on key
        var helperText = buildHelperText(key, null);
        textInputLayout.setHelperText(helperText);
    }

    /**
     * Summary for integer voltage preferences that may be unset. A missing value is read as
     * Integer.MIN_VALUE and shown as "not set"; otherwise the unit picks formatCapacity or
     * formatPower on the BatteryFormatter.
     */
    static final class IntVoltageSummaryProvider implements Preference.SummaryProvider {
        private final BatteryFormatter formatter;
        private final IntVoltageUnit unit;
        private final Resources resources;

        private IntVoltageSummaryProvider(@NonNull Context context, IntVoltageUnit unit) {
            resources = context.getResources();
            this.unit = unit;
            formatter = new BatteryFormatter(context);
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            // The summary is read back through the preference's data store, which is the profile
            // store installed in onCreatePreferences; with no store, no summary is shown.
            var editText = preference.getPreferenceDataStore();
            if (editText == null) return null;

            var text = editText.getInt(preference.getKey(), Integer.MIN_VALUE);
            if (text == Integer.MIN_VALUE) {
                return resources.getString(StringResourceIds.not_set);
            }

            switch (unit) {
                case MilliVolts:
                    return formatter.formatCapacity(text);
                case Volts:
                    return formatter.formatPower(text);
            }

            // Reached only if unit holds a constant that the switch does not list.
            throw new IncompatibleClassChangeError();
        }

        public enum IntVoltageUnit {
            Volts,
            MilliVolts
        }
    }

    /**
     * Summary for integer durations, formatted with a minutes or days string resource. An absent
     * value (read as Integer.MIN_VALUE) shows "not set".
     */
    static final class DurationSummaryProvider implements Preference.SummaryProvider {
        private final DurationUnit unit;
        private final Resources resources;

        private DurationSummaryProvider(@NonNull Resources resources, DurationUnit unit) {
            this.resources = resources;
            this.unit = unit;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            var editText = preference.getPreferenceDataStore();
            if (editText == null) return null;

            var text = editText.getInt(preference.getKey(), Integer.MIN_VALUE);
            if (text == Integer.MIN_VALUE) {
                return resources.getString(StringResourceIds.not_set);
            }

            switch (unit) {
                case Days:
                    return resources.getString(StringResourceIds.duration_days, text);
                case Minutes:
                    return resources.getString(StringResourceIds.duration_minutes, text);
            }

            throw new IllegalStateException("Unknown duration units: " + unit);
        }

        enum DurationUnit {
            Minutes,
            Days
        }
    }

    /**
     * Summary for voltage preferences that always have a value: a missing entry reads as 0, so
     * unlike IntVoltageSummaryProvider it never shows "not set".
     */
    private static final class VoltageSummaryProvider implements Preference.SummaryProvider {
        private final VoltageUnit unit;
        private final BatteryFormatter formatter;

        private VoltageSummaryProvider(@NonNull Context context, VoltageUnit unit) {
            formatter = new BatteryFormatter(context);
            this.unit = unit;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            var editText = preference.getPreferenceDataStore();
            if (editText == null) return null;

            var text = editText.getInt(preference.getKey(), 0);

            switch (unit) {
                case MilliVolts:
                    return formatter.formatCapacity(text);
                case Volts:
                    return formatter.formatPower(text);
            }

            throw new IncompatibleClassChangeError();
        }

        public enum VoltageUnit {
            Volts,
            MilliVolts
        }
    }

    /**
     * The emitted offset is not used; refreshSummaries reads the factor itself.
     */
    private void onProfileChanged(Object v) {
        refreshSummaries();
    }

    /**
     * The boost restart voltage must stay strictly below the scaled float voltage.
     */
    static private boolean isBelowBoostRestart(PeldevikControllerProfile profile, int ratio, Integer value) {
        return value < profile.getFloatChargeVoltage() * ratio;
    }

    /**
     * The float voltage must be above the scaled boost restart voltage and at most the scaled
     * boost voltage.
     */
    static private boolean isInFloatChargeRange(PeldevikControllerProfile profile, int ratio, Integer value) {
        return profile.getBoostChargeRestartVoltage() * ratio < value
                && value <= profile.getBoostChargeVoltage() * ratio;
    }

    /**
     * Chosen only when the equalize voltage is set, since the upper bound unboxes it: float ≤
     * value ≤ equalize, all scaled.
     */
    static private boolean isInBoostChargeRange(PeldevikControllerProfile profile, int ratio, Integer value) {
        return profile.getFloatChargeVoltage() * ratio <= value &&
                value <= profile.getEqualizeDesulphationVoltage() * ratio;
    }

    /**
     * Chosen when there is no equalize voltage, leaving only the lower bound; the upper limit then
     * comes from isBelowMaxVoltage.
     */
    static private boolean isAboveBoostCharge(PeldevikControllerProfile profile, int ratio, Integer value) {
        return profile.getFloatChargeVoltage() * ratio <= value;
    }

    /**
     * The equalize voltage must lie between the scaled boost voltage and the scaled maximum
     * compensation voltage, both inclusive.
     */
    static private boolean isInEqualizeRange(PeldevikControllerProfile profile, int ratio, Integer value) {
        return profile.getBoostChargeVoltage() * ratio <= value &&
                value <= profile.getMaxLimitChargeCompensationVoltage() * ratio;
    }

    /**
     * The warning-reset voltage must be strictly between the scaled warning-on voltage and the
     * scaled boost restart voltage.
     */
    static private boolean isInUnderVoltageWarningRange(PeldevikControllerProfile profile,
                                                        int ratio,
                                                        Integer value) {
        return value > profile.getUnderVoltageWarningIndicatorOnVoltage() * ratio &&
                value < profile.getBoostChargeRestartVoltage() * ratio;
    }

    /**
     * The over-voltage restart voltage must stay strictly below the scaled over-voltage cut-off.
     */
    static private boolean isBelowOverVoltageRestart(PeldevikControllerProfile profile, int ratio, Integer value) {
        return value < profile.getOverVoltageCutOffVoltage() * ratio;
    }

    /**
     * Used when an equalize voltage exists: the cut-off must be strictly above both the scaled
     * equalize voltage and the scaled restart voltage.
     */
    static private boolean isAboveBothOverVoltageLimits(PeldevikControllerProfile profile,
                                                        int ratio,
                                                        Integer value) {
        return value > profile.getEqualizeDesulphationVoltage() * ratio &&
                value > profile.getOverVoltageCutOffChargeRestartVoltage() * ratio;
    }

    /**
     * Used when there is no equalize voltage: the cut-off only has to exceed the scaled restart
     * voltage.
     */
    static private boolean isAboveOverVoltageCutOff(PeldevikControllerProfile profile, int ratio, Integer value) {
        return value > profile.getOverVoltageCutOffChargeRestartVoltage() * ratio;
    }

    /**
     * The maximum compensation voltage is at least the scaled equalize voltage and strictly below
     * the scaled cut-off.
     */
    static private boolean isInMaxCompensationRange(PeldevikControllerProfile profile, int ratio, Integer value) {
        return profile.getEqualizeDesulphationVoltage() * ratio <= value &&
                value < profile.getOverVoltageCutOffVoltage() * ratio;
    }

    /**
     * The global floor scales with the ratio: 10000 for factor 1 and 40000 for factor 4,
     * inclusive.
     */
    static private boolean isAboveMinVoltage(int ratio, Integer value) {
        var minimumVoltage = 10000 * ratio;

        return (value >= minimumVoltage);
    }

    /**
     * The global ceiling scales the same way: 16000 for factor 1 and 32000 for factor 2,
     * inclusive.
     */
    static private boolean isBelowMaxVoltage(int ratio, Integer value) {
        var maximumVoltage = 16000 * ratio;

        return (value <= maximumVoltage);
    }

    /**
     * Maps the device offset 0..3 to the factor 1..4 used by every voltage bound, display and
     * multiple check. Any other offset throws, so the ratio array indices selectable in the list
     * must stay within 0..3.
     */
    private int voltageRatioFactor() {
        switch (device.getOffset()) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                throw new IllegalStateException("Unexpected voltage ratio: " + device.getOffset());
        }
    }

    /**
     * Default validator for keys that have no rule; the text is ignored.
     */
    private static boolean alwaysValid(String value) {
        return true;
    }

    /**
     * Boost duration range in minutes, 10 to 180 inclusive, matching its helper text.
     */
    static private boolean isBoostDuration(Integer value) {
        return value >= 10 && value <= 180;
    }

    static private boolean isEqualizeDuration(Integer value) {
        return value >= 0 && value <= 180;
    }

    static private boolean isIntervalDuration(Integer value) {
        return value >= 0 && value <= 200;
    }

    /**
     * Returns the range check for a duration key and throws for any other key, so durationTextRule
     * may only be built for the four duration preferences.
     */
    private Predicate durationRangeFor(String key) {
        switch (key) {
            case "pref_controller_profile_boost_duration":
                return (value) -> isBoostDuration((Integer) value);
            case "pref_controller_profile_equalize_duration":
                return (value) -> isEqualizeDuration((Integer) value);
            case "pref_controller_profile_equaling_charge_interval_boost":
            case "pref_controller_profile_equaling_charge_interval_slim":
                return (value) -> isIntervalDuration((Integer) value);
            default:
                throw new IllegalStateException("Unexpected value: " + key);
        }
    }

    /**
     * Builds the numeric check for a voltage key: a profile-relative bound chosen per key and
     * scaled by the ratio, always combined with the global 10000..16000 window times the ratio.
     * Non-voltage keys throw. For example, with ratio 2, a boost restart value of 25000 must be
     * below float × 2 and also lie within 20000..32000.
     */
    @Override
    protected Predicate integerValidator(String key) {
        // The factor and the profile reference are captured here; the profile getters inside the
        // lambdas are read each time a value is tested.
        var ratio = voltageRatioFactor();

        var profile = profileHandler.getProfile();

        var predicate = (Predicate<Integer>) null;

        switch (key) {
            // Defines integer validator for min limit charge compensation: at most the over voltage cutoff and the under voltage warning indicator on voltage
            case "pref_controller_profile_min_limit_charge_compensation":
                predicate = (Predicate<Integer>) (value) ->
                        fitsMinLimitCompensation(profile, ratio, value);
                break;

            // Defines integer validator for max limit charge compensation: at least the equalize desulphation voltage (when set), less than the over voltage cutoff
            case "pref_controller_profile_max_limit_charge_compensation":
                // Whether the equalize voltage is set decides which bound applies, and that choice
                // is fixed when the validator is built.
                if (profile.getEqualizeDesulphationVoltage() == null) {
                    predicate = (value) -> isBelowMaxCompensation(profile, ratio, value);
                } else {
                    predicate = (value) -> isInMaxCompensationRange(profile, ratio, value);
                }
                break;

            // Defines integer validator for under voltage warning indicator on voltage: at least min limit charge compensation, less than the reset voltage
            case "pref_controller_profile_under_voltage_warning_on":
                predicate = (Predicate<Integer>) (value) ->
                        isInUnderVoltageOnRange(profile, ratio, value);
                break;

            // Defines integer validator for under voltage warning indicator reset voltage: between under voltage warning indicator on voltage and boost charge restart voltage
            case "pref_controller_profile_under_voltage_warning_reset":
                predicate = (Predicate<Integer>) (value) ->
                        isInUnderVoltageWarningRange(profile, ratio, value);
                break;

            // Defines integer validator for over voltage cut off
            case "pref_controller_profile_over_voltage_cut_off":
                if (profile.getEqualizeDesulphationVoltage() == null) {
                    predicate = (value) -> isAboveOverVoltageCutOff(profile, ratio, value);
                } else {
                    predicate = (value) -> isAboveBothOverVoltageLimits(profile, ratio, value);
                }
                break;

            // Defines integer validator for over voltage cut off charge restart voltage: below the over voltage cut off
            case "pref_controller_profile_over_voltage_cut_off_charge_restart":
                predicate = (Predicate<Integer>) (value) ->
                        isBelowOverVoltageRestart(profile, ratio, value);
                break;

            // Defines integer validator for equalize desulphation charge voltage: between boost charge voltage and max limit charge compensation voltage
            case "pref_controller_profile_equalize_voltage":
                predicate = (Predicate<Integer>) (value) ->
                        isInEqualizeRange(profile, ratio, value);
                break;

            // Defines integer validator for boost charge voltage: greater than floating charge voltage and less than equalize desulphation voltage
            case "pref_controller_profile_boost_charge_voltage":
                if (profile.getEqualizeDesulphationVoltage() == null) {
                    predicate = (Predicate<Integer>) (value) ->
                            isAboveBoostCharge(profile, ratio, value);
                } else {
                    predicate = (Predicate<Integer>) (value) ->
                            isInBoostChargeRange(profile, ratio, value);
                }

                break;

            // Defines integer validator for floating charge voltage: greater than boost charge restart voltage and less than boost charge voltage
            case "pref_controller_profile_float_charge_voltage":
                predicate = (Predicate<Integer>) (value) ->
                        isInFloatChargeRange(profile, ratio, value);
                break;

            // Defines integer validator for boost charge restart voltage: below the floating charge voltage
            case "pref_controller_profile_boost_charge_restart_voltage":
                predicate = (Predicate<Integer>) (value) ->
                        isBelowBoostRestart(profile, ratio, value);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + key);
        }

        // Both global limits are applied after the per-key rule, so no voltage outside the scaled
        // window can pass even if the profile bounds allow it.
        return predicate
                .and((value) -> isAboveMinVoltage(ratio, value))
                .and((value) -> isBelowMaxVoltage(ratio, value));
    }

    /**
     * Attaches summary providers after inflation, keyed by preference family. The equalize voltage
     * alone uses IntVoltageSummaryProvider so that an unset value shows "not set"; the other
     * voltages use VoltageSummaryProvider.
     */
    private void assignSummaryProviders() {
        // Temperature pseudo-preference
        var temperatureLimitPreference = findPreferenceOrThrow("pref_controller_profile_min_temp_charge_cut_off");
        // The temperature summary depends on the device state passed in, not on the ratio factor.
        temperatureLimitPreference.setSummaryProvider(new RatioVoltageSummaryProvider(requireContext(), device));

        // Inclination
        var compensationInclinationPreference = findPreferenceOrThrow("pref_controller_profile_charge_compensation_inclination");
        compensationInclinationPreference.setSummaryProvider(new VoltageSummaryProvider(requireContext(), VoltageSummaryProvider.VoltageUnit.MilliVolts));

        for (var key : asList(
                "pref_controller_profile_max_limit_charge_compensation",
                "pref_controller_profile_min_limit_charge_compensation",
                "pref_controller_profile_over_voltage_cut_off",
                "pref_controller_profile_over_voltage_cut_off_charge_restart",
                "pref_controller_profile_under_voltage_warning_reset",
                "pref_controller_profile_under_voltage_warning_on",
                "pref_controller_profile_boost_charge_voltage",
                "pref_controller_profile_float_charge_voltage",
                "pref_controller_profile_boost_charge_restart_voltage")) {
            var pref = findPreferenceOrThrow(key);
            pref.setSummaryProvider(new VoltageSummaryProvider(requireContext(), VoltageSummaryProvider.VoltageUnit.Volts));
        }

        // Kept separate from the loop above because this optional voltage needs the provider that
        // recognizes an unset value.
        for (var key : asList(
                "pref_controller_profile_equalize_voltage")) {
            var pref = findPreferenceOrThrow(key);
            pref.setSummaryProvider(new IntVoltageSummaryProvider(requireContext(), IntVoltageSummaryProvider.IntVoltageUnit.Volts));
        }

        for (var key : asList(
                "pref_controller_profile_boost_duration",
                "pref_controller_profile_equalize_duration")) {
            var pref = findPreferenceOrThrow(key);
            pref.setSummaryProvider(new DurationSummaryProvider(getResources(),
                    DurationSummaryProvider.DurationUnit.Minutes));
        }

        for (var key : asList(
                "pref_controller_profile_equaling_charge_interval_boost",
                "pref_controller_profile_equaling_charge_interval_slim")) {
            var pref = findPreferenceOrThrow(key);
            pref.setSummaryProvider(new DurationSummaryProvider(getResources(),
                    DurationSummaryProvider.DurationUnit.Days));
        }
    }

    /**
     * Accepts whole numbers from -9 to 0; text that does not parse becomes Integer.MIN_VALUE and
     * fails the range test.
     */
    static private boolean isValidInclination(String text) {
        var value = parseIntOrDefault(text, Integer.MIN_VALUE);
        if (value >= -9 && value <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Empty text and the Integer.MIN_VALUE parse marker both fail, so the rule only receives
     * parsed integers.
     */
    static private boolean testParsedInt(Predicate rule, String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        var value = parseIntOrDefault(text, Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) {
            return false;
        }
        return rule.test(value);
    }

    /**
     * Summary for the float temperature preference. A missing value reads as NaN and shows "not
     * set"; otherwise the formatted temperature is shown only when the device count is 0 or 1.
     */
    private static final class RatioVoltageSummaryProvider implements Preference.SummaryProvider {
        private final DeviceState ratio;
        private final BatteryFormatter formatter;
        private final Resources resources;

        private RatioVoltageSummaryProvider(@NonNull Context context, DeviceState ratio) {
            resources = context.getResources();
            formatter = new BatteryFormatter(context);
            this.ratio = ratio;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            var editText = preference.getPreferenceDataStore();
            if (editText == null) return null;

            var text = editText.getFloat(preference.getKey(), Float.NaN);

            if (Float.isNaN(text)) {
                return resources.getString(StringResourceIds.not_set);
            }

            // Both listed counts produce the same formatted temperature.
            switch (ratio.getCount()) {
                case 0: {
                    return formatter.formatTemperature(text);
                }
                case 1: {
                    return formatter.formatTemperature(text);
                }
            }

            // Any other count gives no summary text.
            return null;
        }
    }

    /**
     * Applies read-only mode to every preference in the hierarchy, so in that mode none can be
     * tapped to open a dialog.
     */
    private void updateEnabledState() {
        for (var preference : (Collection<Preference>) getAllPreferences()) {
            preference.setSelectable(!readOnly);
        }
    }

    /**
     * Runs on every text change in an open dialog. It enables the positive button only for valid
     * text, rebuilds the helper text with a suggested range for voltage keys, and then either
     * clears the error or copies the helper text into the error slot.
     */
    private void updateFieldState(Predicate validator, AlertDialog dialog, String key, TextInputLayout textInputLayout, String text) {
        var isValid = validator.test(text);

        // Enable/disable the dialog's positive button based on the validator result
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isValid);

        // Only voltage keys have a multiple-of-ratio rule, so only they get a live range
        // suggestion; other keys keep the helper text set when the field was bound.
        switch (key) {
            case "pref_controller_profile_max_limit_charge_compensation",
                 "pref_controller_profile_min_limit_charge_compensation",
                 "pref_controller_profile_over_voltage_cut_off",
                 "pref_controller_profile_over_voltage_cut_off_charge_restart",
                 "pref_controller_profile_under_voltage_warning_reset",
                 "pref_controller_profile_under_voltage_warning_on",
                 "pref_controller_profile_equalize_voltage",
                 "pref_controller_profile_boost_charge_voltage",
                 "pref_controller_profile_float_charge_voltage",
                 "pref_controller_profile_boost_charge_restart_voltage":
                var range = rangeForInput(key, text);
                textInputLayout.setHelperText(buildHelperText(key, range));
                break;
        }

        // Display error/helper text based on validation state
        // Shows error when validation fails, or clears error when validation passes
        var textToShow = (CharSequence) null;
        // The error is cleared only when one is present, which avoids redundant updates to the
        // layout on every valid keystroke.
        if (isValid) {
            if (textInputLayout.getError() != null) {
                textInputLayout.setError(null);
            }
        } else {
            // Reusing the helper text as the error shows the allowed range, including any
            // suggested multiple, in place of a generic message.
            textToShow = textInputLayout.getHelperText();
            textInputLayout.setError(textToShow);
        }
    }

    /**
     * Fills the ratio list from the string array and rebuilds it after each tap. The array index
     * is passed directly to device.setIndex, so the position of each label in the array decides
     * which factor it selects.
     */
    private void setupRatioList() {
        var ratioOptions = getResources().getStringArray(ArrayResourceIds.peldevik_options_voltages_ratios);

        var adapter = new VoltageRatiosAdapter();
        binding.list.setAdapter(adapter);

        var items = buildVoltageRatioItems(ratioOptions);
        adapter.setItems(items);

        adapter.setOnItemClickListener(position -> onRatioSelected(adapter, ratioOptions, position));
    }

    /**
     * After setIndex, the items are rebuilt from getOffset, so the highlighted row shows the
     * offset the device reports rather than simply the tapped position.
     */
    private void onRatioSelected(VoltageRatiosAdapter adapter, String[] ratioOptions, int position) {
        device.setIndex(position);

        var items2 = buildVoltageRatioItems(ratioOptions);
        adapter.setItems(items2);
    }

    /**
     * Passes all ten voltage keys, the same set that refreshSummaries updates, to
     * removePreferencesByKey.
     */
    private void refreshVoltageFields() {
        removePreferencesByKey(
                "pref_controller_profile_max_limit_charge_compensation",
                "pref_controller_profile_min_limit_charge_compensation",
                "pref_controller_profile_over_voltage_cut_off",
                "pref_controller_profile_over_voltage_cut_off_charge_restart",
                "pref_controller_profile_under_voltage_warning_reset",
                "pref_controller_profile_under_voltage_warning_on",
                "pref_controller_profile_equalize_voltage",
                "pref_controller_profile_boost_charge_voltage",
                "pref_controller_profile_float_charge_voltage",
                "pref_controller_profile_boost_charge_restart_voltage");
    }
}
