/*
 * Shows and edits one voltmeter's preferences, reading and writing them through a
 * VoltmeterSettingsProvider set as the preference data store. onCreatePreferences looks the device
 * up by its id argument, throws when it is missing, inflates the preference XML, and enables or
 * disables the battery preferences from the device's current data source type. While the view
 * exists, a DeviceRegistry listener repeats that enablement check whenever the shown device
 * changes. Device name edits are trimmed and saved through the provider after the change callback
 * returns.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.battery.settings.VoltmeterSettingsProvider;
import app.battery3.BatteryStatus;
import device.registry.DeviceRegistry;
import ids.R;
import app.settings.ui.BasePreferenceFragment;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

import com.gallarex.btbattery.MainApplication;

import component.ConnectionType;

import generated.VoltmeterSettingsFragmentArgs;

import device.PhysicalDeviceType;

import java.util.Optional;

public class VoltmeterSettingsFragment extends BasePreferenceFragment {

    /**
     * Registered in onViewCreated and removed in onDestroyView; events for other device ids are
     * ignored, and for this device the battery preferences are enabled or disabled again from a
     * freshly read BatteryStatus.
     */
    private final DeviceRegistry.Listener storeListener = new DeviceRegistry.Listener() {
        @Override
        public void onChange(String deviceId) {
            String shownDeviceId = voltmeter.getId();

            if (!shownDeviceId.equals(deviceId)) {
                return;
            }

            BatteryStatus batteryStatus = voltmeterStore.getDevice(deviceId);
            updateBatteryPreferences(batteryStatus.getDataSourceType());
        }
    };

    /**
     * These three fields are set in onCreatePreferences; the listener and the helpers here use
     * them without null checks.
     */
    private VoltmeterDevice voltmeter;
    private VoltmeterSettingsProvider deviceRenamer;
    private DeviceRegistry voltmeterStore;

    /**
     * Sets a bind listener that makes the name field single-line plain text, with the stored name
     * as hint or a default string when there is none.
     */
    private void setupDeviceNameField() {
        String deviceName = voltmeter.getDeviceInfo().getName();

        EditTextPreference p = (EditTextPreference) findPreferenceOrThrow("pref_voltmeter_settings_device_name");
        p.setOnBindEditTextListener(event -> {
            configureDeviceNameInput(deviceName, event);
        });
    }

    private void configureDeviceNameInput(String deviceName, EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setLines(1);
        if (deviceName == null) {
            editText.setHint(getString(R.string.vms_device_name));
        } else {
            editText.setHint(deviceName);
        }
    }

    /**
     * Same as configureDeviceNameInput except that it leaves the input type alone.
     */
    private void configureDeviceNameHint(String deviceName, EditText editText) {
        editText.setLines(1);
        if (deviceName == null) {
            editText.setHint(getString(R.string.vms_device_name));
        } else {
            editText.setHint(deviceName);
        }
    }

    /**
     * The summary always shows the voltmeter's display name, whatever text the preference holds.
     */
    private CharSequence getSummary(Preference p) {
        return voltmeter.getDisplayName();
    }

    /**
     * Example: entering "  Garage  " stores "Garage" both in the preference and in the provider
     * under the preference's key.
     */
    private void saveDeviceName(EditTextPreference preference, String deviceName, Preference p) {
        preference.setText(deviceName.trim());
        deviceRenamer.putString(p.getKey(), deviceName.trim());
        removePreferencesByKey(p.getKey());
    }

    private void updateBatteryPreferences(ConnectionType type) {
        Preference battType = findPreferenceOrThrow("pref_voltmeter_settings_battery_type");
        Preference capacity = findPreferenceOrThrow("pref_voltmeter_settings_capacity");
        Preference smartEstimation = findPreferenceOrThrow("pref_voltmeter_settings_enable_smart_soc_estimation");

        boolean enabled;

        // Battery type, capacity and smart estimation are disabled for a multiplexer device or a
        // Network connection; a non-multiplexer on any other connection type gets all three
        // enabled.
        if (voltmeter.getDeviceInfo().getCategory() == PhysicalDeviceType.Multiplexer || type == ConnectionType.Network) {
            enabled = false;
        } else {
            enabled = true;
        }

        battType.setEnabled(enabled);
        capacity.setEnabled(enabled);
        smartEstimation.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInputModeCallback();
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onViewCreated, so the registry stops calling into a fragment
        // whose view is gone.
        voltmeterStore.removeListener(storeListener);
        super.onDestroyView();
    }

    @Override
    protected boolean onPreferenceChange(Preference p, Object newValue) {
        String key = p.getKey();
        // Only the device name is handled here; every other key goes to the base class.
        if (key.equals("pref_voltmeter_settings_device_name")) {
            EditTextPreference deviceName = (EditTextPreference) findPreferenceOrThrow("pref_voltmeter_settings_device_name");
            String newName = (String) newValue;
            // The save is posted to the list view's queue, so it runs only after this callback has
            // returned true.
            getListView().post(() -> {
                saveDeviceName(deviceName, newName, p);
            });

            return true;
        }

        return super.onPreferenceChange(p, newValue);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        voltmeterStore.addListener(storeListener);
        setupDeviceNameField();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        VoltmeterSettingsFragmentArgs arg = VoltmeterSettingsFragmentArgs.fromBundle(requireArguments());

        MainApplication app = MainApplication.from(requireContext());
        voltmeterStore = app.getDataCollector();
        ProfileService profileService = app.getReportGenerator();

        // A missing device throws here, so the rest of the fragment can rely on voltmeter being
        // set.
        Optional<VoltmeterDevice> device = profileService.findProfileByName(arg.getVoltmeterId());
        if (!device.isPresent()) {
            throw new RuntimeException("Voltmeter is missing: " + arg.getVoltmeterId());
        }

        voltmeter = device.get();
        requireActivity().setTitle(getString(R.string.vss_format_title, voltmeter.getDisplayName()));

        deviceRenamer = new VoltmeterSettingsProvider(getResources(), profileService, voltmeter);
        BatteryStatus batteryStatus = voltmeterStore.getDevice(voltmeter.getId());

        // The data store is set before the XML is inflated, so the inflated preferences read and
        // write through deviceRenamer.
        getPreferenceManager().setPreferenceDataStore(deviceRenamer);
        setPreferencesFromResource(R.xml.voltmeter_settings, null);

        // Initial enablement uses the status read above; later changes arrive through
        // storeListener.
        updateBatteryPreferences(batteryStatus.getDataSourceType());

        // A preference keeps one bind listener, so whichever of this call and setupDeviceNameField
        // runs last decides how the name field is configured.
        String deviceName = voltmeter.getDeviceInfo().getName();
        ((EditTextPreference) findPreferenceOrThrow("pref_voltmeter_settings_device_name")).setOnBindEditTextListener(event -> {
            configureDeviceNameHint(deviceName, event);
        });

        findPreferenceOrThrow("pref_voltmeter_settings_device_name").setSummaryProvider(p -> {
            return getSummary(p);
        });
    }
}
